// Stand-in for the vendor's account server (T1Account: Login, SentValidCode, UpdatePwd, ChangePwd)
// and sync server (AppSync/Upload): a small HTTP server on 127.0.0.1 keeping the accounts given at
// its start, taking form-encoded POSTs and answering JSON objects with an int "Code".
// The mail with the reset code is printed to standard output.
package com.belsavex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountServer implements HttpHandler {

    private static final long CODE_LIFETIME = 10 * 60 * 1000L;

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final String signupDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, Long> codeTimes = new HashMap<String, Long>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, List<String>> uploads = new HashMap<String, List<String>>();

    private AccountServer(HttpServer server, Map<String, String> accounts) {
        this.server = server;
        passwords.putAll(accounts);
    }

    public static AccountServer start(int port, Map<String, String> accounts) {
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("port " + port + " not available", e);
        }
        AccountServer server = new AccountServer(http, accounts);
        http.createContext("/", server);
        http.start();
        System.out.println("AccountServer: listening on " + server.rootUrl() + " with " + accounts.keySet());
        return server;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String rootUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        System.out.println("AccountServer: stopped");
    }

    public synchronized String validCode(String email) {
        return codes.get(email);
    }

    public synchronized List<String> uploads(String accessToken) {
        List<String> list = uploads.get(accessToken);
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parse(readAll(exchange.getRequestBody()));
            String answer = answer(path, params);
            System.out.println("AccountServer: " + path + " " + params.keySet() + " -> " + answer);
            byte[] body = (answer == null ? "" : answer).getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } finally {
            exchange.close();
        }
    }

    private synchronized String answer(String path, Map<String, String> params) {
        String email = params.get("email");
        if (path.equals("/T1Account/Login")) {
            if (!passwords.containsKey(email)) {
                return json(3003);
            }
            if (!passwords.get(email).equals(params.get("password"))) {
                return json(3004);
            }
            String token = randomHex(16);
            tokens.put(token, email);
            return json(0, "AccessToken", token, "Email", email, "SignupDate", signupDate);
        } else if (path.equals("/T1Account/SentValidCode")) {
            if (!passwords.containsKey(email)) {
                return json(3003);
            }
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(email, code);
            codeTimes.put(email, System.currentTimeMillis());
            System.out.println("AccountServer: mail to " + email + ": your validation code is " + code);
            return json(0);
        } else if (path.equals("/T1Account/UpdatePwd")) {
            if (!passwords.containsKey(email)) {
                return json(3003);
            }
            Long sent = codeTimes.get(email);
            if (sent == null || !codes.get(email).equals(params.get("validCode"))) {
                return json(3016);
            }
            if (System.currentTimeMillis() - sent > CODE_LIFETIME) {
                return json(3015);
            }
            codeTimes.remove(email);
            passwords.put(email, params.get("password"));
            return json(0);
        } else if (path.equals("/T1Account/ChangePwd")) {
            String user = tokens.get(params.get("accessTokenKey"));
            if (user == null) {
                return json(3001);
            }
            if (!passwords.get(user).equals(params.get("oldPassword"))) {
                return json(3004);
            }
            passwords.put(user, params.get("newPassword"));
            return json(0);
        } else if (path.equals("/AppSync/Upload")) {
            String token = params.get("accessTokenKey");
            if (!tokens.containsKey(token)) {
                return json(3001);
            }
            if (!uploads.containsKey(token)) {
                uploads.put(token, new ArrayList<String>());
            }
            uploads.get(token).add(params.get("data"));
            return json(0);
        }
        return null;
    }

    private String randomHex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> parse(String body) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            if (pair.length() > 0) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }

    // {"Code":code,"key":"value",...}
    private static String json(int code, String... pairs) {
        StringBuilder sb = new StringBuilder("{\"Code\":").append(code);
        for (int i = 0; i < pairs.length; i += 2) {
            sb.append(",\"").append(pairs[i]).append("\":\"").append(escape(pairs[i + 1])).append('"');
        }
        return sb.append('}').toString();
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    // java AccountServer [port (8080)] [email:password ...]
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Map<String, String> accounts = new HashMap<String, String>();
        for (int i = 1; i < args.length; i++) {
            int colon = args[i].indexOf(':');
            accounts.put(args[i].substring(0, colon), args[i].substring(colon + 1));
        }
        start(port, accounts);
    }
}
