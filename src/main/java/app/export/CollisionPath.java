/*
 * Plain mutable holder pairing a segment array with two x/y pairs and a cell index; it has no
 * behaviour, and `segments` stays null until a caller assigns it.
 */
package app.export;

import com.badlogic.gdx.utils.Array;

public final class CollisionPath
{

/************************************************************************************************************************************************/

	// Fields

/************************************************************************************************************************************************/

	public Array<PathSegment> segments;

	public float originX, originY;

	/**
	 * Kept separately from the origin pair; nothing here derives one pair from the other or from
	 * the segments.
	 */
	public float centerX, centerY;

	public int cellIndex;

}//end class
