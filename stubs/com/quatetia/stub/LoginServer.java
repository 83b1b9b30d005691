package com.quatetia.stub;

import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.sdk.AssetReader;
import app.sdk.LocalStorage;

/**
 * Plain stand-in for the SDK's login server (a sign-in service, not rebuilt). It listens on
 * 127.0.0.1 at the port of the settings' "serverUrl", keeps accounts in memory, and answers each
 * path that LoginRequestFactory builds with {"resultCode":200, "data":{accountId, token, email,
 * isRegister, thirdType}}, or with another resultCode and a message.
 */
public class LoginServer implements HttpHandler {

    private static HttpServer server;

    private static class Account {
        String accountId;
        String token = UUID.randomUUID().toString();
        String email = "";
        String password;
        String thirdType = "";
    }

    private final Map<String, Account> byId = new HashMap<String, Account>();
    private final Map<String, Account> byEmail = new HashMap<String, Account>();
    private final Map<String, Account> byThirdParty = new HashMap<String, Account>();
    private int nextId = 10001;

    /**
     * Starts the server once per process.
     */
    public static synchronized void start() throws IOException {
        if (server == null) {
            int port = Uri.parse(LocalStorage.get("serverUrl")).getPort();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", new LoginServer());
            server.start();
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : AssetReader.readText(exchange.getRequestBody()).split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                params.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
            }
        }
        byte[] body;
        try {
            body = answer(exchange.getRequestURI().getPath().substring(1), params).toString().getBytes("UTF-8");
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JSONObject answer(String path, Map<String, String> p) throws JSONException {
        String email = p.get("email");
        Account account;
        switch (path) {
            case "guest-login":
                return ok(create(), 1);
            case "register":
                if (byEmail.containsKey(email)) {
                    return error(40003, "Email already registered");
                }
                account = create();
                setEmail(account, email, p.get("password"));
                return ok(account, 1);
            case "email-login":
                account = byEmail.get(email);
                if (account == null || account.password == null || !account.password.equals(p.get("password"))) {
                    return error(40002, "Wrong email or password");
                }
                return ok(account, 0);
            case "token-login":
                account = signedIn(p);
                return account == null ? error(40001, "Unknown token") : ok(account, 0);
            case "third-party-login":
                String type = p.get("type");
                account = byThirdParty.get(type + ":" + p.get("thirdId"));
                if (account == null) {
                    account = byThirdParty.get(type + ":" + p.get("token"));
                }
                if (account != null) {
                    return ok(account, 0);
                }
                account = create();
                account.thirdType = type;
                byThirdParty.put(type + ":" + (p.get("thirdId") != null ? p.get("thirdId") : p.get("token")), account);
                return ok(account, 1);
            case "bind-email":
                account = signedIn(p);
                if (account == null) {
                    return error(40001, "Unknown token");
                }
                if (byEmail.containsKey(email)) {
                    return error(40003, "Email already registered");
                }
                setEmail(account, email, p.get("password"));
                return ok(account, 0);
            case "bind-third-party":
                account = signedIn(p);
                if (account == null) {
                    return error(40001, "Unknown token");
                }
                account.thirdType = p.get("type");
                byThirdParty.put(p.get("type") + ":" + p.get("thirdToken"), account);
                if (p.get("thirdId") != null) {
                    byThirdParty.put(p.get("type") + ":" + p.get("thirdId"), account);
                }
                return ok(account, 0);
            case "password-reset-request":
                if (!byEmail.containsKey(email)) {
                    return error(40004, "Unknown email");
                }
                return new JSONObject().put("resultCode", 200).put("message", "Reset mail sent to " + email);
            default:
                return error(40400, "Unknown request " + path);
        }
    }

    private Account create() {
        Account account = new Account();
        account.accountId = String.valueOf(nextId++);
        byId.put(account.accountId, account);
        return account;
    }

    private void setEmail(Account account, String email, String password) {
        account.email = email;
        account.password = password;
        byEmail.put(email, account);
    }

    private Account signedIn(Map<String, String> p) {
        Account account = byId.get(p.get("accountId"));
        return account != null && account.token.equals(p.get("token")) ? account : null;
    }

    private static JSONObject ok(Account account, int isRegister) throws JSONException {
        JSONObject data = new JSONObject().put("accountId", account.accountId).put("token", account.token)
                .put("email", account.email).put("isRegister", isRegister).put("thirdType", account.thirdType);
        return new JSONObject().put("resultCode", 200).put("data", data);
    }

    private static JSONObject error(int resultCode, String message) throws JSONException {
        return new JSONObject().put("resultCode", resultCode).put("message", message);
    }
}
