// Stand-in for the video list server that Live reads (http://videos.example/q/video_list.plist).
// It serves, on loopback only, the files under stubs/videos/site (there: q/video_list.plist, a
// plist array with one dict (title, url) per video). Run it from the project's root with
//   java -cp <classes> videos.VideoListServer <port>
// and start the app's JVM with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>, so the app's
// request for http://videos.example/... reaches it unchanged.
package videos;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class VideoListServer {
    static final Path SITE = Paths.get("stubs", "videos", "site").toAbsolutePath().normalize();

    /** Starts the server on 127.0.0.1:port; port 0 picks a free one (see getAddress()). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Path file = SITE.resolve("." + exchange.getRequestURI().getPath()).normalize();
                if (!file.startsWith(SITE) || !Files.isRegularFile(file)) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                byte[] body = Files.readAllBytes(file);
                exchange.getResponseHeaders().set("Content-Type", "application/xml");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Video list on http://127.0.0.1:" + server.getAddress().getPort() + "/q/video_list.plist");
    }
}
