// Part of the front-server stand-in: merchant onboarding (MCC, districts, banks, branches, three-factor check, merchant open).
package standin.front;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashSet;
import java.util.Set;

/**
 * Lists come from onboarding-seed.json. The three-factor check passes when the seed's identity registry holds the
 * name, ID number and bank account together. A submitted application (MerchantOpenAction requestType "0") puts the
 * merchant in audit: merchantState "1", merAuditStatus "1", which the merchant info (71000510) then answers.
 * The bank card query (71000018) is the convenience handlers'.
 */
public class OnboardingHandlers {
    private static final String[] ID_PHOTOS = {"161", "162", "163", "1"};

    private final FrontServer server;
    private final JsonObject seed;

    private OnboardingHandlers(FrontServer s) throws Exception {
        server = s;
        seed = JsonParser.parseString(FrontServer.read("onboarding-seed.json")).getAsJsonObject();
    }

    static void register(final FrontServer s) throws Exception {
        final OnboardingHandlers o = new OnboardingHandlers(s);
        for (JsonElement m : o.seed.getAsJsonArray("merchants")) {
            s.merchants.add(m.getAsJsonObject().deepCopy());
        }
        s.handlers.put("81010004/71000514", o::mcc);
        s.handlers.put("81010004/71000516", o::districts);
        s.handlers.put("81010004/71000517", o::branchOrganization);
        s.handlers.put("81010004/71000518", o::branches);
        s.handlers.put("81010004/71000519", o::banks);
        s.handlers.put("81010004/71000527", o::checkMessage);
        // requestType "1" (limit increase) belongs to the account handlers when they answer it
        final FrontServer.Handler other = s.handlers.get("81010004/71000520");
        s.handlers.put("81010004/71000520", call -> "0".equals(call.str("requestType")) || other == null ? o.merchantOpen(call) : other.handle(call));
    }

    private static String s(JsonElement o, String name) {
        return FrontServer.s(o.getAsJsonObject(), name);
    }

    private JsonArray list(String name) {
        return seed.getAsJsonArray(name);
    }

    /** 71000514 MCCAction: the business categories. */
    JsonObject mcc(FrontServer.Call call) throws FrontServer.HeaderError {
        FrontServer.needSession(call);
        JsonObject r = FrontServer.ok();
        r.addProperty("mccCount", String.valueOf(list("mcc").size()));
        r.add("mccList", list("mcc").deepCopy());
        return r;
    }

    /** 71000516 LocationInquiryAction: level 1 the provinces, level 2 the cities of districtId. */
    JsonObject districts(FrontServer.Call call) throws FrontServer.HeaderError {
        FrontServer.needSession(call);
        String parent = "1".equals(call.str("districtLevel")) ? "" : call.str("districtId");
        if (!"1".equals(call.str("districtLevel")) && parent.isEmpty()) {
            return FrontServer.fail("5001", "请先选择上级地区");
        }
        JsonArray out = new JsonArray();
        for (JsonElement d : list("districts")) {
            if (parent.equals(s(d, "parentId"))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", s(d, "id"));
                o.addProperty("code", s(d, "code"));
                o.addProperty("name", s(d, "name"));
                out.add(o);
            }
        }
        if (out.size() == 0) {
            return FrontServer.fail("5002", "该地区暂未开通服务");
        }
        JsonObject r = FrontServer.ok();
        r.add("districtList", out);
        return r;
    }

