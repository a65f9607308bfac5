// Stand-in network plumbing (tests and tries only): a local HTTPS proxy on 127.0.0.1 that answers
// CONNECT, speaks TLS with the test certificate from stubs/server/tls and hands every request that
// the app sends to one of its real https hosts to a MockWebServer Dispatcher.
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

public final class Tunnel {
    private static final Logger LOG = Logger.getLogger(MockWebServer.class.getName());

    private Tunnel() {
    }

    /** Starts the proxy on 127.0.0.1:port (0 = any free port); close it with shutdown(). */
    public static MockWebServer start(Dispatcher dispatcher, int port) throws IOException {
        LOG.setLevel(Level.WARNING);
        MockWebServer server = new MockWebServer();
        server.useHttps(sslContext().getSocketFactory(), true);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                if ("CONNECT".equals(request.getMethod())) return new MockResponse().removeHeader("Content-Length");
                return dispatcher.dispatch(request);
            }

            @Override
            public MockResponse peek() {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), port);
        return server;
    }

    /** The host the client asked for (HTTP/1.1 Host or HTTP/2 :authority), lower case, no port. */
    public static String host(RecordedRequest request) {
        String host = request.getHeader("Host");
        if (host == null) host = request.getHeader(":authority");
        if (host == null) return "";
        int colon = host.lastIndexOf(':');
        if (colon > 0 && host.indexOf(']') < colon) host = host.substring(0, colon);
        return host.toLowerCase(Locale.ROOT);
    }

    /** stubs/server/tls, or the folder named by the system property standin.tls. */
    public static File tlsDir() {
        String dir = System.getProperty("standin.tls");
        if (dir != null) return new File(dir);
        for (File d = new File(System.getProperty("user.dir")).getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File tls = new File(d, "stubs/server/tls");
            if (new File(tls, "server.p12").isFile()) return tls;
        }
        return new File("stubs/server/tls");
    }

    private static SSLContext sslContext() throws IOException {
        try (InputStream in = new FileInputStream(new File(tlsDir(), "server.p12"))) {
            char[] password = "changeit".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("stand-in TLS setup failed", e);
        }
    }
}
