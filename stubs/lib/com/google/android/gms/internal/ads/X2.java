// Stand-in for the Google Mobile Ads SDK internal class X2 (obfuscated, not published): the crash-report protobuf.
package com.google.android.gms.internal.ads;

public class X2 {
    public static LA v() {
        return new LA();
    }

    public static void A(X2 report, String value) {
    }

    public static void B(X2 report, String value) {
    }

    public static void C(X2 report, int value) {
    }

    public static void w(X2 report, long value) {
    }

    public static void x(X2 report, String value) {
    }

    public static void y(X2 report, String value) {
    }

    public static void z(X2 report, String value) {
    }
}
