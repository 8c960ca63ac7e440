// Stand-in for the video list server that Live reads (http://videos.example/q/video_list.plist).
// It serves, on loopback only, a plist array with one dict (title, url) per video. Run it with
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
import java.nio.charset.StandardCharsets;

public class VideoListServer {
    public static final String PLIST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
            + "<plist version=\"1.0\">\n"
            + "<array>\n"
            + "  <dict><key>title</key><string>Makkah Live</string>"
            + "<key>url</key><string>http://videos.example/q/makkah_live.mp4</string></dict>\n"
            + "  <dict><key>title</key><string>Madinah Live</string>"
            + "<key>url</key><string>http://videos.example/q/madinah_live.mp4</string></dict>\n"
            + "</array>\n"
            + "</plist>\n";

    /** Starts the server on 127.0.0.1:port; port 0 picks a free one (see getAddress()). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/q/video_list.plist", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = PLIST.getBytes(StandardCharsets.UTF_8);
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
