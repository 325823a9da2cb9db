// Part of the news server stand-in: the socket the app connects to. The JDK's HTTP server refuses a
// request line whose query holds characters a URI may not ({, }, ", |, ...), and the app sends its
// query values as they are (BaseRequest joins its parameters unencoded; an order's detail is JSON),
// as its real server takes them. The front percent-encodes those characters in each request line
// and passes everything else on, both ways, unchanged.
package newsserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class Front {
    /** What a request target may hold as it is: RFC 3986's unreserved and reserved characters, and %. */
    private static final String KEPT = "-._~:/?#[]@!$&'()*+,;=%";
    private final ServerSocket socket;
    private final int back;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "news-server-front");
        t.setDaemon(true);
        return t;
    });

    /** Listens on the loopback port (0: a free one) and hands each request on to the JDK server's port. */
    Front(int port, int back) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.back = back;
        pool.execute(this::accept);
    }

    int getPort() {
        return socket.getLocalPort();
    }

    void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
        pool.shutdownNow();
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket app = socket.accept();
                pool.execute(() -> relay(app));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** The app's requests, one after the other on its connection, with their request lines encoded. */
    private void relay(Socket app) {
        try (Socket client = app; Socket server = new Socket(InetAddress.getLoopbackAddress(), back)) {
            pool.execute(() -> answers(server, client));
            InputStream in = new BufferedInputStream(client.getInputStream());
            OutputStream out = server.getOutputStream();
            String line;
            while ((line = readLine(in)) != null) {
                out.write(encode(line).getBytes(StandardCharsets.ISO_8859_1));
                long length = 0;
                boolean chunked = false;
                while ((line = readLine(in)) != null && !line.isEmpty()) {
                    String name = line.substring(0, Math.max(0, line.indexOf(':'))).trim();
                    if (name.equalsIgnoreCase("Content-Length")) {
                        length = Long.parseLong(line.substring(line.indexOf(':') + 1).trim());
                    } else if (name.equalsIgnoreCase("Transfer-Encoding")) {
                        chunked = line.toLowerCase().contains("chunked");
                    }
                    out.write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
                }
                out.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
                if (chunked) {
                    // the rest of this connection goes on as it is
                    copy(in, out, Long.MAX_VALUE);
                    return;
                }
                copy(in, out, length);
                out.flush();
            }
        } catch (IOException | RuntimeException e) {
            // the app or the server closed the connection
        }
    }

    /** The server's answers go back as they come; when the server closes, so does the app's connection. */
    private static void answers(Socket server, Socket client) {
        try {
            copy(server.getInputStream(), client.getOutputStream(), Long.MAX_VALUE);
        } catch (IOException e) {
            // closed
        }
        try {
            client.close();
        } catch (IOException e) {
            // closed
        }
    }

    private static void copy(InputStream in, OutputStream out, long length) throws IOException {
        byte[] buf = new byte[8192];
        while (length > 0) {
            int n = in.read(buf, 0, (int) Math.min(buf.length, length));
            if (n < 0) {
                break;
            }
            out.write(buf, 0, n);
            out.flush();
            length -= n;
        }
    }

    /** One line without its CR LF, its bytes as ISO-8859-1 chars; null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            line.write(b);
        }
        if (b == -1 && line.size() == 0) {
            return null;
        }
        String s = new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    /** The request line with each byte a URI may not hold as %XX (its spaces part the line). */
    private static String encode(String requestLine) {
        StringBuilder sb = new StringBuilder();
        for (char c : requestLine.toCharArray()) {
            if (c == ' ' || (c < 128 && (Character.isLetterOrDigit(c) || KEPT.indexOf(c) >= 0))) {
                sb.append(c);
            } else {
                sb.append(String.format("%%%02X", (int) c));
            }
        }
        return sb.append("\r\n").toString();
    }
}
