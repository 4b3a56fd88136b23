/*
 * Stand-in for the app's server, in memory: java stubs/server/ApiServer.java [port] (8080 by default;
 * with -Dads=off, is_ad answers is_open 0). POST /login signs in, or registers, the account id of a
 * form; GET /is_ad tells whether ads are on.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer {
    /** Users by account id, as {user_id, sex}; sex 2 is not chosen yet. */
    static final Map<String, int[]> users = new HashMap<>();
    /** Account ids by the open_id bound to them. */
    static final Map<String, String> openIds = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int adOpen = "off".equals(System.getProperty("ads")) ? 0 : 1;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/login", exchange -> reply(exchange, login(form(exchange))));
        server.createContext("/is_ad", exchange -> reply(exchange, "{\"code\":200,\"is_open\":" + adOpen + "}"));
        server.start();
        System.out.println("ApiServer on http://localhost:" + port + "/");
    }

    static synchronized String login(Map<String, String> form) {
        String account = form.getOrDefault("account_id", "");
        String openId = form.getOrDefault("open_id", "");
        String sex = form.getOrDefault("sex", "");
        if (account.isEmpty()) return "{\"code\":401,\"msg\":\"no account id\"}";
        if (!openId.isEmpty() && users.containsKey(account)) return "{\"code\":400,\"msg\":\"already registered\"}";
        int[] user = users.computeIfAbsent(account, id -> new int[] {users.size() + 1, 2});
        if (sex.equals("0") || sex.equals("1")) user[1] = Integer.parseInt(sex);
        if (!openId.isEmpty()) openIds.put(openId, account);
        return "{\"code\":200,\"user_id\":" + user[0] + ",\"sex\":" + user[1] + "}";
    }

    static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return form;
    }

    static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
