package com.google.android.gms.internal.ads;

import com.badlogic.gdx.utils.ArrayMap;

/** The map's custom properties (name to value, written by the map-properties dialog and to the TMX file). */
public final class Bi {
	/** The custom properties: property name to value. */
	public ArrayMap b;
	/** Cleared together with {@link #b}. */
	public ArrayMap c_3;

	/** The shrinker merged this class with others: the arguments picked the merged case and carry no data here. */
	public Bi(int kind, boolean flag) {
	}

	/** The custom properties map. */
	public ArrayMap l() {
		return b;
	}
}
