package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the download file server. GET /files/<size>/<name> serves <size> deterministic bytes
 * ({@link #at}), whatever the name. Range "bytes=a-b" or "bytes=a-" gives 206 with Content-Range
 * "bytes a-b/size" (what the downloader's "bytes=1-" probe and its part requests need); no Range
 * gives 200; a start past the end gives 416. Plain bytes with a fixed length, no chunking.
 * Tests may set {@link #chunkDelayMs} to send slowly (16 KB per delay), to hold a download running.
 * The JDK server writes header names as "Content-range"; a real server sends "Content-Range" and
 * "Content-Length", which the downloader matches case-sensitively, so {@link #header} stores them as is.
 */
public class FileHandler implements HttpHandler {

    public static volatile int chunkDelayMs = 0;

    public FileHandler(ForumServer server) {
    }

    /** Byte i of every served file. */
    public static byte at(long i) {
        long x = i * 2654435761L;
        return (byte) ((x >>> 13) ^ (x >>> 24) ^ i);
    }

    public static byte[] bytes(int size) {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) b[i] = at(i);
        return b;
    }

    /** Adds a response header under exactly this name (Headers.set would lower-case it after the first letter). */
    @SuppressWarnings("unchecked")
    static void header(HttpExchange ex, String name, String value) {
        try {
            Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            sun.misc.Unsafe u = (sun.misc.Unsafe) f.get(null);
            Object headers = ex.getResponseHeaders();
            long off = u.objectFieldOffset(com.sun.net.httpserver.Headers.class.getDeclaredField("map"));
            ((Map<String, List<String>>) u.getObject(headers, off)).put(name, Collections.singletonList(value));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String[] seg = ex.getRequestURI().getPath().split("/");
            long size;
            try {
                size = Long.parseLong(seg[2]);
            } catch (Exception e) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            long start = 0, end = size - 1;
            int code = 200;
            String range = ex.getRequestHeaders().getFirst("Range");
            if (range != null && range.startsWith("bytes=")) {
                String[] r = range.substring(6).split("-", -1);
                start = Long.parseLong(r[0].trim());
                if (!r[1].trim().isEmpty()) end = Math.min(end, Long.parseLong(r[1].trim()));
                if (start >= size || start > end) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
                    ex.sendResponseHeaders(416, -1);
                    return;
                }
                code = 206;
                header(ex, "Content-Range", "bytes " + start + "-" + end + "/" + size);
            }
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            long len = end - start + 1;
            header(ex, "Content-Length", String.valueOf(len));
            ex.sendResponseHeaders(code, len == 0 ? -1 : len);
            OutputStream out = ex.getResponseBody();
            byte[] buf = new byte[16 * 1024];
            for (long pos = start; pos <= end; ) {
                int n = (int) Math.min(buf.length, end - pos + 1);
                for (int i = 0; i < n; i++) buf[i] = at(pos + i);
                out.write(buf, 0, n);
                out.flush();
                pos += n;
                if (chunkDelayMs > 0) Thread.sleep(chunkDelayMs);
            }
            out.close();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            ex.close();
        }
    }
}
