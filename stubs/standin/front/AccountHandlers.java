// Part of the front-server stand-in: the account actions (register, passwords, token login, cashiers, QR code, profile, limit increase).
package standin.front;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SMS codes: one 6-digit code per purpose and phone, valid for front.sms.ttl seconds (default 300) and used once;
 * {@link #smsInbox} is what the phone received. A token (GetTokenAction) logs its user in once (LoginFromTokenAction).
 * A cashier list hands out a digest of the password; an edit that sends that digest back keeps the password.
 */
public class AccountHandlers {
    private final FrontServer server;
    private final JsonObject seed;
    private final SecureRandom random = new SecureRandom();
    /** "purpose/phone" -> {code, issue time}. */
    private final Map<String, String[]> smsCodes = new HashMap<>();
    private final Map<String, JsonObject> tokens = new HashMap<>();
    /** Feedback received (MyAdviceAction). */
    final List<JsonObject> advices = new ArrayList<>();

    private static final Map<FrontServer, AccountHandlers> ALL = new HashMap<>();

    private AccountHandlers(FrontServer s) throws Exception {
        server = s;
        seed = JsonParser.parseString(FrontServer.read("account-seed.json")).getAsJsonObject();
        for (JsonElement m : seed.getAsJsonArray("merchants")) {
            s.merchants.add(m.getAsJsonObject());
        }
    }

    static void register(final FrontServer s) throws Exception {
        final AccountHandlers a = new AccountHandlers(s);
        synchronized (ALL) {
            ALL.put(s, a);
        }
        final FrontServer.Handler passwordLogin = s.handlers.get("40010011");
        s.handlers.put("40010011", call -> call.req.has("token") ? a.tokenLogin(call) : passwordLogin.handle(call));
        s.handlers.put("20010001", call -> a.sendSms(call, "register", false));
        s.handlers.put("20010011", call -> a.sendSms(call, "forgot", true));
        s.handlers.put("40010101", a::register);
        s.handlers.put("40010301", a::secretQuestion);
        s.handlers.put("40010211", a::forgotPassword);
        s.handlers.put("40010201", a::modifyPassword);
        s.handlers.put("40010021", a::getToken);
        s.handlers.put("81010004/79906531", a::cashierPassword);
        s.handlers.put("81010004/79902531", a::cashiers);
        s.handlers.put("81010004/79904531", a::cashierSerial);
        s.handlers.put("81010004/79903531", a::manageCashier);
        s.handlers.put("81010004/71000552", a::headPortrait);
        s.handlers.put("81010004/71000034", a::advice);
        final FrontServer.Handler otherQr = s.handlers.get("81010002/11000672");
        s.handlers.put("81010002/11000672", call -> "2".equals(call.str("queryType")) || otherQr == null ? a.myQrCode(call) : otherQr.handle(call));
        // MerchantOpenAction: requestType "0" (the application) stays the onboarding handlers'; "1" is the limit increase
        final FrontServer.Handler otherOpen = s.handlers.get("81010004/71000520");
        s.handlers.put("81010004/71000520", call -> "0".equals(call.str("requestType")) && otherOpen != null ? otherOpen.handle(call) : a.limitIncrease(call));
    }

    private static AccountHandlers of(FrontServer s) {
        synchronized (ALL) {
            return ALL.get(s);
        }
    }

    /** The last SMS code the stand-in sent to this phone (what the phone shows), or null. */
    public static String smsInbox(FrontServer s, String phone) {
        synchronized (s) {
            String[] last = null;
            for (Map.Entry<String, String[]> e : of(s).smsCodes.entrySet()) {
                if (e.getKey().endsWith("/" + phone) && (last == null || Long.parseLong(e.getValue()[1]) > Long.parseLong(last[1]))) {
                    last = e.getValue();
                }
            }
            return last == null ? null : last[0];
        }
    }

    /** Ends every open session, as the server does after the idle time-out. */
    public static void expireSessions(FrontServer s) {
        synchronized (s) {
            s.sessions.clear();
        }
    }

    /** The version the server offers (e.g. "9.9.9"), forced or not, and its download URL. */
    public static void offerVersion(FrontServer s, String latest, boolean force, String downloadPath) {
        synchronized (s) {
            s.version.addProperty("latest", latest);
            s.version.addProperty("force", force);
            s.version.addProperty("downloadPath", downloadPath);
            s.version.addProperty("versionInfo", "新版本 " + latest);
        }
    }

    /** Another app's hand-over: the token that app got for this user (as GetTokenAction hands out). */
    public static String tokenFor(FrontServer s, String loginKey) {
        synchronized (s) {
            AccountHandlers a = of(s);
            return a.newToken(s.findMerchant(loginKey));
        }
    }

    // ------------------------------------------------------------ helpers

    private static String sha256(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Null when the code is right and fresh (it is then used up), else the error answer. */
    private JsonObject checkSms(String purpose, String phone, String code) {
        String[] issued = smsCodes.get(purpose + "/" + phone);
        if (issued == null || !issued[0].equals(code)) {
            return FrontServer.fail("2002", "短信验证码错误");
        }
        if (System.currentTimeMillis() - Long.parseLong(issued[1]) > Long.getLong("front.sms.ttl", 300) * 1000) {
            smsCodes.remove(purpose + "/" + phone);
            return FrontServer.fail("2003", "短信验证码已过期");
        }
        smsCodes.remove(purpose + "/" + phone);
        return null;
    }

    private String newToken(JsonObject merchant) {
        String token = server.newId(32);
        tokens.put(token, merchant);
        return token;
    }

    private static JsonObject usrInfo(JsonObject merchant) {
        return merchant.getAsJsonObject("usrInfo");
    }

    // ------------------------------------------------------------ handlers

    /** 20010001 / 20010011: sends a code to mobileNo (register: the phone must be new; forgot: it must be known). */
    JsonObject sendSms(FrontServer.Call call, String purpose, boolean mustExist) {
        String phone = call.str("mobileNo");
        if (!phone.matches("1\\d{10}")) {
            return FrontServer.fail("2001", "手机号格式错误");
        }
        boolean exists = server.findMerchant(phone) != null;
        if (exists != mustExist) {
            return exists ? FrontServer.fail("2004", "该手机号已注册") : FrontServer.fail("1001", "用户不存在");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(purpose + "/" + phone, new String[]{code, String.valueOf(System.currentTimeMillis())});
        return FrontServer.ok();
    }

    /** 40010101 RegisterAction: a new merchant without a shop yet, who can log in at once. */
    JsonObject register(FrontServer.Call call) {
        String phone = call.str("mobile");
        if (server.findMerchant(phone) != null) {
            return FrontServer.fail("2004", "该手机号已注册");
        }
        JsonObject bad = checkSms("register", phone, call.str("vCode"));
        if (bad != null) {
            return bad;
        }
        String pass = server.decryptPassword(call.str("pass"));
        if (pass == null || pass.length() < 8) {
            return FrontServer.fail("2005", "密码不符合要求");
        }
        JsonObject m = seed.getAsJsonObject("newMerchant").deepCopy();
        m.addProperty("loginKey", phone);
        m.addProperty("password", pass);
        JsonObject u = usrInfo(m);
        long id = 0;
        for (JsonObject other : server.merchants) {
            id = Math.max(id, Long.parseLong(FrontServer.s(usrInfo(other), "usrsysid")));
        }
        u.addProperty("usrsysid", String.valueOf(id + 1));
        u.addProperty("loginName", phone);
        u.addProperty("mobile", phone);
        u.addProperty("name", phone);
        JsonObject q = new JsonObject();
        for (int i = 1; i <= 3; i++) {
            q.addProperty("question" + i, call.str("question" + i));
            q.addProperty("answer" + i, call.str("answer" + i));
        }
        m.add("questions", q);
        server.merchants.add(m);
        return FrontServer.ok();
    }

    /** 40010301 QuerySecretQuestionAction: the user's id and the questions set at registration. */
    JsonObject secretQuestion(FrontServer.Call call) {
        JsonObject m = server.findMerchant(call.str("mobile"));
        if (m == null) {
            return FrontServer.fail("1001", "用户不存在");
        }
        JsonObject r = FrontServer.ok();
        r.addProperty("usrsysid", FrontServer.s(usrInfo(m), "usrsysid"));
        JsonObject q = m.getAsJsonObject("questions");
        for (int i = 1; q != null && i <= 3; i++) {
            r.addProperty("question" + i, FrontServer.s(q, "question" + i));
        }
        return r;
    }

    /** 40010211 ForgotPasswordAction: SMS code (and answer 1 when a question is set) -> new password. */
    JsonObject forgotPassword(FrontServer.Call call) {
        JsonObject m = server.findMerchant(call.str("mobile"));
        if (m == null || !call.str("unipayId").equals(FrontServer.s(usrInfo(m), "usrsysid"))) {
            return FrontServer.fail("1001", "用户不存在");
        }
        JsonObject q = m.getAsJsonObject("questions");
        if (q != null && !FrontServer.s(q, "question1").isEmpty() && !FrontServer.s(q, "answer1").equals(call.str("answer1"))) {
            return FrontServer.fail("2006", "密保答案错误");
        }
        JsonObject bad = checkSms("forgot", call.str("mobile"), call.str("vCode"));
        if (bad != null) {
            return bad;
        }
        String pass = server.decryptPassword(call.str("newPass"));
        if (pass == null || pass.length() < 8) {
            return FrontServer.fail("2005", "密码不符合要求");
        }
        m.addProperty("password", pass);
        m.addProperty("serial", "");
        return FrontServer.ok();
    }

    /** 40010201 ModifyPasswordAction: the logged-in merchant's old password -> new one. */
    JsonObject modifyPassword(FrontServer.Call call) throws FrontServer.HeaderError {
        JsonObject m = FrontServer.needSession(call).merchant;
        if (!FrontServer.s(m, "password").equals(server.decryptPassword(call.str("oldPass")))) {
            return FrontServer.fail("2007", "原密码错误");
        }
        String pass = server.decryptPassword(call.str("newPass"));
        if (pass == null || pass.length() < 8) {
            return FrontServer.fail("2005", "密码不符合要求");
        }
        m.addProperty("password", pass);
        m.addProperty("serial", "");
        usrInfo(m).addProperty("strongPwdFlag", "1");
        return FrontServer.ok();
    }

    /** 81010004 / 79906531 CashierModifyPwdAction: a cashier's old password -> new one. */
    JsonObject cashierPassword(FrontServer.Call call) throws FrontServer.HeaderError {
        JsonObject c = FrontServer.findCasher(FrontServer.needSession(call).merchant, call.str("casherIdNo"));
        if (c == null) {
            return FrontServer.fail("1003", "收银员不存在");
        }
        if (!FrontServer.s(c, "password").equals(server.decryptPassword(call.str("oldPassword")))) {
            return FrontServer.fail("2007", "原密码错误");
        }
        String pass = server.decryptPassword(call.str("newPassword"));
        if (pass == null || pass.length() < 8) {
            return FrontServer.fail("2005", "密码不符合要求");
        }
        c.addProperty("password", pass);
        c.addProperty("serial", "");
        c.addProperty("strongPwdFlag", "1");
        return FrontServer.ok();
    }

    /** 40010021 GetTokenAction: a one-time token for the logged-in user. */
    JsonObject getToken(FrontServer.Call call) throws FrontServer.HeaderError {
        JsonObject r = FrontServer.ok();
        r.addProperty("token", newToken(FrontServer.needSession(call).merchant));
        return r;
    }

    /** 40010011 with token (LoginFromTokenAction): answers respCode/respMsg. */
    JsonObject tokenLogin(FrontServer.Call call) {
        JsonObject m = tokens.remove(call.str("token"));
        JsonObject r = new JsonObject();
        if (m == null) {
            r.addProperty("respCode", "1006");
            r.addProperty("respMsg", "令牌无效");
            return r;
        }
        r = server.loggedIn(call, m, null);
        r.addProperty("respCode", "0000");
        r.addProperty("respMsg", "成功");
        return r;
    }

    /** 81010004 / 79902531 ActionGetCashiers: one page of the merchant's cashiers. */
    JsonObject cashiers(FrontServer.Call call) throws FrontServer.HeaderError {
        JsonArray all = FrontServer.needSession(call).merchant.getAsJsonArray("cashiers");
        int page = Math.max(1, Integer.parseInt(call.str("pageIndex")));
        int size = Math.max(1, Integer.parseInt(call.str("pageSize")));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            JsonObject c = all.get(i).getAsJsonObject();
            JsonObject o = new JsonObject();
            for (String k : new String[]{"casherIdNo", "casherName", "casherState", "strongPwdFlag"}) {
                o.addProperty(k, FrontServer.s(c, k));
            }
            o.addProperty("password", sha256(FrontServer.s(c, "password")));
            list.add(o);
        }
        JsonObject r = FrontServer.ok();
        r.add("casherList", list);
        r.addProperty("pageNo", String.valueOf(page));
        r.addProperty("totalAcount", all.size());
        return r;
    }

    /** 81010004 / 79904531 ActionGetCasherSerialNum: the next free cashier number. */
    JsonObject cashierSerial(FrontServer.Call call) throws FrontServer.HeaderError {
        int max = 0;
        for (JsonElement c : FrontServer.needSession(call).merchant.getAsJsonArray("cashiers")) {
            max = Math.max(max, Integer.parseInt(FrontServer.s(c.getAsJsonObject(), "casherIdNo")));
        }
        JsonObject r = FrontServer.ok();
        r.addProperty("casherIdNo", String.format("%03d", max + 1));
        return r;
    }

    /** 81010004 / 79903531 ActionManageCasher: operType 1 add, 3 edit (name, state "1" in use / "0" frozen, password). */
    JsonObject manageCashier(FrontServer.Call call) throws FrontServer.HeaderError {
        JsonObject m = FrontServer.needSession(call).merchant;
        String id = call.str("casherIdNo");
        JsonObject c = FrontServer.findCasher(m, id);
        if (call.str("casherName").isEmpty()) {
            return FrontServer.fail("2008", "收银员姓名不能为空");
        }
        if ("1".equals(call.str("operType"))) {
            if (c != null || !id.matches("\\d+")) {
                return FrontServer.fail("2009", "收银员编号已存在");
            }
            String pass = server.decryptPassword(call.str("passWord"));
            if (pass == null || pass.length() < 8) {
                return FrontServer.fail("2005", "密码不符合要求");
            }
            c = new JsonObject();
            c.addProperty("casherIdNo", id);
            c.addProperty("casherState", "1");
            c.addProperty("strongPwdFlag", "1");
            c.addProperty("serial", "");
            c.addProperty("password", pass);
            m.getAsJsonArray("cashiers").add(c);
        } else if ("3".equals(call.str("operType"))) {
            if (c == null) {
                return FrontServer.fail("1003", "收银员不存在");
            }
            if (!call.str("passWord").equals(sha256(FrontServer.s(c, "password")))) {
                String pass = server.decryptPassword(call.str("passWord"));
                if (pass == null || pass.length() < 8) {
                    return FrontServer.fail("2005", "密码不符合要求");
                }
                c.addProperty("password", pass);
                c.addProperty("serial", "");
            }
            String state = call.str("casherState");
            if (!state.equals("0") && !state.equals("1")) {
                return FrontServer.fail("2010", "收银员状态错误");
            }
            c.addProperty("casherState", state);
            if ("0".equals(state)) {
                c.addProperty("serial", "");
            }
        } else {
            return FrontServer.fail("2011", "不支持的操作类型");
        }
        c.addProperty("casherName", call.str("casherName"));
        return FrontServer.ok();
    }

    /** 81010004 / 71000552 HeadPortraitAction: the uploaded image's URL becomes the merchant's logo. */
    JsonObject headPortrait(FrontServer.Call call) throws FrontServer.HeaderError {
        String logo = call.str("logo");
        if (logo.isEmpty()) {
            return FrontServer.fail("2012", "头像地址为空");
        }
        FrontServer.needSession(call).merchant.getAsJsonObject("info").addProperty("logo", logo);
        return FrontServer.ok();
    }

    /** 81010004 / 71000034 MyAdviceAction: stores the feedback (text, photos' URLs or both). */
    JsonObject advice(FrontServer.Call call) throws FrontServer.HeaderError {
        FrontServer.needSession(call);
        if (call.str("content").trim().isEmpty() && call.str("pics").isEmpty()) {
            return FrontServer.fail("2013", "反馈内容为空");
        }
        advices.add(call.req.deepCopy());
        return FrontServer.ok();
    }

    /** 81010002 / 11000672 GetQRCodeAction queryType 2: the merchant's fixed collection code. */
    JsonObject myQrCode(FrontServer.Call call) throws FrontServer.HeaderError {
        JsonObject info = FrontServer.needSession(call).merchant.getAsJsonObject("info");
        String mid = FrontServer.s(info, "merchantId");
        if (mid.isEmpty()) {
            return FrontServer.fail("2014", "商户未开通");
        }
        JsonObject r = FrontServer.ok();
        r.addProperty("billNo", "");
        r.addProperty("billQRCode", FrontServer.s(seed, "qrBase") + mid + "/" + FrontServer.s(info, "termId"));
        r.addProperty("billDate", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
        return r;
    }

    /**
     * 81010004 / 71000520 MerchantOpenAction requestType "1": a limit increase with the business licence photo, for a
     * merchant in use whose audit left the limits as they were ("3") or refused a raise ("4"); it goes into audit ("1").
     */
    JsonObject limitIncrease(FrontServer.Call call) throws FrontServer.HeaderError {
        JsonObject info = FrontServer.needSession(call).merchant.getAsJsonObject("info");
        if (!"1".equals(call.str("requestType"))) {
            return FrontServer.fail("5015", "不支持的申请类型");
        }
        if (FrontServer.s(info, "merchantId").isEmpty() || !call.str("protocolId").equals(FrontServer.s(info, "protocolId"))) {
            return FrontServer.fail("2015", "商户协议不存在");
        }
        String audit = FrontServer.s(info, "merAuditStatus");
        if (!"1".equals(FrontServer.s(info, "merchantState")) || !("3".equals(audit) || "4".equals(audit))) {
            return FrontServer.fail("2016", "当前状态不能申请提额");
        }
        boolean licence = false;
        JsonElement images = call.req.get("imageInfoList");
        if (images != null && images.isJsonArray()) {
            for (JsonElement i : images.getAsJsonArray()) {
                licence |= "1".equals(FrontServer.s(i.getAsJsonObject(), "documentType"))
                        && !FrontServer.s(i.getAsJsonObject(), "filePath").isEmpty();
            }
        }
        if (!licence) {
            return FrontServer.fail("2017", "请上传营业执照照片");
        }
        info.addProperty("merAuditStatus", "1");
        info.addProperty("merAuditResult", "");
        return FrontServer.ok();
    }
}
