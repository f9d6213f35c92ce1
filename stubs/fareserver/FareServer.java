// Stand-in for the fare server at https://fare-api.example/fare_server/ (JDK only; data in stubs/fareserver/fares.properties).
package fareserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * POST /fare_server/ with form fields user_data and api_key. A present user_data and a listed
 * api_key get resp_code "000" and the region fares (NO row, then PR row, per region), or the
 * company fares for a listed company user. Anything else gets resp_code "900".
 * Run: java stubs/fareserver/FareServer.java PORT (from the project root).
 */
public class FareServer {
    public static final String DATA = "stubs/fareserver/fares.properties";

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), load());
        System.out.println("Fare server at http://127.0.0.1:" + server.getAddress().getPort() + "/fare_server/");
    }

    public static Properties load() throws IOException {
        Properties data = new Properties();
        try (Reader in = Files.newBufferedReader(Paths.get(DATA), StandardCharsets.UTF_8)) {
            data.load(in);
        }
        return data;
    }

    /** Starts on 127.0.0.1:port (0 picks a free port); getAddress().getPort() tells which. */
    public static HttpServer start(int port, Properties data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/fare_server/", exchange -> {
            Map<String, String> form = new HashMap<>();
            try (InputStream in = exchange.getRequestBody()) {
                for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                    String[] kv = pair.split("=", 2);
                    if (kv.length == 2)
                        form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                }
            }
            String user = form.get("user_data"), key = form.get("api_key");
            System.out.println("FareServer: " + exchange.getRequestMethod() + " user_data=" + user + " api_key=" + key);
            byte[] body = answer(exchange.getRequestMethod(), user, key, data).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    static String answer(String method, String user, String key, Properties data) {
        if (!"POST".equals(method) || user == null || user.isEmpty() || key == null
                || !list(data, "api_keys").contains(key))
            return "{\"resp_code\":\"900\"}";
        StringBuilder rows = new StringBuilder();
        String table;
        if (list(data, "company_users").contains(user)) {
            table = "company";
            for (String type : new String[] {"NO", "PR"})
                row(rows, null, type, data.getProperty("company." + type));
        } else {
            table = "regions";
            for (String code : list(data, "regions"))
                for (String type : new String[] {"NO", "PR"})
                    row(rows, code, type, data.getProperty(code + "." + type));
        }
        return "{\"resp_code\":\"000\",\"taximeters\":[{\"" + table + "\":[" + rows + "]}]}";
    }

    private static void row(StringBuilder rows, String code, String type, String fares) {
        String[] f = fares.split(";");
        if (rows.length() > 0) rows.append(',');
        rows.append('{');
        if (code != null) rows.append("\"code\":\"").append(code).append("\",");
        rows.append("\"type\":\"").append(type).append("\",\"base\":\"").append(f[0])
                .append("\",\"time\":\"").append(f[1]).append("\",\"distance\":\"").append(f[2]).append("\"}");
    }

    private static java.util.List<String> list(Properties data, String name) {
        return Arrays.asList(data.getProperty(name, "").split(","));
    }
}
