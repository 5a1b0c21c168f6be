// Stand-in for the FFmpeg download site: serves a zip holding bin/ffmpeg, the bytes of a local ffmpeg executable.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class FFmpegDownloadStandIn {
    private FFmpegDownloadStandIn() {}

    // Binds 127.0.0.1:port (0 = any free port); the bound port is server.getAddress().getPort().
    public static HttpServer start(int port, Path executable) throws IOException {
        byte[] zip = zipOf(Files.readAllBytes(executable));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> handle(exchange, zip));
        server.start();
        return server;
    }

    private static byte[] zipOf(byte[] executable) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("bin/ffmpeg"));
            zip.write(executable);
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static void handle(HttpExchange exchange, byte[] zip) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            System.out.println("[ffmpeg-download] " + exchange.getRequestMethod() + " " + path);
            // Every GET whose path does not end in /missing gets the same zip, so the path asked
            // for never changes the download. Any other method, or a path ending in /missing, gets
            // a 404 with no body.
            if (!"GET".equals(exchange.getRequestMethod()) || path.endsWith("/missing")) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/zip");
            exchange.sendResponseHeaders(200, zip.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(zip);
            }
        }
    }

    // Usage: FFmpegDownloadStandIn <path of an ffmpeg executable> [port]
    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 1 ? Integer.parseInt(args[1]) : 0, Path.of(args[0]));
        System.out.println("[ffmpeg-download] listening on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
