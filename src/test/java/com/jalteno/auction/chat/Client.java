package com.jalteno.auction.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalteno.auction.AppTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Another user's phone, talking to the stand-in server's HTTP and IM endpoints as the app does. */
public class Client {
    final String accid;
    final String token;
    private String sid;

    public Client(String phone) {
        JsonObject d = call("POST", "api/login", "{\"login_name\":\"" + phone + "\",\"password\":\"123456\"}").getAsJsonObject("data");
        accid = d.get("uid").getAsString();
        token = d.get("token").getAsString();
    }

    /** A backend request as this user; the answer's {code, msg, data}. */
    JsonObject api(String method, String path, String json) {
        return call(method, "api/" + path + (path.contains("?") ? "&" : "?") + "accid=" + accid + "&token=" + token, json);
    }

    /** An IM request as this user (logged in to the IM at the first one). */
    JsonObject im(String op, String... kv) {
        if (sid == null) {
            sid = call("POST", "im/login", form("accid", accid, "token", token)).get("sid").getAsString();
        }
        String[] all = new String[kv.length + 2];
        all[0] = "sid";
        all[1] = sid;
        System.arraycopy(kv, 0, all, 2, kv.length);
        return call("POST", "im/" + op, form(all));
    }

    /** A text message in a session, as this user's phone sends it. */
    public void sendText(String session, String stype, String text) {
        send(session, stype, "text", text, null);
    }

    /** A message of any kind (attach: the attachment's JSON text, or null). */
    void send(String session, String stype, String type, String content, String attach) {
        JsonObject m = new JsonObject();
        m.addProperty("uuid", java.util.UUID.randomUUID().toString().replace("-", ""));
        m.addProperty("to", session);
        m.addProperty("stype", stype);
        m.addProperty("type", type);
        m.addProperty("content", content);
        m.addProperty("time", System.currentTimeMillis());
        if (attach != null) {
            m.addProperty("attach", attach);
        }
        im("send", "msg", m.toString());
    }

    private static String form(String... kv) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            b.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
        }
        return b.toString();
    }

    private static JsonObject call(String method, String path, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(AppTestRunner.SERVER.url() + path).openConnection();
            c.setRequestMethod(method);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
