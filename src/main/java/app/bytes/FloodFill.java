/*
 * State only, no methods: a shared instance with a grid, view rectangle, two int lists, a queue
 * and a start cell preset to -1.
 */
package app.bytes;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Queue;

public final class FloodFill {
    public static final FloodFill shared = new FloodFill();
    /**
     * Paired by index: the eight neighbor offsets.
     */
    public static final int[] dirX = {-1, -1, -1, 0, 0, 1, 1, 1};
    public static final int[] dirY = {-1, 0, 1, -1, 1, -1, 0, 1};
    public int[][] grid;
    public final Rectangle viewBounds = new Rectangle();
    public final IntArray marked = new IntArray();
    public final Queue queue = new Queue<>();
    public final IntArray filled = new IntArray();
    public int startRow = -1;
    public int startCol = -1;
}
