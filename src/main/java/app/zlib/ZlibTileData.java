package app.zlib;

import app.bytes.MapUtil;

import com.badlogic.gdx.utils.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.InflaterInputStream;

/** Tile data of a TMX layer stored as base64 + zlib: unpacks it into gids (little-endian int32). */
public final class ZlibTileData {

    /**
     * The whole zlib stream is inflated into memory, then every four bytes become one gid. Bad
     * zlib data throws IOException.
     */
    public static int[] decode(byte[] compressed) throws IOException {
        try (InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(compressed))) {
            return MapUtil.bytesToInts(StreamUtils.copyStreamToByteArray(in));
        }
    }
}
