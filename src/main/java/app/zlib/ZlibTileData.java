package app.zlib;

import app.bytes.MapUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.InflaterInputStream;

/** Tile data of a TMX layer stored as base64 + zlib: unpacks it into gids (little-endian int32). */
public final class ZlibTileData {

    public static int[] decode(byte[] compressed) throws IOException {
        InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(compressed));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            out.write(chunk, 0, n);
        }
        in.close();
        return MapUtil.bytesToInts(out.toByteArray());
    }
}
