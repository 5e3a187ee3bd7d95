package es.valrerio.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

/**
 * Stand-in for the two HTTPS servers that the app calls, www.chat-service.example and
 * www.site.example, on loopback. The app reaches it through JVM settings: it is the HTTPS proxy,
 * and its certificate is in the trust store. It queues messages for xmsg1.php, records what
 * xmsg3.php is sent, serves thumbnails and gives a session cookie to a request that has none.
 */
public final class StandInServers extends Dispatcher {

    // HttpsURLConnection keeps the first trust store for the life of the JVM: one certificate.
    private static HeldCertificate certificate;
    private final MockWebServer server = new MockWebServer();
    private JsonArray queue = new JsonArray();
    private int sound;
    private int vibration;
    private MockResponse nextReply;
    private int sessions;
    public final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    public final BlockingQueue<String> locations = new LinkedBlockingQueue<>();
    public final List<String> cookies = new CopyOnWriteArrayList<>();

    public StandInServers() throws Exception {
        synchronized (StandInServers.class) {
            if (certificate == null) {
                certificate = new HeldCertificate.Builder()
                        .addSubjectAlternativeName("www.chat-service.example")
                        .addSubjectAlternativeName("www.site.example")
                        .build();
                KeyStore trustStore = KeyStore.getInstance("PKCS12");
                trustStore.load(null, null);
                trustStore.setCertificateEntry("stand-in", certificate.certificate());
                File file = File.createTempFile("stand-in", ".p12");
                file.deleteOnExit();
                try (OutputStream out = new FileOutputStream(file)) {
                    trustStore.store(out, "stand-in".toCharArray());
                }
                System.setProperty("javax.net.ssl.trustStore", file.getPath());
                System.setProperty("javax.net.ssl.trustStorePassword", "stand-in");
                System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            }
        }
        HandshakeCertificates handshake = new HandshakeCertificates.Builder().heldCertificate(certificate).build();
        server.useHttps(handshake.sslSocketFactory(), true);
        // HTTP/1.1 keeps the Host header that tells the two servers apart.
        server.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        server.setDispatcher(this);
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        server.start(InetAddress.getLoopbackAddress(), 0);
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
    }

    /** Queues the messages of {"sound":…,"vibration":…,"messages":[…]} for the next xmsg1.php. */
    public synchronized void queue(String json) {
        JsonObject batch = JsonParser.parseString(json).getAsJsonObject();
        sound = batch.has("sound") ? batch.get("sound").getAsInt() : 0;
        vibration = batch.has("vibration") ? batch.get("vibration").getAsInt() : 0;
        queue.addAll(batch.getAsJsonArray("messages"));
    }

    /** The next xmsg1.php gets this reply instead of the queue, as a faulty server would send. */
    public synchronized void replyOnce(int code, String body) {
        nextReply = new MockResponse().setResponseCode(code).setBody(body);
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    /** As the proxy, each connection starts with CONNECT, answered by a TLS tunnel. */
    @Override
    public MockResponse peek() {
        return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        if ("CONNECT".equals(request.getMethod())) {
            return peek();
        }
        requests.add(request.getMethod() + " " + request.getHeader("Host") + request.getPath());
        MockResponse response = new MockResponse();
        List<String> received = request.getHeaders().values("Cookie");
        if (received.isEmpty()) {
            response.addHeader("Set-Cookie", "session=s" + ++sessions + "; Path=/");
        }
        cookies.addAll(received);

        String path = request.getRequestUrl().encodedPath();
        JsonObject body = new JsonObject();
        body.addProperty("status", 1);
        if (path.equals("/xmsg1.php") && request.getRequestUrl().queryParameter("onl") == null) {
            if (nextReply != null) {
                response = nextReply;
                nextReply = null;
                return response;
            }
            body.addProperty("sound", sound);
            body.addProperty("vibration", vibration);
            body.add("messages", queue);
            queue = new JsonArray();
        } else if (path.equals("/xmsg3.php")) {
            locations.add(request.getRequestUrl().queryParameter("lat") + "," + request.getRequestUrl().queryParameter("long"));
        } else if (path.startsWith("/thumbs/")) {
            try {
                return response.setBody(new Buffer().write(Files.readAllBytes(Paths.get("src/main/res/drawable/ic_notification_logo.png"))));
            } catch (IOException e) {
                return response.setResponseCode(500);
            }
        } else if (!path.equals("/xmsg1.php")) {
            return response.setResponseCode(404);
        }
        return response.setBody(body.toString());
    }
}
