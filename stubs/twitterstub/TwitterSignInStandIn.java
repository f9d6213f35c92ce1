// Stand-in for Twitter's OAuth sign-in service (api.twitter.com/oauth/request_token and
// /oauth/authorize), which needs registered app keys and the network. JDK-only, on 127.0.0.1.
// twitter4j is pointed at it through its own configuration, e.g.
//   -Dtwitter4j.oauth.requestTokenURL=http://127.0.0.1:PORT/oauth/request_token
//   -Dtwitter4j.oauth.authorizationURL=http://127.0.0.1:PORT/oauth/authorize
// (or the same keys without "twitter4j." in twitter4j.properties).
package twitterstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class TwitterSignInStandIn {
    public static final String TOKEN = "standin-request-token";

    /** Serves on 127.0.0.1 at port (0: a free one); the server's address tells the port. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // Answers any method without checking a signature, while Twitter wants a signed POST and
        // rejects unknown consumer keys.
        server.createContext("/oauth/request_token", exchange -> reply(exchange, 200,
                "oauth_token=" + TOKEN + "&oauth_token_secret=standin-secret&oauth_callback_confirmed=true"));
        // The sign-in page: approves at once and sends the browser back to the app's callback.
        server.createContext("/oauth/authorize", exchange -> {
            exchange.getResponseHeaders().add("Location", "taxi://grock?oauth_token=" + TOKEN + "&oauth_verifier=standin-verifier");
            reply(exchange, 302, "");
        });
        server.start();
        return server;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Twitter sign-in stand-in at http://127.0.0.1:" + server.getAddress().getPort() + "/oauth/");
    }
}
