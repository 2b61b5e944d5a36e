package modes;

/** The kinds of document a pending "create document" picker result is saved as. */
public final class SaveModes {

    /** Save mode (1 Replica Island level .bin, 2 TMX map, 3 TSX tileset) to its ordinal 0..2. */
    public static int ordinal(int mode) {
        return mode - 1;
    }
}
