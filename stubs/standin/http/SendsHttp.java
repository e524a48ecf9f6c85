// Part of the HTTP stand-in: the logistics module's FrontService (the app's mysends.front.url) and the carriers' logos.
package standin.http;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * POST /front_xgb/FrontService takes the form fields request_time, device_type, shop_name, trans_type, data (a JSON
 * object) and mac = MD5(request_time + device_type + trans_type + data + shop_name + key) in lowercase hex, key being
 * the seed's macKey; a wrong MAC is refused (A0). Each trans_type is answered from the state built from sends-seed.json:
 * shipments (PGB6 list, PGB2 order, PGB3 cancel, PGB5 tracking latest step first, PZX1/PZX2 payment), addresses (PTX4 list, PTX5
 * default, PTX1 add, PTX3 edit, PTX2 delete), carriers with prices (PGB1), coupons (PGB8), sales-slip deliveries
 * (PS01), the prompts and the delivery right (PS02) and telemetry (PGB7). Answers are {response_code ("00" = done),
 * response_msg, data}; a missing field is refused (01) naming it. GET /front_xgb/logo/ID.png is a carrier's logo.
 */
public class SendsHttp {

    private static volatile SendsHttp current;

    private final JsonObject seed;
    private final String base;
    private final String key;
    private final List<JsonObject> shipments = new ArrayList<JsonObject>(); // newest first
    private final Map<String, JsonArray> tracking = new HashMap<String, JsonArray>(); // by waybill
    private final List<JsonObject> addresses = new ArrayList<JsonObject>();
    private final List<JsonObject> deliveries = new ArrayList<JsonObject>();
    private final List<JsonObject> reports = new ArrayList<JsonObject>();
    private int seq = 1000;

    static void register(HttpStandIn s) throws IOException {
        SendsHttp h = new SendsHttp(JsonParser.parseString(HttpStandIn.read("sends-seed.json")).getAsJsonObject(),
                "http://127.0.0.1:" + s.getPort());
        current = h;
        s.handle("/front_xgb/FrontService", h::serve);
        s.handle("/front_xgb/logo/", h::logo);
    }

    /** The telemetry reports (PGB7 data) received so far, oldest first. */
    public static List<JsonObject> reports() {
        synchronized (current) {
            return new ArrayList<JsonObject>(current.reports);
        }
    }

    /** The sales-slip deliveries (PS01) ordered so far, oldest first. */
    public static List<JsonObject> deliveries() {
        synchronized (current) {
            return new ArrayList<JsonObject>(current.deliveries);
        }
    }

    private SendsHttp(JsonObject seed, String base) {
        this.seed = seed;
        this.base = base;
        this.key = seed.get("macKey").getAsString();
        int sid = 1;
        for (JsonElement e : seed.getAsJsonArray("addresses")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            a.addProperty("sid", String.valueOf(sid++));
            a.addProperty("addressType", "0");
            a.addProperty("updateTime", "2026-12-01 09:00:00");
            addresses.add(a);
        }
        // the seeded shipments: one a day going back from 2026-12-14, carriers and receivers taken in turn
        JsonObject spec = seed.getAsJsonObject("shipments");
        JsonObject from = spec.getAsJsonObject("sender");
        JsonArray receivers = spec.getAsJsonArray("receivers");
        JsonArray companies = seed.getAsJsonArray("companies");
        JsonArray statuses = spec.getAsJsonArray("statuses");
        JsonArray lines = spec.getAsJsonArray("tracking");
        for (int i = 0; i < statuses.size(); i++) {
            JsonObject to = receivers.get(i % receivers.size()).getAsJsonObject();
            JsonObject c = companies.get(i % companies.size()).getAsJsonObject();
            String date = String.format("2026-12-%02d", 14 - i);
            boolean far = !to.get("prov").getAsString().equals(from.get("prov").getAsString());
            JsonObject o = shipment(spec.get("senderAccount").getAsString(), c, from.get("prov").getAsString(),
                    from.get("city").getAsString(), from.get("area").getAsString(), to.get("name").getAsString(),
                    to.get("phone").getAsString(), to.get("prov").getAsString(), to.get("city").getAsString(),
                    to.get("area").getAsString(), to.get("detail").getAsString(), "文件",
                    String.valueOf(price(c, 1, far)), date + " 10:00:00");
            String status = statuses.get(i).getAsString();
            o.addProperty("nstatus", status);
            JsonArray track = new JsonArray();
            int steps = "17".equals(status) ? 1 : "18".equals(status) ? 2 : 0;
            int hour = 11;
            for (int k = 0; k < steps; k++) {
                for (JsonElement line : lines.get(k).getAsJsonArray()) {
                    JsonObject t = new JsonObject();
                    t.addProperty("signTime", date + String.format(" %02d:00:00", hour++));
                    t.addProperty("signAddress", line.getAsString());
                    JsonArray newest = new JsonArray();
                    newest.add(t);
                    newest.addAll(track);
                    track = newest;
                }
            }
            if ("18".equals(status)) {
                o.addProperty("dealDate", date + String.format(" %02d:00:00", hour));
            }
            tracking.put(o.get("wayBillId").getAsString(), track);
            shipments.add(o);
        }
    }

