/*
 * Stand-in for the auth server that the SDK calls (SdkConfig.SERVER_URL). It runs in-process on
 * the JDK's HttpServer and answers POST /config, /realname and /playtime with
 * {"code":0,"msg":"...","data":{...}}. Its settings come from stubs/server.json or from the caller:
 * the game's config values and the minors' play window (days of the week 1-7 from Monday, start
 * and end time).
 */
package com.example.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wh.authsdk.SdkConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;

public class AuthServer {
    public final JSONObject settings;
    private final HttpServer server;

    public AuthServer(JSONObject settings) throws IOException {
        this.settings = settings;
        URI address = URI.create(SdkConfig.SERVER_URL);
        server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static JSONObject loadSettings() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server.json")), StandardCharsets.UTF_8));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            answer = answer(exchange).toString();
        } catch (Exception e) {
            answer = "{\"code\":500,\"msg\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private JSONObject answer(HttpExchange exchange) throws Exception {
        JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JSONObject answer = new JSONObject();
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/config")) {
            answer.put("code", 0).put("data", settings);
        } else if (path.equals("/realname")) {
            realName(body, answer);
        } else if (path.equals("/playtime")) {
            answer.put("code", 0).put("data", new JSONObject().put("remainTime", remainTime()));
        } else {
            answer.put("code", 404).put("msg", "未知接口");
        }
        return answer;
    }

    private void realName(JSONObject body, JSONObject answer) throws Exception {
        String name = body.optString("name").trim();
        String idCard = body.optString("idCard");
        LocalDate birthday = null;
        if (idCard.matches("\\d{17}[\\dX]")) {
            try {
                birthday = LocalDate.parse(idCard.substring(6, 14),
                        DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
            } catch (Exception e) {
                birthday = null;
            }
        }
        if (name.isEmpty()) {
            answer.put("code", 1001).put("msg", "姓名不能为空");
        } else if (birthday == null || birthday.isAfter(LocalDate.now())) {
            answer.put("code", 1002).put("msg", "身份证号无效，请重新输入");
        } else {
            boolean adult = Period.between(birthday, LocalDate.now()).getYears() >= 18;
            answer.put("code", 0).put("data", new JSONObject()
                    .put("authStatus", adult ? "auth_sucess_adult" : "auth_sucess_teenage")
                    .put("status", 1)
                    .put("authMsg", "实名认证成功"));
        }
    }

    /**
     * Seconds left in today's play window by this server's clock, 0 outside it.
     */
    private long remainTime() {
        LocalDateTime now = LocalDateTime.now();
        JSONArray days = settings.optJSONArray("playDays");
        for (int i = 0; days != null && i < days.length(); i++) {
            if (days.optInt(i) == now.getDayOfWeek().getValue()) {
                LocalTime start = LocalTime.parse(settings.optString("playStart"));
                LocalTime end = LocalTime.parse(settings.optString("playEnd"));
                LocalTime time = now.toLocalTime();
                return time.isBefore(start) || !time.isBefore(end) ? 0 : Duration.between(time, end).getSeconds();
            }
        }
        return 0;
    }
}
