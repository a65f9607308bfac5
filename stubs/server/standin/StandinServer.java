// Stand-in server (tests and tries only): answers, on this machine, every https host the app calls -
// its sign-in service, the OCR service (the picture carries its text as a QR code) and the text and
// picture translation services (the answer is each line marked with the target language). Users live in
// memory; new users are never VIP and have no trials or art count: only a Java call here changes that.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StandinServer extends Dispatcher implements Closeable {
    static final Set<String> SIGN_IN_HOSTS = Set.of("api.scanapp.example", "api.scanservice.example",
            "api.app-server.example", "api.vendor.example", "api.app-site.example");
    static final Set<String> OCR_ENDPOINTS = Set.of("general", "handwriting", "receipt", "idcard",
            "business_license", "driving_license", "passport", "bankcard");

    /** The sign-in service's user record, in the JSON shape of the app's UserModel. */
    public static final class User {
        public String id;
        public Boolean isVip = false;
        public int trialCount;
        public int artCount;
        public String nickname;
        public String vipEndTime;
        public String avatar;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>(); // by account: phone, "wx_" + authCode, or openId
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Set<String> accessTokens = new HashSet<>();
    private long logId = System.currentTimeMillis();
    private MockWebServer server;

    /** Starts the server as an HTTPS proxy on 127.0.0.1:port (see Tunnel). */
    public static StandinServer start(int port) throws IOException {
        StandinServer standin = new StandinServer();
        standin.server = Tunnel.start(standin, port);
        return standin;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18443;
        start(port);
        System.out.println("stand-in server: HTTPS proxy on 127.0.0.1:" + port + ", TLS from " + Tunnel.tlsDir());
        Thread.currentThread().join();
    }

    public int port() {
        return server.getPort();
    }

    @Override
    public void close() throws IOException {
        if (server != null) server.shutdown();
    }

    // ---- calls for tests and tries (account = phone, "wx_" + authCode, or openId) ----

    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized User user(String account) {
        return users.get(account);
    }

    public synchronized void setVip(String account, boolean vip, String vipEndTime) {
        User u = user(account, account);
        u.isVip = vip;
        u.vipEndTime = vipEndTime;
    }

    public synchronized void setTrialCount(String account, int n) {
        user(account, account).trialCount = n;
    }

    public synchronized void setArtCount(String account, int n) {
        user(account, account).artCount = n;
    }

    // ---- requests ----

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) throws InterruptedException {
        while (server != null && server.takeRequest(0, TimeUnit.SECONDS) != null) ; // keep no request log
        String host = Tunnel.host(request);
        String full = request.getPath() == null ? "/" : request.getPath();
        int q = full.indexOf('?');
        String path = q < 0 ? full : full.substring(0, q);
        Map<String, String> params = new HashMap<>();
        try {
            if (q >= 0) parseForm(full.substring(q + 1), params);
            String type = request.getHeader("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(request.getBody().clone().readUtf8(), params);
            }
            MockResponse answer = null;
            if (SIGN_IN_HOSTS.contains(host)) answer = signIn(request, path, params);
            else if (host.equals("aip.baidubce.com")) answer = ocr(path, params);
            else if (host.equals("fanyi-api.baidu.com")) answer = translate(request, path, params);
            return answer != null ? answer : json(map("error", "no stand-in for " + host + path)).setResponseCode(404);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return json(map("error", String.valueOf(e))).setResponseCode(500);
        }
    }

    private MockResponse signIn(RecordedRequest request, String path, Map<String, String> p) {
        switch (path) {
            case "/api/user/sendSms": {
                String phone = p.getOrDefault("phone", "");
                if (!phone.matches("1\\d{10}")) return json(map("code", 400, "msg", "手机号格式错误"));
                String code = String.format("%06d", random.nextInt(1_000_000));
                smsCodes.put(phone, code);
                System.out.println("[stand-in] SMS code for " + phone + ": " + code);
                return json(map("code", 200, "msg", "ok"));
            }
            case "/api/user/phoneLogin": {
                String phone = p.get("phone"), code = p.get("code");
                if (code == null || !code.equals(smsCodes.get(phone))) return json(map("statusCode", 401, "msg", "验证码错误"));
                return login(phone, phone);
            }
            case "/api/user/wxLogin": {
                String authCode = p.get("authCode");
                if (empty(authCode)) return json(map("statusCode", 401, "msg", "授权失败"));
                return login("wx_" + authCode, "微信用户");
            }
            case "/app/member/u/login": {
                String openId = p.get("openId");
                Map<String, Object> answer;
                if (empty(openId)) {
                    answer = map("statusCode", 0, "msg", "登录失败");
                } else {
                    User u = user(openId, p.get("nickname"));
                    if (!empty(p.get("nickname"))) u.nickname = p.get("nickname");
                    if (!empty(p.get("avatar"))) u.avatar = p.get("avatar");
                    answer = map("statusCode", 1, "data", u);
                }
                String body = Base64.getEncoder().encodeToString(gson.toJson(answer).getBytes(UTF_8));
                return new MockResponse().setHeader("Content-Type", "text/plain;charset=utf-8").setBody(body);
            }
            case "/app/user/getUserInfo":
            case "/app/user/subUserTrialCount":
            case "/app/user/subUserArtCount": {
                User u = tokens.get(request.getHeader("Authorization"));
                if (u == null) return json(map("statusCode", 401, "msg", "未登录"));
                if (path.endsWith("getUserInfo")) return json(map("statusCode", 200, "data", u));
                boolean trial = path.endsWith("TrialCount");
                if ((trial ? u.trialCount : u.artCount) <= 0) return json(map("statusCode", 400, "status", "1", "msg", "次数不足"));
                if (trial) u.trialCount--; else u.artCount--;
                return json(map("statusCode", 200, "status", "0", "data", u));
            }
            case "/file/app_aggre/1_2.html":
                return page("用户协议");
            case "/file/app_aggre/2_4.html":
                return page("隐私政策");
            default:
                return null;
        }
    }

    private MockResponse login(String account, String nickname) {
        User u = user(account, nickname);
        String token = new BigInteger(130, random).toString(32);
        tokens.put(token, u);
        return json(map("statusCode", 200, "msg", "ok", "token", token, "data", u));
    }

    private User user(String account, String nickname) {
        return users.computeIfAbsent(account, a -> {
            User u = new User();
            u.id = String.valueOf(10001 + users.size());
            u.nickname = nickname;
            return u;
        });
    }

    private MockResponse ocr(String path, Map<String, String> p) {
        if (path.equals("/oauth/2.0/token")) {
            if (!"client_credentials".equals(p.get("grant_type"))) {
                return json(map("error", "unsupported_grant_type", "error_description", "The authorization grant type is not supported"));
            }
            if (empty(p.get("client_id")) || empty(p.get("client_secret"))) {
                return json(map("error", "invalid_client", "error_description", "unknown client id or secret"));
            }
            String token = "24." + new BigInteger(128, random).toString(16);
            // Tokens stay valid for the life of the server and their age is never checked. With
            // Baidu's OAuth service, a token stops working once expires_in seconds have passed.
            accessTokens.add(token);
            return json(map("access_token", token, "expires_in", 2592000));
        }
        String prefix = "/rest/2.0/ocr/v1/";
        String endpoint = path.startsWith(prefix) ? path.substring(prefix.length()) : "";
        if (!OCR_ENDPOINTS.contains(endpoint)) return json(map("error_code", 3, "error_msg", "Unsupported openapi method"));
        if (!accessTokens.contains(p.get("access_token"))) {
            return json(map("error_code", 110, "error_msg", "Access token invalid or no longer valid"));
        }
        boolean idcard = endpoint.equals("idcard");
        if (idcard && !"front".equals(p.get("id_card_side")) && !"back".equals(p.get("id_card_side"))) {
            return json(map("error_code", 216100, "error_msg", "invalid param"));
        }
        String image = p.get("image");
        if (empty(image)) return json(map("error_code", 216101, "error_msg", "param image not exist"));
        List<String> lines;
        try {
            lines = qrLines(Base64.getMimeDecoder().decode(image.replace(' ', '+')));
        } catch (IllegalArgumentException | IOException e) {
            return json(map("error_code", 216201, "error_msg", "image format error"));
        }
        if (lines == null) return json(map("error_code", 282810, "error_msg", "image recognize error"));

        Map<String, Object> answer = map("log_id", ++logId);
        if ("true".equals(p.get("detect_direction")) || idcard) answer.put("direction", 0);
        if (endpoint.equals("bankcard")) {
            Map<String, Object> result = map("bank_card_number", "", "bank_name", "", "bank_card_type", 0, "valid_date", "");
            for (String line : lines) {
                String[] kv = labelValue(line);
                if (kv == null || !result.containsKey(kv[0])) continue;
                result.put(kv[0], kv[0].equals("bank_card_type") ? (kv[1].matches("\\d+") ? Integer.parseInt(kv[1]) : 0) : kv[1]);
            }
            answer.put("result", result);
        } else if (endpoint.equals("general") || endpoint.equals("handwriting") || endpoint.equals("receipt")) {
            List<Object> words = new ArrayList<>();
            for (String line : lines) words.add(map("words", line));
            answer.put("words_result_num", words.size());
            answer.put("words_result", words);
        } else {
            Map<String, Object> fields = new LinkedHashMap<>();
            for (String line : lines) {
                String[] kv = labelValue(line);
                if (kv != null) fields.put(kv[0], map("words", kv[1]));
            }
            answer.put("words_result_num", fields.size());
            answer.put("words_result", fields);
            if (idcard) {
                answer.put("image_status", "normal");
                answer.put("risk_type", "normal");
            }
        }
        return json(answer);
    }

    private MockResponse translate(RecordedRequest request, String path, Map<String, String> p) {
        String from = p.get("from"), to = p.get("to"), salt = p.getOrDefault("salt", "");
        if (path.equals("/api/trans/vip/translate")) {
            String appid = System.getProperty("standin.translate.appid", "YOUR_BAIDU_APP_ID");
            String key = System.getProperty("standin.translate.key", "YOUR_BAIDU_APP_SIGN");
            String q = p.get("q");
            if (empty(q) || empty(from) || empty(to)) return json(map("error_code", "54000", "error_msg", "PARAM_FROM_TO_OR_Q_EMPTY"));
            if (!appid.equals(p.get("appid"))) return json(map("error_code", "52003", "error_msg", "UNAUTHORIZED USER"));
            if (!md5((appid + q + salt + key).getBytes(UTF_8)).equalsIgnoreCase(p.getOrDefault("sign", ""))) {
                return json(map("error_code", "54001", "error_msg", "Invalid Sign"));
            }
            List<Object> result = new ArrayList<>();
            for (String line : q.split("\r?\n")) result.add(map("src", line, "dst", "[" + to + "] " + line));
            return json(map("from", language(from, q), "to", to, "trans_result", result));
        }
        if (path.equals("/api/trans/sdk/picture")) {
            String appid = System.getProperty("standin.picture.appid", "YOUR_APP_ID");
            String key = System.getProperty("standin.picture.key", "YOUR_APP_SECRET");
            byte[] image = part(request, "image");
            if (image == null || image.length == 0 || empty(from) || empty(to)) {
                return json(map("error_code", "54000", "error_msg", "PARAM_FROM_TO_OR_IMAGE_EMPTY"));
            }
            if (!appid.equals(p.get("appid"))) return json(map("error_code", "52003", "error_msg", "UNAUTHORIZED USER"));
            String sign = md5((appid + md5(image) + salt + p.getOrDefault("cuid", "") + p.getOrDefault("mac", "") + key).getBytes(UTF_8));
            if (!sign.equalsIgnoreCase(p.getOrDefault("sign", ""))) return json(map("error_code", "54001", "error_msg", "Invalid Sign"));
            List<String> lines;
            try {
                lines = qrLines(image);
            } catch (IOException e) {
                lines = null;
            }
            if (lines == null) return json(map("error_code", "282810", "error_msg", "image recognize error"));
            List<Object> content = new ArrayList<>();
            List<String> dst = new ArrayList<>();
            for (String line : lines) {
                dst.add("[" + to + "] " + line);
                // Each line gets the rect "0 0 0 0" and a lineCount of 1, whereas Baidu's picture
                // translation reports where each text block lies in the picture.
                content.add(map("src", line, "dst", dst.get(dst.size() - 1), "rect", "0 0 0 0", "lineCount", 1));
            }
            String src = String.join("\n", lines);
            Map<String, Object> data = map("from", language(from, src), "to", to, "content", content,
                    "sumSrc", src, "sumDst", String.join("\n", dst));
            return json(map("error_code", "0", "error_msg", "success", "data", data));
        }
        return null;
    }

    // ---- helpers ----

    /** The text of the QR code in the picture, split into non-blank lines; null when it has none. */
    static List<String> qrLines(byte[] picture) throws IOException {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(picture));
        if (img == null) throw new IOException("not a picture");
        int w = img.getWidth(), h = img.getHeight();
        int[] rgb = img.getRGB(0, 0, w, h, null, 0, w);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, List.of(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        String text;
        try {
            text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, rgb))), hints).getText();
        } catch (NotFoundException e) {
            return null;
        }
        List<String> lines = new ArrayList<>();
        for (String line : text.split("\r?\n")) if (!line.trim().isEmpty()) lines.add(line.trim());
        return lines;
    }

    /** "label:value" (ASCII or full-width colon) -> {label, value}; null without a colon. */
    static String[] labelValue(String line) {
        int i = line.replace('：', ':').indexOf(':');
        return i <= 0 ? null : new String[]{line.substring(0, i).trim(), line.substring(i + 1).trim()};
    }

    /** The bytes of the multipart form field `name`, or null. */
    static byte[] part(RecordedRequest request, String name) {
        String type = request.getHeader("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) return null;
        String boundary = "--" + type.substring(b + 9).split(";")[0].replace("\"", "").trim();
        String body = new String(request.getBody().clone().readByteArray(), ISO_8859_1);
        Pattern field = Pattern.compile("(?is).*content-disposition:[^\r\n]*\\bname=\"" + Pattern.quote(name) + "\".*");
        for (String part : body.split(Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0 || !field.matcher(part.substring(0, end)).matches()) continue;
            String data = part.substring(end + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            return data.getBytes(ISO_8859_1);
        }
        return null;
    }

    static void parseForm(String form, Map<String, String> into) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            into.put(URLDecoder.decode(name, UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    static String language(String from, String text) {
        if (!"auto".equals(from)) return from;
        // With from set to auto, this stub only tells "zh" from "en", by whether the text holds
        // any Han character, so Japanese text with kanji also comes back as "zh". Baidu's service
        // detects many more languages.
        return text.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) ? "zh" : "en";
    }

    static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private MockResponse json(Object body) {
        return new MockResponse().setHeader("Content-Type", "application/json;charset=utf-8").setBody(gson.toJson(body));
    }

    private static MockResponse page(String title) {
        return new MockResponse().setHeader("Content-Type", "text/html;charset=utf-8").setBody("<!DOCTYPE html><html><head>"
                + "<meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>"
                + "<p>本页由本机的替身服务器提供，仅用于测试。</p></body></html>");
    }
}