    private JsonObject shipment(String account, JsonObject c, String sProv, String sCity, String sArea, String rName,
            String rPhone, String rProv, String rCity, String rArea, String rDetail, String memo, String cod, String date) {
        String id = c.get("logisticsId").getAsString();
        int n = ++seq;
        JsonObject o = new JsonObject();
        o.addProperty("senderAccount", account);
        o.addProperty("orderId", "XGB2026" + n);
        o.addProperty("wayBillId", id + "88000" + n);
        o.addProperty("nstatus", "11");
        o.addProperty("wlName", c.get("logisticsName").getAsString());
        o.addProperty("wlPic", base + "/front_xgb/logo/" + id + ".png");
        o.addProperty("logisticsId", id);
        o.addProperty("merchantId", seed.get("payMerchantId").getAsString());
        o.addProperty("sendCity", sProv + sCity);
        o.addProperty("sendArea", sArea);
        o.addProperty("receiveName", rName);
        o.addProperty("recTelephone", rPhone);
        o.addProperty("receiveCity", rProv + rCity);
        o.addProperty("receiveArea", rArea);
        o.addProperty("receiverAddress", rProv + rCity + rArea + rDetail);
        o.addProperty("orderDate", date);
        o.addProperty("dealDate", "");
        o.addProperty("memo", memo);
        o.addProperty("cod", cod);
        o.addProperty("orderAmount", cod);
        return o;
    }