    private JsonObject city(String provinceName, String cityName) {
        for (JsonElement p : list("districts")) {
            if (s(p, "parentId").isEmpty() && s(p, "name").equals(provinceName)) {
                for (JsonElement c : list("districts")) {
                    if (s(c, "parentId").equals(s(p, "id")) && s(c, "name").equals(cityName)) {
                        return c.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    /** 71000517 BranchInquiryAction: the organisation serving the province and city (by name). */
    JsonObject branchOrganization(FrontServer.Call call) throws FrontServer.HeaderError {
        FrontServer.needSession(call);
        JsonObject c = city(call.str("province"), call.str("city"));
        if (c == null || s(c, "organizeCode").isEmpty()) {
            return FrontServer.fail("5003", "所选城市暂未开通收款业务");
        }
        JsonObject r = FrontServer.ok();
        r.addProperty("organizeCode", s(c, "organizeCode"));
        r.addProperty("organizeName", s(c, "organizeName"));
        return r;
    }

    private static JsonObject bank(JsonElement b) {
        JsonObject o = new JsonObject();
        o.addProperty("bankCode", s(b, "bankCode"));
        o.addProperty("bankName", s(b, "bankName"));
        return o;
    }

    /** 71000519 BankListAction: all banks, and the hot ones again. */
    JsonObject banks(FrontServer.Call call) throws FrontServer.HeaderError {
        FrontServer.needSession(call);
        JsonArray all = new JsonArray();
        JsonArray hot = new JsonArray();
        for (JsonElement b : list("banks")) {
            all.add(bank(b));
            if (b.getAsJsonObject().get("hot").getAsBoolean()) {
                hot.add(bank(b));
            }
        }
        JsonObject r = FrontServer.ok();
        r.add("hotbankList", hot);
        r.add("bankList", all);
        r.addProperty("bankCount", String.valueOf(all.size()));
        return r;
    }

    /** 71000518 AuditBankAction: the bank's branches whose name holds the keyword (2 characters at least). */
    JsonObject branches(FrontServer.Call call) throws FrontServer.HeaderError {
        FrontServer.needSession(call);
        String key = call.str("branchNameKeyWord").trim();
        if (key.length() < 2) {
            return FrontServer.fail("5004", "关键字太短");
        }
        JsonArray out = new JsonArray();
        for (JsonElement b : list("branches")) {
            if (s(b, "bankCode").equals(call.str("bankCode")) && s(b, "branchName").contains(key)) {
                JsonObject o = new JsonObject();
                for (String k : new String[]{"branchName", "branchCode", "clearingBankCode"}) {
                    o.addProperty(k, s(b, k));
                }
                out.add(o);
            }
        }
        if (out.size() == 0) {
            return FrontServer.fail("5005", "没有找到相关支行");
        }
        JsonObject r = FrontServer.ok();
        r.add("branchList", out);
        r.addProperty("branchCount", String.valueOf(out.size()));
        return r;
    }

    /** Null when the application data may be submitted, else the refusal. */
    private JsonObject refusal(FrontServer.Call call) throws FrontServer.HeaderError {
        JsonObject info = FrontServer.needSession(call).merchant.getAsJsonObject("info");
        if (!s(info, "merchantId").isEmpty()) {
            return FrontServer.fail("5010", "商户已开通");
        }
        if ("1".equals(s(info, "merAuditStatus"))) {
            return FrontServer.fail("5011", "您的开户申请正在审核中");
        }
        for (String k : new String[]{"merchantName", "idName", "idNo", "contactTel", "province", "city", "address",
                "accountNo", "accountName", "bankNo", "mcc", "branchId"}) {
            if (call.str(k).trim().isEmpty()) {
                return FrontServer.fail("5012", "开户资料不完整: " + k);
            }
        }
        boolean mccKnown = false;
        for (JsonElement m : list("mcc")) {
            mccKnown |= s(m, "mcc").equals(call.str("mcc"));
        }
        if (!mccKnown) {
            return FrontServer.fail("5013", "主营业务不存在");
        }
        for (JsonElement id : list("identities")) {
            if (s(id, "name").equals(call.str("idName")) && s(id, "idNo").equals(call.str("idNo"))
                    && s(id, "accountNo").equals(call.str("accountNo"))) {
                return null;
            }
        }
        return FrontServer.fail("5014", "三要素校验失败：姓名、身份证号与银行账户不一致");
    }

    /** 71000527 MerchantOpenMsgCheckAction: the application data and the three-factor check. */
    JsonObject checkMessage(FrontServer.Call call) throws FrontServer.HeaderError {
        JsonObject refused = refusal(call);
        return refused != null ? refused : FrontServer.ok();
    }

    /** 71000520 MerchantOpenAction requestType "0": the application with its photos; the merchant goes into audit. */
    JsonObject merchantOpen(FrontServer.Call call) throws FrontServer.HeaderError {
        if (!"0".equals(call.str("requestType"))) {
            return FrontServer.fail("5015", "不支持的申请类型");
        }
        JsonObject refused = refusal(call);
        if (refused != null) {
            return refused;
        }
        if (!"1".equals(call.str("agreed"))) {
            return FrontServer.fail("5016", "请先同意商户协议");
        }
        Set<String> docs = new HashSet<>();
        JsonElement images = call.req.get("imageInfoList");
        if (images != null && images.isJsonArray()) {
            for (JsonElement i : images.getAsJsonArray()) {
                if (!s(i, "filePath").isEmpty()) {
                    docs.add(s(i, "documentType"));
                }
            }
        }
        for (String d : ID_PHOTOS) {
            if (!docs.contains(d)) {
                return FrontServer.fail("5017", "证件照片不完整");
            }
        }
        JsonObject merchant = call.session.merchant;
        JsonObject info = merchant.getAsJsonObject("info");
        String protocolId = "P" + server.newId(16);
        info.addProperty("merchantName", call.str("merchantName"));
        info.addProperty("merchantState", "1");
        info.addProperty("merAuditStatus", "1");
        info.addProperty("merAuditResult", "");
        info.addProperty("protocolId", protocolId);
        merchant.add("application", call.req.deepCopy());
        JsonObject r = FrontServer.ok();
        r.addProperty("protocolId", protocolId);
        return r;
    }
}
