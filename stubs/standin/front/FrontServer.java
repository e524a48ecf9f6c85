// Stand-in for the front server: the TCP protocol of TcpTransporter/RequestEncoder/ResponseDecoder with the libmpos crypto, on loopback.
package standin.front;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Frames (all lengths 4-byte big-endian):
 * request  = len | version(4) fc(8) sessionId(32) | len encrypted JSON | MAC(8, only with data) | len RSA(time)
 * response = len | version(4) fc(8) sessionId(32) result(8) len resultInfo | len encrypted JSON | MAC(8)
 * Without the RSA block the request uses the keys of its session; an unknown or idle session gets
 * the result code 11000001, which the app turns into NoSessionException. Handlers are found by
 * "fc/msgType" first, then by fc; add one with handlers.put.
 */
public class FrontServer {
    static final String OK = "00000000";
    static final String NO_SESSION = "11000001";
    static final String UNKNOWN_FUNCTION = "10000001";
    static final String BAD_PACKET = "10000002";
    static final String SERVER_ERROR = "10000003";

    interface Handler {
        JsonObject handle(Call call) throws Exception;
    }

    /** One request: its function code, JSON body, session (may be null) and the keys of its reply. */
    static class Call {
        String fc;
        String sessionId;
        JsonObject req;
        Session session;
        byte[] wk;
        byte[] mk;

        String str(String name) {
            JsonElement e = req.get(name);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }
    }

    static class Session {
        String id;
        byte[] wk;
        byte[] mk;
        JsonObject merchant;
        JsonObject casher;
        long lastUse;
    }

    /** Ends the request with a result code in the header and no body. */
    static class HeaderError extends Exception {
        final String code;

        HeaderError(String code, String info) {
            super(info);
            this.code = code;
        }
    }

    final Map<String, Handler> handlers = new HashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final List<JsonObject> merchants = new ArrayList<>();
    /** The one store of transactions: payment handlers add to it, the record queries read it. */
    final Transactions transactions = new Transactions();
    final JsonObject version;
    private final PrivateKey privateKey;
    private final long sessionTimeout = Long.getLong("front.session.timeout", 1800) * 1000;
    private final SecureRandom random = new SecureRandom();
    private ServerSocket server;

    FrontServer() throws Exception {
        JsonObject seed = JsonParser.parseString(read("seed.json")).getAsJsonObject();
        version = seed.getAsJsonObject("version");
        for (JsonElement m : seed.getAsJsonArray("merchants")) {
            merchants.add(m.getAsJsonObject());
        }
        privateKey = FrontCrypto.privateKey(read("front_rsa_private.pem"));

        handlers.put("20020001", this::checkVersion);
        handlers.put("40010011", this::login);
        handlers.put("40010041", this::autoLogin);
        handlers.put("81010004/71000510", this::merchantInfo);
        PushHandlers.register(this);
        DynamicHandlers.register(this);
        CodeHandlers.register(this);
        OnboardingHandlers.register(this);
        ConvenienceHandlers.register(this);
        AccountHandlers.register(this);
        RecordsHandlers.register(this);
        CardHandlers.register(this); // last: wraps the order info and slip handlers registered above
    }

