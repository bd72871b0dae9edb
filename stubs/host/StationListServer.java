// Stand-in for the station-list server: a small HTTP server on this machine that serves the files
// of one folder (the station list, the logos and the WAV streams), for the start command and the tests.
package host;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public class StationListServer {
    /** The port that the app's setting station_list_url and the served list name. */
    public static final int PORT = 8765;
    public static final File STATIONS = new File("stubs/stations");

    private final HttpServer server;

    public StationListServer(File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath());
            boolean found = file.isFile() && file.getCanonicalPath().startsWith(folder.getCanonicalPath());
            byte[] body = found ? Files.readAllBytes(file.toPath()) : "Not found".getBytes();
            exchange.getResponseHeaders().set("Content-Type", file.getName().endsWith(".json") ? "application/json"
                    : file.getName().endsWith(".wav") ? "audio/wav" : "application/octet-stream");
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
