package com.google.android.gms.internal.ads;

/** The app's string-joining helpers (the class name is the one the shrinker gave them). */
public final class nB {
	public static String b(String first, String second) {
		return first + second;
	}

	public static String e(StringBuilder builder, String middle, String last) {
		return builder.append(middle).append(last).toString();
	}
}