    /** Seed and key files: the folder named by front.dir (default stubs/standin/front), else the classpath. */
    static String read(String name) throws IOException {
        File f = new File(System.getProperty("front.dir", "stubs/standin/front"), name);
        if (f.isFile()) {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        }
        try (InputStream in = FrontServer.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException("front stand-in: missing " + f);
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static FrontServer start(int port) throws Exception {
        final FrontServer s = new FrontServer();
        s.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(new Runnable() {
            public void run() {
                s.acceptLoop();
            }
        }, "front-standin");
        t.setDaemon(true);
        t.start();
        return s;
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public static void main(String[] args) throws Exception {
        FrontServer s = start(Integer.getInteger("front.port", 18600));
        System.out.println("front stand-in listening on 127.0.0.1:" + s.getPort());
        Thread.currentThread().join();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                final Socket sock = server.accept();
                new Thread(new Runnable() {
                    public void run() {
                        serve(sock);
                    }
                }, "front-standin-conn").start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void serve(Socket sock) {
        try (Socket s = sock) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] packet = new byte[in.readInt()];
            in.readFully(packet);
            byte[] answer;
            synchronized (this) {
                answer = answer(packet);
            }
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            out.writeInt(answer.length);
            out.write(answer);
            out.flush();
        } catch (Exception e) {
            System.err.println("front stand-in: " + e);
        }
    }

    byte[] answer(byte[] packet) throws Exception {
        ByteBuffer b = ByteBuffer.wrap(packet);
        byte[] ver = new byte[4];
        byte[] fc = new byte[8];
        byte[] sid = new byte[32];
        b.get(ver).get(fc).get(sid);
        Call call = new Call();
        call.fc = new String(fc, StandardCharsets.UTF_8).trim();
        call.sessionId = new String(sid, StandardCharsets.UTF_8).trim();
        try {
            byte[] enc = new byte[b.getInt()];
            b.get(enc);
            byte[] mac = new byte[enc.length > 0 ? 8 : 0];
            b.get(mac);
            byte[] keyBlock = new byte[b.getInt()];
            b.get(keyBlock);

            call.session = sessions.get(call.sessionId);
            if (call.session != null && System.currentTimeMillis() - call.session.lastUse > sessionTimeout) {
                sessions.remove(call.sessionId);
                call.session = null;
            }
            if (keyBlock.length > 0) {
                String time = new String(FrontCrypto.rsaDecrypt(keyBlock, privateKey), StandardCharsets.UTF_8);
                call.wk = FrontCrypto.genWKey(time);
                call.mk = FrontCrypto.genMKey(time);
            } else if (call.session != null) {
                call.wk = call.session.wk;
                call.mk = call.session.mk;
            } else {
                throw new HeaderError(NO_SESSION, "会话已超时，请重新登录");
            }
            if (call.session != null) {
                call.session.lastUse = System.currentTimeMillis();
            }
            if (enc.length > 0 && !Arrays.equals(mac, FrontCrypto.mac(Arrays.copyOf(enc, Math.min(enc.length, 1024)), call.mk))) {
                throw new HeaderError(BAD_PACKET, "报文校验错误");
            }
            String json = enc.length > 0 ? new String(FrontCrypto.decrypt(enc, call.wk), StandardCharsets.UTF_8).trim() : "{}";
            call.req = JsonParser.parseString(json).getAsJsonObject();

            String key = call.fc + "/" + call.str("msgType");
            Handler h = handlers.containsKey(key) ? handlers.get(key) : handlers.get(call.fc);
            if (h == null) {
                throw new HeaderError(UNKNOWN_FUNCTION, "不支持的交易: " + key);
            }
            JsonObject resp = h.handle(call);
            byte[] body = FrontCrypto.encrypt(resp.toString().getBytes(StandardCharsets.UTF_8), call.wk);
            return frame(ver, fc, call.sessionId, OK, "", body,
                    FrontCrypto.mac(Arrays.copyOf(body, Math.min(body.length, 1024)), call.mk));
        } catch (HeaderError e) {
            return frame(ver, fc, call.sessionId, e.code, e.getMessage(), new byte[0], new byte[8]);
        } catch (Exception e) {
            e.printStackTrace();
            return frame(ver, fc, call.sessionId, SERVER_ERROR, "服务器处理失败", new byte[0], new byte[8]);
        }
    }

    private static byte[] frame(byte[] ver, byte[] fc, String sessionId, String result, String info, byte[] body, byte[] mac) {
        byte[] infoBytes = info.getBytes(StandardCharsets.UTF_8);
        ByteBuffer b = ByteBuffer.allocate(4 + 8 + 32 + 8 + 4 + infoBytes.length + 4 + body.length + 8);
        b.put(ver).put(fc).put(fixed(sessionId, 32)).put(fixed(result, 8));
        b.putInt(infoBytes.length).put(infoBytes);
        b.putInt(body.length).put(body).put(mac);
        return b.array();
    }

    private static byte[] fixed(String s, int len) {
        byte[] r = new byte[len];
        Arrays.fill(r, (byte) ' ');
        byte[] v = s.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(v, 0, r, 0, Math.min(len, v.length));
        return r;
    }

    // ------------------------------------------------------------ answers

    /** Success in both answer styles the app reads (NormalResponse errCode, UserResponse resultCode). */
    static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("errCode", "0000");
        r.addProperty("errInfo", "成功");
        r.addProperty("resultCode", "0000");
        return r;
    }

    static JsonObject fail(String code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("errCode", code);
        r.addProperty("errInfo", msg);
        r.addProperty("resultCode", code);
        r.addProperty("err_message", msg);
        return r;
    }

    /** The session of a call that needs a login. */
    static Session needSession(Call call) throws HeaderError {
        if (call.session == null) {
            throw new HeaderError(NO_SESSION, "会话已超时，请重新登录");
        }
        return call.session;
    }

    static String s(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    JsonObject findMerchant(String loginKey) {
        for (JsonObject m : merchants) {
            if (!loginKey.isEmpty() && (loginKey.equals(s(m, "loginKey")) || loginKey.equals(s(m.getAsJsonObject("usrInfo"), "mobile")))) {
                return m;
            }
        }
        return null;
    }

    static JsonObject findCasher(JsonObject merchant, String casherIdNo) {
        for (JsonElement c : merchant.getAsJsonArray("cashiers")) {
            if (casherIdNo.equals(s(c.getAsJsonObject(), "casherIdNo"))) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    String decryptPassword(String pass) {
        try {
            return new String(FrontCrypto.rsaDecrypt(Base64.getMimeDecoder().decode(pass), privateKey), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    String newId(int hexLen) {
        byte[] b = new byte[hexLen / 2];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x));
        }
        return sb.toString();
    }

    /** Opens a session under the keys of the login request; the reply header carries its id. */
    private void openSession(Call call, JsonObject merchant, JsonObject casher) {
        Session s = new Session();
        s.id = newId(32);
        s.wk = call.wk;
        s.mk = call.mk;
        s.merchant = merchant;
        s.casher = casher;
        s.lastUse = System.currentTimeMillis();
        sessions.put(s.id, s);
        call.session = s;
        call.sessionId = s.id;
    }

    /** The serial (sign-in code) for later auto-logins; one is made on the first login. */
    private String serialOf(JsonObject user) {
        if (s(user, "serial").isEmpty()) {
            user.addProperty("serial", newId(16));
        }
        return s(user, "serial");
    }

    JsonObject loggedIn(Call call, JsonObject merchant, JsonObject casher) {
        openSession(call, merchant, casher);
        JsonObject r = ok();
        r.add("usrInfo", merchant.getAsJsonObject("usrInfo").deepCopy());
        r.addProperty("serial", serialOf(casher != null ? casher : merchant));
        r.addProperty("isQuesExist", "1");
        if (casher != null) {
            JsonObject ci = new JsonObject();
            for (String k : new String[]{"casherIdNo", "casherName", "casherState", "strongPwdFlag"}) {
                ci.addProperty(k, s(casher, k));
            }
            r.add("casherInfo", ci);
        }
        return r;
    }

    // ------------------------------------------------------------ handlers (one per fc / msgType)

    /** 20020001 CheckVersionUpdateAction: status 0 no update, 1 optional, 2 forced (seed version). */
    JsonObject checkVersion(Call call) {
        String[] latest = s(version, "latest").split("\\.");
        String[] mine = {call.str("majorVersion"), call.str("subVersion"), call.str("minVersion")};
        int cmp = 0;
        for (int i = 0; i < 3 && cmp == 0; i++) {
            cmp = Integer.compare(i < latest.length ? Integer.parseInt(latest[i]) : 0, Integer.parseInt(mine[i]));
        }
        JsonObject r = ok();
        r.addProperty("status", cmp <= 0 ? "0" : version.get("force").getAsBoolean() ? "2" : "1");
        r.addProperty("productId", call.str("productId"));
        r.addProperty("type", call.str("type"));
        r.addProperty("clientOS", call.str("clientOS"));
        if (cmp > 0) {
            r.addProperty("majorVersion", latest[0]);
            r.addProperty("subVersion", latest.length > 1 ? latest[1] : "0");
            r.addProperty("minVersion", latest.length > 2 ? latest[2] : "0");
            r.addProperty("md5", s(version, "md5"));
            r.addProperty("downloadPath", s(version, "downloadPath"));
            r.addProperty("versionInfo", s(version, "versionInfo"));
        }
        return r;
    }

    /** 40010011 LoginAction: merchant (loginKey + pass) or cashier (with casherIdNo). */
    JsonObject login(Call call) {
        JsonObject m = findMerchant(call.str("loginKey"));
        if (m == null) {
            return fail("1001", "用户不存在");
        }
        JsonObject user = m;
        JsonObject casher = null;
        if (call.req.has("casherIdNo")) {
            casher = findCasher(m, call.str("casherIdNo"));
            if (casher == null) {
                return fail("1003", "收银员不存在");
            }
            if (!"1".equals(s(casher, "casherState"))) {
                return fail("1004", "收银员已停用");
            }
            user = casher;
        }
        if (!s(user, "password").equals(decryptPassword(call.str("pass")))) {
            return fail("1002", "密码错误");
        }
        return loggedIn(call, m, casher);
    }

    /** 40010041 AutoLoginAction: loginKey + the serial of the last login (and casherIdNo for a cashier). */
    JsonObject autoLogin(Call call) {
        JsonObject m = findMerchant(call.str("loginKey"));
        if (m == null) {
            return fail("1001", "用户不存在");
        }
        JsonObject user = m;
        JsonObject casher = null;
        if (call.req.has("casherIdNo")) {
            casher = findCasher(m, call.str("casherIdNo"));
            if (casher == null) {
                return fail("1003", "收银员不存在");
            }
            if (!"1".equals(s(casher, "casherState"))) {
                return fail("1004", "收银员已停用");
            }
            user = casher;
        }
        if (call.str("serial").isEmpty() || !call.str("serial").equals(s(user, "serial"))) {
            return fail("1005", "登录已失效，请重新登录");
        }
        return loggedIn(call, m, casher);
    }

    /** 81010004 / 71000510 GetMerchantInfoAction: the logged-in merchant's data. */
    JsonObject merchantInfo(Call call) throws HeaderError {
        Session s = needSession(call);
        JsonObject r = ok();
        for (Map.Entry<String, JsonElement> e : s.merchant.getAsJsonObject("info").entrySet()) {
            r.add(e.getKey(), e.getValue().deepCopy());
        }
        r.addProperty("customerId", s(s.merchant.getAsJsonObject("usrInfo"), "usrsysid"));
        return r;
    }
}