    /** First kilogram, each further one, and a surcharge when the parcel leaves its province. */
    private static int price(JsonObject c, int kg, boolean far) {
        return c.get("first").getAsInt() + c.get("extra").getAsInt() * (kg - 1) + (far ? c.get("far").getAsInt() : 0);
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        JsonObject answer;
        String type = p.get("trans_type");
        if (!"POST".equals(ex.getRequestMethod()) || type == null || p.get("data") == null || p.get("mac") == null) {
            answer = fail("A1", "请求格式错误");
        } else if (!md5(p.get("request_time") + p.get("device_type") + type + p.get("data") + p.get("shop_name") + key)
                .equals(p.get("mac"))) {
            answer = fail("A0", "MAC校验失败");
        } else {
            JsonObject d = JsonParser.parseString(p.get("data")).getAsJsonObject();
            synchronized (this) {
                answer = answer(type, d);
            }
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static JsonObject ok(JsonObject data) {
        JsonObject r = new JsonObject();
        r.addProperty("response_code", "00");
        r.addProperty("response_msg", "交易成功");
        r.add("data", data);
        return r;
    }

    private static JsonObject ok(String field, String value) {
        JsonObject d = new JsonObject();
        d.addProperty(field, value);
        return ok(d);
    }

    private static JsonObject fail(String code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("response_code", code);
        r.addProperty("response_msg", msg);
        r.add("data", new JsonObject());
        return r;
    }

    private static String s(JsonObject d, String name) {
        JsonElement e = d.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The first of the names that the request leaves out or empty, else null. */
    private static String missing(JsonObject d, String... names) {
        for (String n : names) {
            if (s(d, n).isEmpty()) {
                return n;
            }
        }
        return null;
    }

    private static JsonArray page(List<JsonObject> all, JsonObject d) {
        int size = d.has("pageSize") ? d.get("pageSize").getAsInt() : 10;
        int from = ((d.has("currPage") ? d.get("currPage").getAsInt() : 1) - 1) * size;
        JsonArray a = new JsonArray();
        for (int i = Math.max(from, 0); i < all.size() && i < from + size; i++) {
            a.add(all.get(i));
        }
        return a;
    }

    private JsonObject company(String id) {
        for (JsonElement e : seed.getAsJsonArray("companies")) {
            if (e.getAsJsonObject().get("logisticsId").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject shipmentOf(String waybill) {
        for (JsonObject o : shipments) {
            if (o.get("wayBillId").getAsString().equals(waybill)) {
                return o;
            }
        }
        return null;
    }

    private JsonObject address(String customer, String sid) {
        for (JsonObject a : addresses) {
            if (s(a, "customerid").equals(customer) && s(a, "sid").equals(sid)) {
                return a;
            }
        }
        return null;
    }

    private static final Map<String, String[]> REQUIRED = new HashMap<String, String[]>();
    static {
        REQUIRED.put("PS02", new String[] { "customerid" });
        REQUIRED.put("PGB6", new String[] { "senderAccount" });
        REQUIRED.put("PTX5", new String[] { "customerID" });
        REQUIRED.put("PGB1", new String[] { "senderName", "senderPhone", "senderNum", "receiverName", "receiverPhone",
                "receiverNum", "weight" });
        REQUIRED.put("PGB8", new String[] { "customerID", "identifyCode" });
        REQUIRED.put("PGB2", new String[] { "senderAccount", "logisticsId", "senderName", "senderPhone", "senderNum",
                "receiverName", "receiverPhone", "receiverNum", "receiverAddress", "cod" });
        REQUIRED.put("PZX1", new String[] { "senderAccount", "logisticsId", "umsbillno", "amount" });
        REQUIRED.put("PZX2", new String[] { "senderAccount", "umsbillno", "amount", "payStatus" });
        REQUIRED.put("PGB3", new String[] { "logisticsId", "orderId" });
        REQUIRED.put("PGB5", new String[] { "senderAccount", "orderId" });
        REQUIRED.put("PTX4", new String[] { "customerid" });
        REQUIRED.put("PTX1", new String[] { "customerid", "name", "phone", "provCode", "cityCode", "areaCode", "detailAddress" });
        REQUIRED.put("PTX3", new String[] { "customerid", "sid", "name", "phone", "areaCode", "detailAddress" });
        REQUIRED.put("PTX2", new String[] { "customerid", "sid" });
        REQUIRED.put("PS01", new String[] { "customerid", "shopid", "name", "phone1", "areacode", "detailaddress" });
        REQUIRED.put("PGB7", new String[] { "modelID", "messageID", "reportTime" });
    }

    private JsonObject answer(String type, JsonObject d) {
        String[] required = REQUIRED.get(type);
        if (required == null) {
            return fail("99", "不支持的交易类型" + type);
        }
        String gap = missing(d, required);
        if (gap != null) {
            return fail("01", "缺少必填项" + gap);
        }
        switch (type) {
        case "PS02": {
            boolean right = seed.getAsJsonArray("purchaseAuthority").contains(d.get("customerid"));
            JsonObject reminder = seed.getAsJsonObject("reminder");
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonElement> e : reminder.entrySet()) {
                JsonObject one = new JsonObject();
                one.add(e.getKey(), e.getValue());
                list.add(one);
            }
            JsonObject message = new JsonObject();
            message.addProperty("authority", right ? "Y" : "N");
            message.add("reminder", list);
            JsonObject data = new JsonObject();
            data.add("message", message);
            return ok(data);
        }
        case "PGB6": {
            List<JsonObject> mine = new ArrayList<JsonObject>();
            for (JsonObject o : shipments) {
                if (s(o, "senderAccount").equals(s(d, "senderAccount"))) {
                    mine.add(o);
                }
            }
            JsonObject data = new JsonObject();
            data.add("orders", page(mine, d));
            return ok(data);
        }
        case "PTX5": {
            JsonObject data = new JsonObject();
            for (JsonObject a : addresses) {
                if (s(a, "customerid").equals(s(d, "customerID")) && "1".equals(s(a, "isDefault"))) {
                    data.add("tblAddress", a);
                }
            }
            return ok(data);
        }
        case "PGB1": {
            int kg = Integer.parseInt(s(d, "weight"));
            if (kg < 1) {
                return fail("02", "重量不能为0");
            }
            boolean far = !s(d, "senderNum").startsWith(s(d, "receiverNum").substring(0, Math.min(3, s(d, "receiverNum").length())));
            JsonArray list = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray("companies")) {
                JsonObject c = e.getAsJsonObject();
                JsonObject l = new JsonObject();
                l.add("logisticsId", c.get("logisticsId"));
                l.add("logisticsName", c.get("logisticsName"));
                l.addProperty("ncod", String.valueOf(price(c, kg, far)));
                l.addProperty("image", base + "/front_xgb/logo/" + c.get("logisticsId").getAsString() + ".png");
                list.add(l);
            }
            JsonObject data = new JsonObject();
            data.add("logisticss", list);
            return ok(data);
        }
        case "PGB8":
            if (!seed.getAsJsonArray("coupons").contains(d.get("identifyCode"))) {
                return fail("03", "优惠码不存在");
            }
            return ok("message", "优惠码有效");
        case "PGB2": {
            JsonObject c = company(s(d, "logisticsId"));
            if (c == null) {
                return fail("03", "物流公司不存在");
            }
            JsonObject o = shipment(s(d, "senderAccount"), c, s(d, "senderProvince"), s(d, "senderCity"),
                    s(d, "senderArea"), s(d, "receiverName"), s(d, "receiverPhone"), s(d, "receiverProvince"),
                    s(d, "receiverCity"), s(d, "receiverArea"), s(d, "receiverAddress"), s(d, "memo"), s(d, "cod"),
                    new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
            shipments.add(0, o);
            tracking.put(o.get("wayBillId").getAsString(), new JsonArray());
            JsonObject data = new JsonObject();
            data.add("orderID", o.get("orderId"));
            data.addProperty("message", "下单成功");
            return ok(data);
        }
        case "PGB3": {
            JsonObject o = shipmentOf(s(d, "orderId"));
            if (o == null || !s(o, "logisticsId").equals(s(d, "logisticsId"))) {
                return fail("03", "订单不存在");
            }
            if (!"11".equals(s(o, "nstatus"))) {
                return ok("message", "订单取消失败，快递公司已接单");
            }
            o.addProperty("nstatus", "20");
            return ok("message", "订单已取消");
        }
        case "PGB5": {
            JsonObject o = shipmentOf(s(d, "orderId"));
            if (o == null || !s(o, "senderAccount").equals(s(d, "senderAccount"))) {
                return fail("03", "订单不存在");
            }
            JsonObject data = new JsonObject();
            data.add("wlInfos", tracking.get(s(d, "orderId")));
            data.addProperty("message", "暂无物流信息");
            return ok(data);
        }
        case "PZX1": {
            JsonObject o = shipmentOf(s(d, "umsbillno"));
            if (o == null || !s(o, "senderAccount").equals(s(d, "senderAccount"))
                    || !s(o, "logisticsId").equals(s(d, "logisticsId"))) {
                return fail("03", "订单不存在");
            }
            if (!"13".equals(s(o, "nstatus"))) {
                return fail("04", "订单当前不能支付");
            }
            if (new BigDecimal(s(d, "amount")).signum() <= 0) {
                return fail("02", "金额不能为0");
            }
            JsonObject pay = new JsonObject();
            pay.add("merchantId", seed.get("payMerchantId"));
            pay.add("merchantUserId", d.get("senderAccount"));
            pay.add("userId", d.get("senderAccount"));
            pay.add("merOrderId", o.get("orderId"));
            pay.add("amount", d.get("amount"));
            pay.addProperty("notifyUrl", base + "/front_xgb/FrontService");
            pay.addProperty("sign", md5(seed.get("payMerchantId").getAsString() + s(o, "orderId") + s(d, "amount") + key));
            return ok(pay);
        }
        case "PZX2": {
            JsonObject o = shipmentOf(s(d, "umsbillno"));
            if (o == null || !s(o, "senderAccount").equals(s(d, "senderAccount"))) {
                return fail("03", "订单不存在");
            }
            if ("0000".equals(s(d, "payStatus")) && "13".equals(s(o, "nstatus"))) {
                o.addProperty("nstatus", "22");
                o.add("cod", d.get("amount"));
            }
            return ok("message", "支付结果已记录");
        }
        case "PTX4": {
            List<JsonObject> mine = new ArrayList<JsonObject>();
            for (JsonObject a : addresses) {
                if (s(a, "customerid").equals(s(d, "customerid"))) {
                    mine.add(a);
                }
            }
            JsonObject data = new JsonObject();
            data.add("tblAddressList", page(mine, d));
            return ok(data);
        }
        case "PTX1": {
            JsonObject a = d.deepCopy();
            a.addProperty("sid", String.valueOf(++seq));
            a.addProperty("isDefault", "0");
            addresses.add(a);
            return ok("message", "添加成功");
        }
        case "PTX3": {
            JsonObject a = address(s(d, "customerid"), s(d, "sid"));
            if (a == null) {
                return fail("03", "地址不存在");
            }
            for (Map.Entry<String, JsonElement> e : d.entrySet()) {
                a.add(e.getKey(), e.getValue());
            }
            return ok("message", "修改成功");
        }
        case "PTX2": {
            JsonObject a = address(s(d, "customerid"), s(d, "sid"));
            if (a == null) {
                return fail("03", "地址不存在");
            }
            addresses.remove(a);
            return ok("message", "删除成功");
        }
        case "PS01": {
            JsonObject data = new JsonObject();
            if (!seed.getAsJsonArray("purchaseAuthority").contains(d.get("customerid"))) {
                data.addProperty("orderId", "");
                data.addProperty("message", "您没有配送签购单的权限");
                return ok(data);
            }
            JsonObject delivery = d.deepCopy();
            delivery.addProperty("orderId", "PS2026" + (++seq));
            deliveries.add(delivery);
            data.add("orderId", delivery.get("orderId"));
            data.addProperty("message", "下单成功");
            return ok(data);
        }
        default: // PGB7
            reports.add(d);
            return ok("message", "已记录");
        }
    }

    /** A square in a colour that follows the carrier's id. */
    private void logo(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/front_xgb/logo/".length());
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.7f, 0.9f);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        OutputStream out = ex.getResponseBody();
        out.write(png.toByteArray());
        out.close();
    }
}
