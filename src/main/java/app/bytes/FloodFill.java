package app.bytes;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Queue;

public final class FloodFill {
    public static final FloodFill instance = new FloodFill();
    public static final int[] rowOffsets = {-1, -1, -1, 0, 0, 1, 1, 1};
    public static final int[] colOffsets = {-1, 0, 1, -1, 1, -1, 0, 1};
    public int[][] grid;
    public final Rectangle bounds = new Rectangle();
    public final IntArray visited = new IntArray();
    public final Queue queue = new Queue<>();
    public final IntArray pending = new IntArray();
    public int seedRow = -1;
    public int seedCol = -1;
}
