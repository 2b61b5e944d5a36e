package app.bytes;

import com.google.android.gms.internal.ads.Qq;
import com.google.android.gms.internal.ads.Y0_2;

public final class SelectionBounds implements Y0_2 {
    public int size;
    public int mode;
    public int nibbleIndex;
    public int lastByte;
    public Object source;
    /** The editor's tile selection in the tileset palette: the selected tile cells and the dragged rectangle. */
    public com.badlogic.gdx.utils.IntArray cells;
    public int startX, startY, endX, endY;

    @Override
    public int a() {
        return -1;
    }

    @Override
    public int d() {
        return this.size;
    }

    @Override
    public int e() {
        // source must be a Qq whenever e is called, or the cast throws.
        Qq reader = (Qq) this.source;
        int bits = this.mode;
        if (bits == 8) {
            return reader.o();
        }
        if (bits == 16) {
            return reader.r();
        }
        // 4-bit values: two per byte, the high nibble first
        if (this.nibbleIndex++ % 2 == 0) {
            this.lastByte = reader.o();
            return (240 & this.lastByte) >> 4;
        }
        return this.lastByte & 15;
    }
}
