/*
 * A small stand-in, written for this project, for the member server (the sign-in service) the
 * app talks to. It is a single-file program with no dependencies and is not part of the app build.
 *
 * Run: java stubs/member-server/MemberServer.java <port> <password>
 *
 * It listens on 127.0.0.1:<port> and answers POST /member with the JSON that
 * DupSettingNotifyInfoFragment.changePwd sends:
 *   {"action_cmd":"change_password","seq_id":"..","version":..,
 *    "body":{"tid":"..","vid":"..","old_password":"<md5>","new_password":"<md5>"}}
 * Passwords travel as lower-case hex MD5s. Every tid starts with the MD5 of <password>.
 *   - change_password with the old_password held for body.tid: keeps new_password for that tid
 *     and answers {"error_code":"200"};
 *   - change_password with another old_password: {"error_code":"41004"};
 *   - any other action_cmd: {"error_code":"499"}, so it never authorises a band.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MemberServer {

    private final String initialMd5;
    private final Map<String, String> passwordMd5ByTid = new ConcurrentHashMap<>();

    MemberServer(String password) throws Exception {
        initialMd5 = md5(password);
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: java MemberServer.java <port> <password>");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        MemberServer members = new MemberServer(args[1]);
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/member", members::handle);
        server.start();
        System.out.println("member server on 127.0.0.1:" + port + "/member");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                reply(exchange, 405, "{\"error_code\":\"405\"}");
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reply(exchange, 200, answer(body));
        } finally {
            exchange.close();
        }
    }

    private String answer(String json) {
        if (!"change_password".equals(field(json, "action_cmd"))) {
            return errorCode("499");
        }
        String tid = field(json, "tid");
        String oldMd5 = field(json, "old_password");
        String newMd5 = field(json, "new_password");
        if (tid == null || oldMd5 == null || newMd5 == null) {
            return errorCode("499");
        }
        synchronized (this) {
            String held = passwordMd5ByTid.getOrDefault(tid, initialMd5);
            if (!held.equalsIgnoreCase(oldMd5)) {
                return errorCode("41004");
            }
            passwordMd5ByTid.put(tid, newMd5.toLowerCase());
        }
        return errorCode("200");
    }

    /** The string value of "name" anywhere in the JSON text, or null. */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"")
                .matcher(json);
        return m.find() ? m.group(1).replaceAll("\\\\(.)", "$1") : null;
    }

    private static String errorCode(String code) {
        return "{\"error_code\":\"" + code + "\"}";
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
