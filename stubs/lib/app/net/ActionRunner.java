// Stand-in for a Mobile Ads action task (not on Maven Central).
package app.net;

public abstract class ActionRunner {
    public abstract void runAction();
}
