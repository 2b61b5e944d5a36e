package app.gzip;

import app.bytes.MapUtil;

import com.badlogic.gdx.utils.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/** Tile data of a TMX layer stored as base64 + gzip: unpacks it into gids (little-endian int32). */
public final class GzipTileData {

    /**
     * The whole gzip stream is inflated into memory, then every four bytes become one gid. A bad
     * or truncated stream throws IOException.
     */
    public static int[] decode(byte[] compressed) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(compressed))) {
            return MapUtil.bytesToInts(StreamUtils.copyStreamToByteArray(in));
        }
    }
}
