/*
 * Serves a sample catalog over HTTP on the loopback address, at the port given in the "catalog"
 * settings. Four kinds of path get an answer: the version, the catalog JSON (three grades by four
 * prices), a 16 by 16 ring map for each picture and a one-colour PNG for each picture; any other
 * path gets 404. Picture names follow pic<grade>_<price index>, and their colours come from the
 * hash of the path. A second call to start returns early until stop clears the server.
 */
package catalog;

import com.sun.net.httpserver.HttpServer;
import com.support.google.SdkConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the catalog server behind Loader.VERSION_URL and DATA_URL (a server, not
 * rebuilt): on loopback, at the port of the "catalog" setting in sdk_settings.json, it serves
 * the version, a catalog of three grades of sample pictures, each picture's .ipi map and a plain
 * placeholder preview.
 */
public class CatalogServer {
    public static final String VERSION = "2";
    static final String[] GRADES = {"New", "Cute Pets", "World Cup"};
    static final String[] PRICES = {"free", "ad", "0", "0"};
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        int port = SdkConfig.getInstance().settings.optJSONObject("catalog").optInt("port");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = null;
            if (path.equals("/Api/getVersion")) {
                body = ("{\"version\":\"" + VERSION + "\"}").getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/Api/data")) {
                body = data().getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/pictures/") && path.endsWith(".ipi")) {
                body = ipi(path.hashCode()).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/pictures/") && path.endsWith(".png")) {
                body = png(0xFF000000 | (path.hashCode() & 0xFFFFFF), 64);
            }
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    static String data() {
        String host = SdkConfig.getInstance().settings.optJSONObject("catalog").optString("server") + "/pictures/";
        StringBuilder content = new StringBuilder("[");
        StringBuilder banners = new StringBuilder("[");
        for (int g = 0; g < GRADES.length; g++) {
            content.append(g == 0 ? "[" : ",[");
            for (int i = 0; i < PRICES.length; i++) {
                String name = "pic" + g + "_" + i;
                content.append(i == 0 ? "" : ",").append("{\"origin\":\"").append(host).append(name).append(".ipi\",\"price\":\"")
                        .append(PRICES[i]).append("\",\"preview\":\"").append(host).append(name).append(".png\",\"size\":256}");
            }
            content.append("]");
            banners.append(g == 0 ? "" : ",").append("{\"BInfo\":\"").append(g == 0 ? "all" : "banner")
                    .append("\",\"topBGImg\":\"").append(host).append("banner").append(g).append(".png\",\"BGColor\":\"#FF3F51B5\"}");
        }
        return "{\"content\":" + content + "],\"grade\":\"" + String.join(",", GRADES) + "\",\"bannerInfo\":" + banners + "]}";
    }

    // A 16x16 map of rings in four colours, in the .ipi form the pixel camera writes.
    static String ipi(int seed) {
        StringBuilder ipi = new StringBuilder("16 16");
        for (int y = 0; y < 16; y++) {
            ipi.append('\n');
            for (int x = 0; x < 16; x++) {
                int ring = Math.min(Math.min(x, 15 - x), Math.min(y, 15 - y)) % 4;
                ipi.append(x == 0 ? "" : " ").append(ring);
            }
        }
        ipi.append("\nline: 4");
        for (int i = 0; i < 4; i++) {
            ipi.append('\n').append(String.format("#%08X %d", 0xFF000000 | ((seed * (i + 7)) & 0xFFFFFF), i));
        }
        return ipi.toString();
    }

    /**
     * A plain placeholder picture: a square of one colour.
     */
    public static byte[] png(int color, int size) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < size; y++) {
                z.write(0);
                for (int x = 0; x < size; x++) {
                    z.write(new byte[]{(byte) (color >> 16), (byte) (color >> 8), (byte) color});
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(ByteBuffer.allocate(8).putInt(data.length).put(type.getBytes(StandardCharsets.US_ASCII)).array());
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
