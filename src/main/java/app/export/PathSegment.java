package app.export;

public final class PathSegment
{

/************************************************************************************************************************************************/

	// Fields

/************************************************************************************************************************************************/

	/** One edge of a collision polygon: start and end point, midpoint and unit normal. */
	public float startX, startY, endX, endY;

	public float midX, midY;

	public double normalX, normalY;

}//end class
