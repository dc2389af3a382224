package example.feedback;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the feedback mail endpoint (https://feedback.example/mail.php), a server that can't
 * be had here: it listens on 127.0.0.1, takes each POSTed form to /mail.php, keeps it as a mail and
 * answers 200. It sends no mail on.
 */
public class MailEndpoint {
    private final HttpServer server;
    private final List<Map<String, String>> mails = new CopyOnWriteArrayList<>();

    public MailEndpoint() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/mail.php", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> mail = new LinkedHashMap<>();
            for (String field : form.split("&")) {
                String[] pair = field.split("=", 2);
                mail.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
                        pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
            }
            mails.add(mail);
            byte[] answer = "sent".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(answer);
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The mails received so far, each its form fields by name. */
    public List<Map<String, String>> mails() {
        return mails;
    }

    public void stop() {
        server.stop(0);
    }
}
