// Stand-in for the video list server that Live reads (https://videos.example/q/video_list.plist).
// It serves, on loopback only, the files under stubs/videos/site (there: q/video_list.plist, a
// plist array with one dict (title, url) per video), as an HTTPS proxy would pass them on: it takes
// the client's CONNECT, then speaks TLS as videos.example with a certificate that the JDK's keytool
// makes on first use (target/videos-example.p12, password "videos"). Run it from the project's
// root with
//   java -cp <classes> videos.VideoListServer <port>
// and start the app's JVM with -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=<port>
// -Djavax.net.ssl.trustStore=target/videos-example.p12 -Djavax.net.ssl.trustStorePassword=videos,
// so the app's request for https://videos.example/... reaches it unchanged.
package videos;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class VideoListServer {
    static final Path SITE = Paths.get("stubs", "videos", "site").toAbsolutePath().normalize();
    public static final Path KEYSTORE = Paths.get("target", "videos-example.p12").toAbsolutePath();
    public static final String PASSWORD = "videos";

    /** The key and certificate for videos.example, made with keytool when the file is missing. */
    public static KeyStore keyStore() throws IOException, GeneralSecurityException, InterruptedException {
        if (!Files.exists(KEYSTORE)) {
            Files.createDirectories(KEYSTORE.getParent());
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "videos", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=videos.example", "-ext", "SAN=dns:videos.example", "-storetype", "PKCS12",
                    "-keystore", KEYSTORE.toString(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                    .inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(KEYSTORE)) {
            store.load(in, PASSWORD.toCharArray());
        }
        return store;
    }

    /** Starts the server on 127.0.0.1:port; port 0 picks a free one (see getLocalPort()). */
    public static ServerSocket start(int port) throws IOException, GeneralSecurityException, InterruptedException {
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore(), PASSWORD.toCharArray());
        final SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        final ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread loop = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try (Socket client = server.accept()) {
                        serve(client, tls);
                    } catch (IOException e) {
                        if (!server.isClosed()) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        loop.setDaemon(true);
        loop.start();
        return server;
    }

    /** One CONNECT, then one GET inside TLS. */
    static void serve(Socket client, SSLContext tls) throws IOException {
        String connect = readHead(client.getInputStream());
        OutputStream out = client.getOutputStream();
        if (!connect.startsWith("CONNECT ")) {
            out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            return;
        }
        out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        try (SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(client, "videos.example", 443, false)) {
            secure.setUseClientMode(false);
            String[] request = readHead(secure.getInputStream()).split(" ");
            Path file = SITE.resolve("." + request[1].split("\\?")[0]).normalize();
            OutputStream body = secure.getOutputStream();
            if (!request[0].equals("GET") || !file.startsWith(SITE) || !Files.isRegularFile(file)) {
                body.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            } else {
                byte[] data = Files.readAllBytes(file);
                body.write(("HTTP/1.1 200 OK\r\nContent-Type: application/xml\r\nContent-Length: " + data.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                body.write(data);
            }
            body.flush();
        }
    }

    /** Reads a request's head up to its empty line, byte by byte so that nothing after it is taken. */
    private static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        for (int b; head.indexOf("\r\n\r\n") < 0 && (b = in.read()) != -1; ) {
            head.append((char) b);
        }
        return head.toString();
    }

    public static void main(String[] args) throws Exception {
        ServerSocket server = start(Integer.parseInt(args[0]));
        System.out.println("Video list for https://videos.example/q/video_list.plist through the proxy on 127.0.0.1:"
                + server.getLocalPort());
        Thread.currentThread().join();
    }
}
