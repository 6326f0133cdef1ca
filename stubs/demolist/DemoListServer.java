// Stands in for the vendor's demo-list service (shared demo cameras), which cannot be reached from
// here. Plain JDK, bound to 127.0.0.1. One resource, /demo-list, holding a list of devices in the
// app's own XML form (a listDevice of deviceInfo elements):
//   GET                   -> 200, every entry (owners are not shown)
//   POST   ?owner=<id>    -> body: one deviceInfo document; appended under that owner (400 without owner)
//   DELETE ?owner=<id>    -> removes every entry of that owner (200 also when there was none)
// Seed entries (one ONVIF camera and one RTSP stream, e.g. of the stand-in camera) have no owner.
// Run:  java stubs/demolist/DemoListServer.java [--port 8090] [--camera 127.0.0.1:8080]
//            [--user admin] [--password admin] [--rtsp rtsp://127.0.0.1:8554/profile_h264]
// Tests: DemoListServer.start(0, cameraAddress, user, password, rtspUrl), url(), stop().
package demolist;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DemoListServer {
    final HttpServer server;
    // {owner or null, deviceInfo element}
    final List<String[]> entries = new ArrayList<>();

    DemoListServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/demo-list", this::handle);
    }

    public static DemoListServer start(int port, String cameraAddress, String user, String password, String rtspUrl)
            throws IOException {
        DemoListServer s = new DemoListServer(port);
        s.entries.add(new String[]{null, entry("ONVIF", "Demo ONVIF camera", cameraAddress, user, password)});
        s.entries.add(new String[]{null, entry("RTSP", "Demo RTSP stream", rtspUrl, user, password)});
        s.server.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/demo-list";
    }

    public void stop() {
        server.stop(0);
    }

    static String entry(String type, String name, String address, String user, String password) {
        return "<deviceInfo><deviceType>" + type + "</deviceType><sName>" + escape(name) + "</sName><sAddress>"
                + escape(address) + "</sAddress><sUserName>" + escape(user) + "</sUserName><sPassword>"
                + escape(password) + "</sPassword></deviceInfo>";
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    void handle(HttpExchange exchange) throws IOException {
        String owner = null;
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null)
            for (String pair : query.split("&"))
                if (pair.startsWith("owner=") && pair.length() > 6)
                    owner = URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8);
        byte[] body = exchange.getRequestBody().readAllBytes();
        int status = 200;
        String answer = "";
        synchronized (entries) {
            switch (exchange.getRequestMethod()) {
                case "GET":
                    StringBuilder list = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><listDevice><listDevices>");
                    for (String[] e : entries)
                        list.append(e[1]);
                    answer = list.append("</listDevices></listDevice>").toString();
                    break;
                case "POST":
                    if (owner == null) {
                        status = 400;
                        break;
                    }
                    // Kept as sent, less the XML declaration.
                    entries.add(new String[]{owner, new String(body, StandardCharsets.UTF_8).replaceFirst("^\\s*<\\?xml[^>]*\\?>", "").trim()});
                    break;
                case "DELETE":
                    if (owner == null) {
                        status = 400;
                        break;
                    }
                    for (Iterator<String[]> it = entries.iterator(); it.hasNext(); )
                        if (owner.equals(it.next()[0]))
                            it.remove();
                    break;
                default:
                    status = 405;
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = 8090;
        String camera = "127.0.0.1:8080", user = "admin", password = "admin", rtsp = "rtsp://127.0.0.1:8554/profile_h264";
        for (int i = 0; i + 1 < args.length; i += 2)
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[i + 1]); break;
                case "--camera": camera = args[i + 1]; break;
                case "--user": user = args[i + 1]; break;
                case "--password": password = args[i + 1]; break;
                case "--rtsp": rtsp = args[i + 1]; break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        DemoListServer s = start(port, camera, user, password, rtsp);
        System.out.println("Demo list: " + s.url() + "  (set the app's DEMO_LIST_URL preference to it)");
    }
}
