// Part of the front-server stand-in: calls of the dynamic-business pages (general call, sign verify, third-party order, remote history).
package standin.front;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The general call (CommunicationHttpAction, fc 81010001/2/3 by the page's call type, the page's fields sent at the top
 * level) and TransmissionAction (81010004, the page's request as the body) need nothing here: the server runs the
 * function their msgType names. 81010004/71000442 (SignVerifyAction): signModel
 * "Decrypt" checks sign against signValue, "Encrypt" answers the sign of signValue; a sign is the uppercase hex
 * SHA-256 of signValue followed by the third-party merchant's key (dynamic-seed.json). 81010003/61000540
 * (ThirdPartyBookOrderAction): a new order for a known third-party merchant/terminal, once per merOrderId. The seed's
 * merchants include the app's own (its pages, e.g. the coupons center, are signed the same way).
 * 20030001 (RemoteHistoryDataAction): the user's stored records by dataType; operType 1 adds (blank dataNo) or
 * replaces, 2 deletes dataNo, 3 lists.
 */
class DynamicHandlers {
    private static final AtomicInteger SEQ = new AtomicInteger();

    private final FrontServer server;
    private final Map<String, JsonObject> merchants = new HashMap<>();
    private final Set<String> merOrderIds = new HashSet<>();
    /** user (login key) + "/" + dataType -> records {dataNo, dataDetail} */
    private final Map<String, List<JsonObject>> history = new HashMap<>();

    private DynamicHandlers(FrontServer server) throws Exception {
        this.server = server;
        JsonObject seed = JsonParser.parseString(FrontServer.read("dynamic-seed.json")).getAsJsonObject();
        for (JsonElement m : seed.getAsJsonArray("thirdPartyMerchants")) {
            merchants.put(FrontServer.s(m.getAsJsonObject(), "billsMID"), m.getAsJsonObject());
        }
    }

    static void register(FrontServer s) throws Exception {
        DynamicHandlers h = new DynamicHandlers(s);
        s.handlers.put("81010004/71000442", h::signVerify);
        s.handlers.put("81010003/61000540", h::bookOrder);
        s.handlers.put("20030001", h::history);
    }

    static String sign(String value, String key) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest((value + key).getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    private JsonObject signVerify(FrontServer.Call call) throws Exception {
        FrontServer.needSession(call);
        JsonObject m = merchants.get(call.str("billsMID"));
        if (m == null || !FrontServer.s(m, "billsTID").equals(call.str("billsTID"))) {
            return FrontServer.fail("3001", "商户号或终端号不存在");
        }
        String sign = sign(call.str("signValue"), FrontServer.s(m, "key"));
        if ("Encrypt".equals(call.str("signModel"))) {
            JsonObject r = FrontServer.ok();
            r.addProperty("sign", sign);
            return r;
        }
        if (!"Decrypt".equals(call.str("signModel"))) {
            return FrontServer.fail("3002", "未知的签名方式");
        }
        return sign.equalsIgnoreCase(call.str("sign")) ? FrontServer.ok() : FrontServer.fail("3003", "签名验证失败");
    }

    private JsonObject bookOrder(FrontServer.Call call) throws Exception {
        FrontServer.Session s = FrontServer.needSession(call);
        JsonObject m = merchants.get(call.str("billsMID"));
        String amount = call.str("amount");
        if (m == null || !FrontServer.s(m, "billsTID").equals(call.str("billsTID"))) {
            return FrontServer.fail("3001", "商户号或终端号不存在");
        }
        if (!amount.matches("[0-9]{1,12}") || Long.parseLong(amount) == 0) {
            return FrontServer.fail("2002", "金额无效");
        }
        synchronized (merOrderIds) {
            if (call.str("merOrderId").isEmpty() || !merOrderIds.add(call.str("billsMID") + "/" + call.str("merOrderId"))) {
                return FrontServer.fail("3004", "商户订单号为空或重复");
            }
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        JsonObject o = new JsonObject();
        o.addProperty("orderId", time.replaceAll("[^0-9]", "") + String.format("%04d", 5000 + SEQ.incrementAndGet() % 5000));
        o.addProperty("orderTime", time);
        o.addProperty("merchantId", call.str("billsMID"));
        o.addProperty("termId", call.str("billsTID"));
        o.addProperty("employee", s.casher == null ? "" : FrontServer.s(s.casher, "casherIdNo"));
        o.addProperty("operType", "1");
        o.addProperty("productName", FrontServer.s(m, "name"));
        o.addProperty("orderState", "0");
        o.addProperty("amount", amount);
        o.addProperty("totalAmount", amount);
        o.addProperty("fee", "0");
        o.addProperty("comments", call.str("merOrderDesc"));
        server.transactions.add(o);
        JsonObject r = FrontServer.ok();
        r.addProperty("orderId", FrontServer.s(o, "orderId"));
        r.addProperty("orderTime", time.replaceAll("[^0-9]", ""));
        return r;
    }

    private JsonObject history(FrontServer.Call call) throws Exception {
        FrontServer.Session s = FrontServer.needSession(call);
        String dataType = call.str("dataType");
        if (dataType.isEmpty()) {
            return answer(FrontServer.fail("4001", "数据类型不能为空"));
        }
        String dataNo = call.str("dataNo");
        synchronized (history) {
            List<JsonObject> list = history.computeIfAbsent(FrontServer.s(s.merchant, "loginKey") + "/" + dataType,
                    k -> new ArrayList<>());
            JsonObject found = null;
            for (JsonObject r : list) {
                if (FrontServer.s(r, "dataNo").equals(dataNo)) {
                    found = r;
                }
            }
            switch (call.str("operType")) {
            case "1": {
                if (!dataNo.isEmpty() && found == null) {
                    return answer(FrontServer.fail("4002", "数据不存在"));
                }
                if (found == null) {
                    found = new JsonObject();
                    found.addProperty("dataNo", String.valueOf(System.currentTimeMillis()) + SEQ.incrementAndGet());
                    list.add(found);
                }
                found.addProperty("dataDetail", call.str("dataDetail"));
                JsonObject r = answer(FrontServer.ok());
                r.add("dataNo", found.get("dataNo"));
                r.add("dataDetail", found.get("dataDetail"));
                return r;
            }
            case "2":
                if (found == null) {
                    return answer(FrontServer.fail("4002", "数据不存在"));
                }
                list.remove(found);
                return answer(FrontServer.ok());
            case "3": {
                JsonObject r = answer(FrontServer.ok());
                JsonArray a = new JsonArray();
                for (JsonObject o : list) {
                    a.add(o.deepCopy());
                }
                r.add("dataList", a);
                return r;
            }
            default:
                return answer(FrontServer.fail("4003", "未知的操作类型"));
            }
        }
    }

    /** The history answers repeat the result as errorCode/errorInfo. */
    private static JsonObject answer(JsonObject r) {
        r.addProperty("errorCode", FrontServer.s(r, "errCode"));
        r.addProperty("errorInfo", FrontServer.s(r, "errInfo"));
        return r;
    }
}
