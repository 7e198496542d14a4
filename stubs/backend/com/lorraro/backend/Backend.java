// Stand-in for the app's backend, which is not part of this repository: one small program on this
// machine serving the REST API under /app/ and the socket.io call signalling. Its ports come from
// the same two settings the app reads, lorraro.api and lorraro.socket. All state is in memory. The
// SMS gateway is stood in for by printing each code issued.
package com.lorraro.backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Backend {
    static final String DEFAULT_API = "http://127.0.0.1:18090/app/";
    static final String DEFAULT_SOCKET = "http://127.0.0.1:18091";

    private static final Gson gson = new Gson();
    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final Map<String, Customer> customers = new ConcurrentHashMap<>();
    private static final Set<String> bizIds = ConcurrentHashMap.newKeySet();
    /** Who rings or talks with whom, both ways, by phone. */
    private static final Map<String, String> peers = new ConcurrentHashMap<>();
    private static SocketIOServer socketServer;
    private static HttpServer http;

    static class Customer {
        String id;
        String phoneNo;
        String customerName;
        String headUrl = "";
        String token;
    }

    public static void main(String[] args) {
        start();
        System.out.println("backend: REST " + System.getProperty("lorraro.api", DEFAULT_API)
                + ", socket.io " + System.getProperty("lorraro.socket", DEFAULT_SOCKET));
    }

    /** Starts both servers once per class loader, and the socket server again after stopSocket. */
    public static synchronized void start() {
        if (socketServer != null) {
            return;
        }
        if (http == null) {
            try {
                URI api = URI.create(System.getProperty("lorraro.api", DEFAULT_API));
                http = HttpServer.create(new InetSocketAddress(api.getHost(), api.getPort()), 0);
                http.createContext(api.getPath(), Backend::handle);
                http.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        URI socket = URI.create(System.getProperty("lorraro.socket", DEFAULT_SOCKET));
        Configuration config = new Configuration();
        config.setHostname(socket.getHost());
        config.setPort(socket.getPort());
        // The last run's connections may still wait out TIME_WAIT on this port.
        config.getSocketConfig().setReuseAddress(true);
        // Long-polling only: the 0.6 client can drop packets sent while it upgrades to websocket.
        config.setTransports(Transport.POLLING);
        socketServer = new SocketIOServer(config);
        registerSocketEvents(socketServer);
        socketServer.start();
    }

    /** The socket server goes away, as when the network drops; start brings it back. */
    public static synchronized void stopSocket() {
        socketServer.stop();
        socketServer = null;
    }

    /** What the SMS to this phone would carry: the last code issued, or null. */
    public static String smsCode(String phone) {
        return codes.get(phone);
    }

    // ------------------------------------------------------------------ REST

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^.*?/app/", "");
        Map<String, String> query = new LinkedHashMap<>();
        String rawQuery = exchange.getRequestURI().getQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        JsonObject body = null;
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("json")) {
            body = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        }
        if (body == null) {
            body = new JsonObject();
        }
        Customer caller = null;
        String token = exchange.getRequestHeaders().getFirst("token");
        for (Customer c : customers.values()) {
            if (c.token != null && c.token.equals(token)) {
                caller = c;
            }
        }
        Map<String, Object> answer;
        if (path.equals("user/customerInfo/code")) {
            answer = issueCode(query.get("mobNo"));
        } else if (path.equals("user/customerInfo/loginV")) {
            answer = login(text(body, "tel"), text(body, "vcode"));
        } else if (caller == null) {
            answer = result(401, "请先登录");
        } else if (path.equals("txCloud/user/sign")) {
            answer = result(0, "success");
            answer.put("userSig", UUID.randomUUID().toString());
        } else if (path.equals("user/customerInfo/contactList")) {
            answer = contacts(text(body, "mobNo"), text(body, "queryKey"));
        } else if (path.equals("file/conference")) {
            answer = result(0, "success");
            answer.put("code", "0");
            answer.put("url", "https://" + exchange.getRequestHeaders().getFirst("Host") + "/" + UUID.randomUUID().toString().replace("-", ""));
        } else if (path.equals("third/verify/token")) {
            String bizId = UUID.randomUUID().toString();
            bizIds.add(bizId);
            answer = result(0, "success");
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("bizId", bizId);
            info.put("token", UUID.randomUUID().toString());
            answer.put("info", info);
        } else if (path.equals("third/verify/checkSuccess")) {
            answer = bizIds.remove(text(body, "bizId")) ? result(0, "success") : result(1, "认证未通过");
        } else {
            answer = result(404, "no such API: " + path);
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, Object> issueCode(String phone) {
        if (phone == null || !phone.matches("1[3-9]\\d{9}")) {
            return result(1, "手机号格式不正确");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("SMS to " + phone + ": 验证码 " + code);
        return result(0, "success");
    }

    private static Map<String, Object> login(String phone, String code) {
        if (phone == null || code == null || !code.equals(codes.get(phone))) {
            return result(1, "验证码错误");
        }
        codes.remove(phone);
        Customer customer = customers.get(phone);
        if (customer == null) {
            customer = new Customer();
            customer.id = String.valueOf(10001 + customers.size());
            customer.phoneNo = phone;
            customer.customerName = "用户" + phone.substring(7);
            customers.put(phone, customer);
        }
        customer.token = UUID.randomUUID().toString();
        Map<String, Object> answer = result(0, "success");
        answer.put("info", customer);
        return answer;
    }

    private static Map<String, Object> contacts(String phone, String queryKey) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Customer c : customers.values()) {
            if (!c.phoneNo.equals(phone) && (queryKey == null || c.customerName.contains(queryKey) || c.phoneNo.contains(queryKey))) {
                Map<String, String> friend = new LinkedHashMap<>();
                friend.put("toUid", c.phoneNo);
                friend.put("name", c.customerName);
                list.add(friend);
            }
        }
        Map<String, Object> answer = result(0, "success");
        answer.put("list", list);
        return answer;
    }

    private static String text(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : null;
    }

    private static Map<String, Object> result(int code, String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        return answer;
    }

    // ------------------------------------------------------------------ socket.io

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void registerSocketEvents(SocketIOServer server) {
        server.addEventListener("login", Map.class, (client, data, ack) -> client.set("userId", data.get("userId")));
        server.addEventListener("logout", Map.class, (client, data, ack) -> client.del("userId"));
        server.addEventListener("msg", Map.class, (client, data, ack) -> invite(client, data));
        for (String event : new String[]{"ater_cancel", "ater_reject", "ater_overtime", "ater_callfinish", "ater_startcall", "sign_data", "sign_match"}) {
            server.addEventListener(event, Map.class, (client, data, ack) -> {
                for (String to : (List<String>) data.get("to")) {
                    deliver(client, to, event, data.get("msg"));
                    if (event.startsWith("ater_") && !event.equals("ater_startcall")) {
                        peers.remove(to);
                        peers.remove(phoneOf(client));
                    }
                }
                if (event.equals("ater_startcall") || event.equals("ater_reject")) {
                    for (SocketIOClient other : socketsOf(phoneOf(client))) {
                        if (other != client) {
                            other.sendEvent("ater_self", data.get("msg"));
                        }
                    }
                }
            });
        }
        for (String event : new String[]{"bidconnection", "open_invite"}) {
            server.addEventListener(event, Map.class, (client, data, ack) -> relayToPcOrApp(client, event, data));
        }
        server.addEventListener("status", Object.class, (client, data, ack) -> { });
        server.addDisconnectListener(client -> {
            String phone = phoneOf(client);
            client.del("userId");
            String peer = phone == null ? null : peers.get(phone);
            if (peer != null && socketsOf(phone).isEmpty()) {
                peers.remove(phone);
                peers.remove(peer);
                for (SocketIOClient other : socketsOf(peer)) {
                    other.sendEvent("status", (Object) null);
                }
            }
        });
    }

    /** Rings the callees, or tells the caller that one is offline or busy. */
    @SuppressWarnings("unchecked")
    private static void invite(SocketIOClient client, Map<String, Object> data) {
        Map<String, Object> msg = (Map<String, Object>) data.get("msg");
        String from = phoneOf(client);
        for (String to : (List<String>) data.get("to")) {
            String peer = peers.get(to);
            boolean offline = socketsOf(to).isEmpty();
            if (offline || (peer != null && !peer.equals(from))) {
                Map<String, Object> online = new LinkedHashMap<>();
                online.put("busy", !offline);
                online.put("audio", msg.get("audio"));
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("msg", online);
                answer.put("to", Collections.singletonList(to));
                client.sendEvent("ater_online", answer);
            } else {
                peers.put(to, from);
                peers.put(from, to);
                deliver(client, to, "msg", msg);
            }
        }
    }

    /** The PC (userid "<customer id>_lorraro") and the app ("<phone>_app") of one customer. */
    private static void relayToPcOrApp(SocketIOClient client, String event, Map<String, Object> data) {
        String userid = String.valueOf(data.get("userid"));
        String sender = client.get("userId");
        String target = userid;
        if (userid.equals(sender)) {
            for (Customer c : customers.values()) {
                if ((c.id + "_lorraro").equals(userid)) {
                    target = c.phoneNo + "_app";
                }
            }
        }
        for (SocketIOClient other : socketServer.getAllClients()) {
            if (target.equals(other.get("userId"))) {
                other.sendEvent(event, data);
            }
        }
    }

    private static void deliver(SocketIOClient from, String to, String event, Object payload) {
        for (SocketIOClient other : socketsOf(to)) {
            if (other != from) {
                other.sendEvent(event, payload);
            }
        }
    }

    private static List<SocketIOClient> socketsOf(String phone) {
        List<SocketIOClient> list = new ArrayList<>();
        for (SocketIOClient client : socketServer.getAllClients()) {
            String userId = client.get("userId");
            if (userId != null && userId.startsWith(phone + "_") && !userId.endsWith("_lorraro")) {
                list.add(client);
            }
        }
        return list;
    }

    private static String phoneOf(SocketIOClient client) {
        String userId = client.get("userId");
        return userId == null ? null : userId.substring(0, userId.lastIndexOf('_'));
    }
}
