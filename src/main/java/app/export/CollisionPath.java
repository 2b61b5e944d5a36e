package app.export;

import com.badlogic.gdx.utils.Array;

public final class CollisionPath
{

/************************************************************************************************************************************************/

	// Fields

/************************************************************************************************************************************************/

	public Array<PathSegment> segments;

	public float originX, tileHeight;

	public float offsetX, offsetY;

	public int tileCount;

}//end class
