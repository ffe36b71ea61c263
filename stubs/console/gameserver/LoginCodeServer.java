package gameserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * Stand-in for the game server's login-code servlet, on 127.0.0.1: a request with a uid gets a
 * fresh six-digit code as plain text; one without a uid is refused with 400.
 */
public class LoginCodeServer {
    private static final SecureRandom random = new SecureRandom();

    /**
     * Starts the server on a free port and returns the servlet's URL.
     */
    public static String start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/smsAuthTokenServlet", exchange -> {
            String uid = "";
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("uid=")) {
                    uid = URLDecoder.decode(pair.substring(4), StandardCharsets.UTF_8);
                }
            }
            int status = uid.isEmpty() ? 400 : 200;
            byte[] body = (uid.isEmpty() ? "uid missing" : String.format("%06d", random.nextInt(1000000))).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/smsAuthTokenServlet";
    }
}
