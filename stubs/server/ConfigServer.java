// Stand-in for the theme's config server (the maker's): java stubs/server/ConfigServer.java PORT DIR
// On 127.0.0.1 it logs each request and answers switch?pn=P with DIR/P.switch.json, check?pn=P with
// P.check.json given the url, md5 and size of P.apk, and other files with Range support.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;

public class ConfigServer {
    static Path data;
    static int port;

    public static void main(String[] args) throws Exception {
        port = Integer.parseInt(args[0]);
        data = Paths.get(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ConfigServer::handle);
        server.start();
        System.out.println("listening");
    }

    static void handle(HttpExchange exchange) throws IOException {
        System.out.println(exchange.getRequestURI());
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            // Takes the value of the first pn parameter, so "pn=abc&x=1" gives "abc"; a query
            // without pn stays whole, and a missing query becomes "null".
            String pn = String.valueOf(exchange.getRequestURI().getQuery()).replaceAll("(^|.*&)pn=([^&]*).*", "$2");
            // "switch" and "check" map to "<pn>.<path>.json" (pn abc gives abc.check.json); any
            // other path is served as a file under the data folder.
            Path file = data.resolve(path.matches("switch|check") ? pn + "." + path + ".json" : path);
            byte[] body = Files.readAllBytes(file);
            Path apk = data.resolve(pn + ".apk");
            if (path.equals("check") && Files.exists(apk)) {
                byte[] bytes = Files.readAllBytes(apk);
                String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
                // Only the first "themeVersion":{ is extended, with url, md5 and size placed at
                // the start of that object; a body without it is sent unchanged.
                body = new String(body).replaceFirst("\"themeVersion\":\\{", "\"themeVersion\":{\"url\":\"http://localhost:"
                        + port + "/" + pn + ".apk\",\"md5\":\"" + md5 + "\",\"size\":" + bytes.length + ",").getBytes();
            }
            String range = exchange.getRequestHeaders().getFirst("Range");
            // All non-digits are stripped, so "bytes=100-" on a 300-byte body gives 100, and
            // Content-Range reads bytes 100-299/300; the start is capped at the body length.
            int from = range == null ? 0 : Math.min(Integer.parseInt(range.replaceAll("\\D", "")), body.length);
            if (range != null) {
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            }
            // A length of -1 tells the server no body follows, used when the range starts at the
            // end.
            exchange.sendResponseHeaders(range == null ? 200 : 206, body.length == from ? -1 : body.length - from);
            exchange.getResponseBody().write(body, from, body.length - from);
        } catch (Exception e) {
            // Any failure, such as a missing file or an unparsable Range, becomes 404 with no
            // body.
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
    }
}
