// Stand-in for a Mobile Ads request parameter parcel (not on Maven Central).
package app.model;

public class RequestParams {
}
