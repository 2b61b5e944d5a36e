// Stand-in for the Mobile Ads AdRequest, the Google Mobile Ads SDK (not on Maven Central).
package request;

public final class AdRequest {
    public AdRequest(Object builder) {
    }
}
