// Replacement server written for this project: a small working stand-in for the app's servers
// (JSON .ashx services, SOAP .svc services and the stored images/attachments), on 127.0.0.1:80.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReplacementServer {
    private static HttpServer server;
    private static ServerSocket front;
    private static ExecutorService pool;
    static Store store;

    /**
     * Starts the server once per JVM, with the seed from stubs/server/seed.txt (or -Dstub.seed). The
     * mark is a system property because each Robolectric sandbox loads this class anew.
     */
    public static synchronized void startOnce() {
        if (server != null || System.getProperties().putIfAbsent("replacement.server", "started") != null) {
            return;
        }
        File seed = new File("stubs/server/seed.txt");
        if (!seed.exists() && System.getProperty("stub.seed") != null) {
            seed = new File(System.getProperty("stub.seed"));
        }
        try {
            store = Store.load(seed);
            front = new ServerSocket(80, 50, InetAddress.getByName("127.0.0.1"));
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "replacement-server");
                t.setDaemon(true);
                return t;
            });
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
            s.createContext("/", ReplacementServer::handle);
            s.setExecutor(pool);
            s.start();
            server = s;
            pool.execute(() -> {
                while (!front.isClosed()) {
                    try {
                        Socket c = front.accept();
                        pool.execute(() -> relay(c, s.getAddress().getPort()));
                    } catch (IOException e) {
                        // the JVM is ending
                    }
                }
            });
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Port 80 passes each connection on to the HttpServer, one request a connection. The app puts raw
     * UTF-8 text and characters such as '<' in its query strings, which the HttpServer refuses (400);
     * the relay percent-encodes them in the request line first.
     */
    private static void relay(Socket c, int port) {
        try (Socket backend = new Socket("127.0.0.1", port); Socket client = c) {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int ch; (ch = in.read()) >= 0 && ch != '\n'; ) {
                line.write(ch);
            }
            String requestLine = new String(line.toByteArray(), StandardCharsets.ISO_8859_1).trim();
            int from = requestLine.indexOf(' ') + 1, to = requestLine.lastIndexOf(' ');
            if (to < from) {
                return;
            }
            StringBuilder rewritten = new StringBuilder(requestLine.substring(0, from));
            for (int i = from; i < to; i++) {
                char ch = requestLine.charAt(i);
                boolean hex = ch == '%' && i + 2 < to && isHex(requestLine, i + 1) && isHex(requestLine, i + 2);
                rewritten.append(ch > 0x7e || ch <= ' ' || "<>\"{}|\\^`".indexOf(ch) >= 0 || ch == '%' && !hex
                        ? String.format("%%%02X", (int) ch) : String.valueOf(ch));
            }
            rewritten.append(requestLine.substring(to)).append("\r\nConnection: close\r\n");
            OutputStream out = backend.getOutputStream();
            out.write(rewritten.toString().getBytes(StandardCharsets.ISO_8859_1));
            pool.execute(() -> copy(in, out));
            copy(backend.getInputStream(), client.getOutputStream());
        } catch (IOException e) {
            // the client went away
        }
    }

    private static void copy(InputStream in, OutputStream out) {
        byte[] buf = new byte[8192];
        try {
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // one side closed
        }
    }

    private static void handle(HttpExchange x) throws IOException {
        try {
            // A test sets -Dreplacement.server.down for a while: every request then fails, as when the server is down.
            if (System.getProperty("replacement.server.down") != null) {
                x.sendResponseHeaders(503, -1);
                return;
            }
            String target = x.getRequestURI().toString(), query = null, path = target;
            if (target.indexOf('?') >= 0) {
                path = target.substring(0, target.indexOf('?'));
                query = target.substring(target.indexOf('?') + 1);
            }
            path = path.replaceAll("/+", "/");
            byte[] body = readAll(x.getRequestBody());
            String type = "application/json; charset=utf-8";
            byte[] out = null;
            synchronized (store) {
                if (path.endsWith(".ashx")) {
                    String name = path.substring(path.lastIndexOf('/') + 1, path.length() - 5);
                    Object r = JsonServices.answer(store, name, query(query),
                            filePart(x.getRequestHeaders().getFirst("Content-Type"), body));
                    out = r == null ? null : json(r).getBytes(StandardCharsets.UTF_8);
                } else if (path.endsWith(".svc")) {
                    String xml = SoapServices.answer(store, x.getRequestHeaders().getFirst("SOAPAction"), body);
                    type = "text/xml; charset=utf-8";
                    out = xml == null ? null : xml.getBytes(StandardCharsets.UTF_8);
                } else if (path.startsWith("/userimages/TicketProfile/") || path.startsWith("/userfiles/ticketAttach/")) {
                    out = store.files.get(path.substring(path.indexOf('/', 1) + 1));
                    String n = path.toLowerCase();
                    type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg")
                            ? "image/jpeg" : "application/octet-stream";
                }
            }
            if (out == null) {
                x.sendResponseHeaders(404, -1);
                return;
            }
            x.getResponseHeaders().set("Content-Type", type);
            x.getResponseHeaders().set("Cache-Control", "no-cache");
            x.sendResponseHeaders(200, out.length);
            OutputStream o = x.getResponseBody();
            o.write(out);
            o.close();
        } catch (RuntimeException e) {
            e.printStackTrace();
            x.sendResponseHeaders(500, -1);
        } finally {
            x.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            b.write(buf, 0, n);
        }
        return b.toByteArray();
    }

    /** Form-urlencoded query, decoded as UTF-8; raw UTF-8 bytes in the request line pass through. */
    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String p : raw.split("&")) {
                int i = p.indexOf('=');
                if (i > 0) {
                    q.put(decode(p.substring(0, i)), decode(p.substring(i + 1)));
                }
            }
        }
        return q;
    }

    private static String decode(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') {
                b.write(' ');
            } else if (c == '%' && isHex(s, i + 1) && isHex(s, i + 2)) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c < 0x100) {
                b.write(c);
            } else {
                byte[] u = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                b.write(u, 0, u.length);
            }
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isHex(String s, int i) {
        return i < s.length() && Character.digit(s.charAt(i), 16) >= 0;
    }

    /** The first file part of a multipart body: {file name, bytes as ISO-8859-1 text}, or null. */
    private static String[] filePart(String contentType, byte[] body) {
        if (contentType == null || !contentType.startsWith("multipart/") || !contentType.contains("boundary=")) {
            return null;
        }
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        String s = new String(body, StandardCharsets.ISO_8859_1);
        for (int at = s.indexOf(boundary); at >= 0; ) {
            int head = at + boundary.length();
            int next = s.indexOf("\r\n" + boundary, head);
            int split = s.indexOf("\r\n\r\n", head);
            if (next < 0 || split < 0 || split > next) {
                break;
            }
            String headers = s.substring(head, split);
            int f = headers.indexOf("filename=\"");
            if (f >= 0) {
                String name = new String(headers.substring(f + 10, headers.indexOf('"', f + 10))
                        .getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                return new String[]{name, s.substring(split + 4, next)};
            }
            at = next + 2;
        }
        return null;
    }

    static Map<String, Object> object(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static String json(Object v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return b.length() == 0 ? "{}" : b.append('}').toString();
        }
        if (v instanceof List) {
            for (Object e : (List<?>) v) {
                b.append(b.length() == 0 ? "[" : ",").append(json(e));
            }
            return b.length() == 0 ? "[]" : b.append(']').toString();
        }
        if (v == null || v instanceof Number || v instanceof Boolean) {
            return String.valueOf(v);
        }
        b.append('"');
        for (char c : v.toString().toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20) {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }
}
