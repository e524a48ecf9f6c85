// Part of the front-server stand-in: code payments (the customer's payment code, the merchant's QR bill), their void, and coupon checks.
package standin.front;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import standin.front.FrontServer.Call;
import standin.front.FrontServer.HeaderError;
import standin.front.FrontServer.Session;

/**
 * The payments go to FrontServer.transactions (fields: see Transactions) as operType "62" records: saleType "38" paid
 * with the customer's payment code (billNo = that code), "40" a merchant QR bill (billNo, billDate, billQRCode);
 * orderState "0" to pay, "1" paid, "4" voided. Paid ones add targetSys (wallet), userId, merOrderId, paySeqId,
 * refId and voucherNo (6 digits: what the customer gives to void it); a void adds voidTime and voidVoucherNo.
 * A coupon check is an operType "40" record with couponNo and couponName, so its slip can be asked for.
 */
public class CodeHandlers {
    private static final AtomicInteger SEQ = new AtomicInteger();

    private final FrontServer server;
    private final JsonObject seed;

    private CodeHandlers(FrontServer server, JsonObject seed) {
        this.server = server;
        this.seed = seed;
    }

    static void register(FrontServer s) throws Exception {
        CodeHandlers h = new CodeHandlers(s, JsonParser.parseString(FrontServer.read("code-seed.json")).getAsJsonObject());
        // the acquiring businesses each merchant has opened
        JsonObject avs = h.seed.getAsJsonObject("avsMerchantList");
        for (JsonObject m : s.merchants) {
            JsonObject info = m.getAsJsonObject("info");
            if (avs.has(str(info, "merchantId"))) {
                if (!info.has("avsMerchantList")) {
                    info.add("avsMerchantList", new JsonArray());
                }
                info.getAsJsonArray("avsMerchantList").addAll(avs.getAsJsonArray(str(info, "merchantId")).deepCopy());
            }
        }
        // AcquireOrderAction books the card payments' orders too (CardHandlers adds its own only where none is
        // registered); OrderInquiryAction answers the slips of code payments and coupon checks (RecordsHandlers and
        // CardHandlers wrap it for the others)
        s.handlers.put("81010003/61000500", h::order);
        s.handlers.put("81010002/11000505", h::orderInquiry);
        s.handlers.put("81010001/21000522", h::mobilePay);
        // AcquireCancelAction of a code payment (saleType 38); a card void comes with msgType 29902500
        s.handlers.put("81010001/51000522", h::voidCodePayment);
        // queryType 1; AccountHandlers wraps this key and answers queryType 2 (the merchant's own code)
        s.handlers.put("81010002/11000672", h::qrCode);
        s.handlers.put("81010002/11000673", h::billStatus);
        s.handlers.put("81030001/79947002", h::couponCheck);
    }

    /** Stands for the customer paying the merchant's QR bill with a wallet (e.g. "WXPay"). */
    public static void customerPays(FrontServer s, String billNo, String wallet) {
        synchronized (s) {
            for (JsonObject o : s.transactions.records) {
                if ("40".equals(str(o, "saleType")) && billNo.equals(str(o, "billNo")) && "0".equals(str(o, "orderState"))) {
                    pay(o, wallet, "");
                    return;
                }
            }
        }
        throw new IllegalStateException("no unpaid bill " + billNo);
    }

    // ------------------------------------------------------------ handlers

    /** 81010003 / 61000500 AcquireOrderAction: books an order of an amount in fen. */
    JsonObject order(Call call) throws HeaderError {
        Session s = FrontServer.needSession(call);
        JsonObject err = checkMerchant(s, call.str("amount"));
        if (err != null) {
            return err;
        }
        JsonObject o = newOrder(s, "62", call.str("amount"), call.str("employee"));
        o.addProperty("comments", call.str("remark"));
        JsonObject r = FrontServer.ok();
        r.addProperty("orderId", str(o, "orderId"));
        r.addProperty("orderTime", str(o, "orderTime").replaceAll("[^0-9]", ""));
        return r;
    }

    /** 81010001 / 21000522 MobilePayAction: pays a booked order with the customer's 18-digit payment code. */
    JsonObject mobilePay(Call call) throws HeaderError {
        Session s = FrontServer.needSession(call);
        JsonObject o = ownOrder(s, call.str("orderId"));
        if (o == null) {
            return FrontServer.fail("2003", "订单不存在");
        }
        if (!"0".equals(str(o, "orderState"))) {
            return FrontServer.fail("2004", "订单已支付");
        }
        String code = call.str("paySerialNum");
        JsonObject wallets = seed.getAsJsonObject("payCodeWallets");
        if (!code.matches("[0-9]{18}") || !wallets.has(code.substring(0, 2))) {
            return FrontServer.fail("2005", "付款码无效，请刷新后重试");
        }
        o.addProperty("saleType", call.str("saleType"));
        o.addProperty("billNo", code);
        pay(o, wallets.get(code.substring(0, 2)).getAsString(), code);
        return payAnswer(s, o);
    }

    /** 81010001 / 51000522 AcquireCancelAction, saleType 38: voids today's code payment given its voucher number. */
    JsonObject voidCodePayment(Call call) throws HeaderError {
        Session s = FrontServer.needSession(call);
        if (!"38".equals(call.str("saleType"))) {
            return FrontServer.fail("2007", "不支持的撤销类型");
        }
        JsonObject o = ownOrder(s, call.str("orderId"));
        if (o == null || !"38".equals(str(o, "saleType"))) {
            return FrontServer.fail("2003", "订单不存在");
        }
        if ("4".equals(str(o, "orderState"))) {
            return FrontServer.fail("2008", "交易已撤销");
        }
        if (!"1".equals(str(o, "orderState"))) {
            return FrontServer.fail("2009", "原交易未成功，不能撤销");
        }
        if (!call.str("voucherNo").equals(str(o, "voucherNo"))) {
            return FrontServer.fail("2010", "撤销码错误");
        }
        if (!str(o, "payTime").startsWith(now("yyyy-MM-dd"))) {
            return FrontServer.fail("2011", "只能撤销当日交易");
        }
        o.addProperty("orderState", "4");
        o.addProperty("voidTime", now("yyyy-MM-dd HH:mm:ss"));
        o.addProperty("voidVoucherNo", String.format("%06d", SEQ.incrementAndGet() % 1000000));
        return payAnswer(s, o);
    }

    /** 81010002 / 11000505 OrderInquiryAction: the slip of a paid, voided or checked order. */
    JsonObject orderInquiry(Call call) throws HeaderError {
        Session s = FrontServer.needSession(call);
        JsonObject o = ownOrder(s, call.str("orderId"));
        // code payments and coupon checks; other orders are left to the inquiry registered after this one
        if (o == null || !"38".equals(str(o, "saleType")) && !"40".equals(str(o, "saleType")) && !"40".equals(str(o, "operType"))) {
            return FrontServer.fail("2003", "订单不存在");
        }
        if ("0".equals(str(o, "orderState"))) {
            return FrontServer.fail("2006", "交易未成功");
        }
        JsonObject r = payAnswer(s, o);
        r.addProperty("signState", "0");
        r.addProperty("hasSignPic", "0");
        JsonArray paper = new JsonArray();
        for (JsonElement e : r.getAsJsonArray("salesSlipDetails")) {
            paper.add(str(e.getAsJsonObject(), "name") + ": " + str(e.getAsJsonObject(), "value"));
        }
        r.add("paperSalesSlipDetails", paper);
        return r;
    }

    /** 81010002 / 11000672 GetQRCodeAction, queryType 1: a bill of an amount (fen) for the customer to scan and pay. */
    JsonObject qrCode(Call call) throws HeaderError {
        Session s = FrontServer.needSession(call);
        if (!"1".equals(call.str("queryType"))) {
            return FrontServer.fail("2012", "查询类型错误");
        }
        JsonObject err = checkMerchant(s, call.str("amount"));
        if (err != null) {
            return err;
        }
        JsonObject o = newOrder(s, "62", call.str("amount"), call.str("employee"));
        o.addProperty("saleType", "40");
        o.addProperty("billNo", "B" + str(o, "orderId"));
        o.addProperty("billDate", now("yyyy-MM-dd"));
        o.addProperty("billQRCode", seed.get("qrCodeBase").getAsString() + str(o, "billNo"));
        JsonObject r = FrontServer.ok();
        for (String k : new String[]{"billNo", "billDate", "billQRCode"}) {
            r.addProperty(k, str(o, k));
        }
        r.addProperty("amount", Long.parseLong(str(o, "totalAmount")));
        return r;
    }

    /** 81010002 / 11000673 QueryQRCodeBillStatusAction: UNPAID until the customer pays, then PAID with the payment. */
    JsonObject billStatus(Call call) throws HeaderError {
        Session s = FrontServer.needSession(call);
        JsonObject o = null;
        for (JsonObject x : server.transactions.query(merchantId(s), "", "")) {
            if ("40".equals(str(x, "saleType")) && call.str("billNo").equals(str(x, "billNo"))
                    && call.str("billDate").equals(str(x, "billDate"))) {
                o = x;
            }
        }
        if (o == null) {
            return FrontServer.fail("2013", "账单不存在");
        }
        JsonObject info = s.merchant.getAsJsonObject("info");
        JsonObject r = FrontServer.ok();
        r.addProperty("billStatus", "0".equals(str(o, "orderState")) ? "UNPAID" : "PAID");
        r.addProperty("totalAmount", str(o, "totalAmount"));
        r.addProperty("merchantId", str(info, "merchantId"));
        r.addProperty("termId", str(info, "termId"));
        r.addProperty("billsMercName", str(info, "merchantName"));
        if (!"0".equals(str(o, "orderState"))) {
            r.addProperty("transactionStatus", "1".equals(str(o, "orderState")) ? "TRADE_SUCCESS" : "TRADE_CLOSED");
            r.addProperty("payTime", str(o, "payTime"));
            r.addProperty("merchantOrderId", str(o, "merOrderId"));
            r.addProperty("transactionCode", str(o, "refId"));
            r.addProperty("userId", str(o, "userId"));
            r.addProperty("targetSys", str(o, "targetSys"));
            r.addProperty("payDetails", "[]");
        }
        return r;
    }

    /** 81030001 / 79947002 CouponCheckAction: uses one of the times a coupon of this merchant is good for. */
    JsonObject couponCheck(Call call) throws HeaderError {
        Session s = FrontServer.needSession(call);
        JsonObject c = null;
        for (JsonElement e : seed.getAsJsonArray("coupons")) {
            JsonObject x = e.getAsJsonObject();
            if (str(x, "couponNo").equals(call.str("couponNo")) && str(x, "merchantId").equals(merchantId(s))) {
                c = x;
            }
        }
        if (c == null) {
            return FrontServer.fail("3001", "券号不存在");
        }
        if (str(c, "expires").compareTo(now("yyyy-MM-dd")) < 0) {
            return FrontServer.fail("3002", "券已过期");
        }
        int used = c.get("usedTimes").getAsInt();
        int total = c.get("totalTimes").getAsInt();
        if (used >= total) {
            return FrontServer.fail("3003", "券已使用");
        }
        c.addProperty("usedTimes", ++used);
        JsonObject o = newOrder(s, "40", "0", call.str("operator"));
        o.addProperty("couponNo", str(c, "couponNo"));
        o.addProperty("couponName", str(c, "name"));
        pay(o, "", "");
        JsonObject r = payAnswer(s, o);
        r.addProperty("tdCode", str(c, "couponNo"));
        r.addProperty("spContact", str(c, "spContact"));
        r.addProperty("spChnlNo", str(c, "spChnlNo"));
        r.addProperty("reqSerialNo", str(o, "refId"));
        r.addProperty("UsedTimes", String.valueOf(used));
        r.addProperty("ResidueTimes", String.valueOf(total - used));
        r.addProperty("msgRspCode", "0000");
        r.addProperty("msgRspDesc", "验券成功");
        r.addProperty("msgTxnCode", call.str("msgType"));
        r.addProperty("msgType", call.str("msgType"));
        r.addProperty("msgTime", now("yyyyMMddHHmmss"));
        r.addProperty("posDisplay", str(c, "name"));
        r.addProperty("posEventTitle", str(c, "name"));
        r.addProperty("posReceipt", str(c, "name") + " (" + (total - used) + "/" + total + ")");
        return r;
    }

    // ------------------------------------------------------------ state

    private static String merchantId(Session s) {
        return str(s.merchant.getAsJsonObject("info"), "merchantId");
    }

    /** A merchant that may collect, and an amount in fen above zero; else the error answer. */
    private static JsonObject checkMerchant(Session s, String amount) {
        if (merchantId(s).isEmpty()) {
            return FrontServer.fail("2001", "商户未开通收款业务");
        }
        if (!amount.matches("[0-9]{1,12}") || Long.parseLong(amount) <= 0) {
            return FrontServer.fail("2002", "金额无效");
        }
        return null;
    }

    private JsonObject newOrder(Session s, String operType, String amount, String employee) {
        String time = now("yyyy-MM-dd HH:mm:ss");
        JsonObject o = new JsonObject();
        o.addProperty("orderId", time.replaceAll("[^0-9]", "") + String.format("%06d", SEQ.incrementAndGet() % 1000000));
        o.addProperty("orderTime", time);
        o.addProperty("merchantId", merchantId(s));
        o.addProperty("termId", str(s.merchant.getAsJsonObject("info"), "termId"));
        o.addProperty("employee", employee);
        o.addProperty("operType", operType);
        o.addProperty("totalAmount", amount);
        o.addProperty("amount", amount);
        o.addProperty("orderState", "0");
        server.transactions.add(o);
        return o;
    }

    private JsonObject ownOrder(Session s, String orderId) {
        JsonObject o = server.transactions.find(orderId);
        return o != null && str(o, "merchantId").equals(merchantId(s)) ? o : null;
    }

    private static void pay(JsonObject o, String wallet, String code) {
        int n = SEQ.incrementAndGet();
        o.addProperty("orderState", "1");
        o.addProperty("targetSys", wallet);
        o.addProperty("userId", code.isEmpty() ? "" : "U" + code.substring(code.length() - 6));
        o.addProperty("voucherNo", String.format("%06d", n % 1000000));
        o.addProperty("refId", String.format("%012d", System.currentTimeMillis() % 1000000L * 1000000L + n % 1000000));
        o.addProperty("merOrderId", "M" + str(o, "orderId"));
        o.addProperty("paySeqId", str(o, "refId"));
        o.addProperty("payTime", now("yyyy-MM-dd HH:mm:ss"));
    }

    /** A PayResponse of an order, with its slip lines (salesSlipDetails). */
    private static JsonObject payAnswer(Session s, JsonObject o) {
        JsonObject info = s.merchant.getAsJsonObject("info");
        boolean voided = "4".equals(str(o, "orderState"));
        String time = voided ? str(o, "voidTime") : str(o, "payTime");
        String voucher = voided ? str(o, "voidVoucherNo") : str(o, "voucherNo");
        JsonObject r = FrontServer.ok();
        for (String k : new String[]{"orderId", "merOrderId", "totalAmount", "amount", "refId", "termId", "merchantId"}) {
            r.addProperty(k, str(o, k));
        }
        r.addProperty("billsMercName", str(info, "merchantName"));
        r.addProperty("voucherNo", voucher);
        r.addProperty("operator", str(o, "employee"));
        r.addProperty("transDate", time.substring(0, 10));
        r.addProperty("transTime", time.substring(11));
        String type = "40".equals(str(o, "operType")) ? "验券" : voided ? "撤销" : "消费";
        JsonArray slip = new JsonArray();
        String[][] lines = {{"merchantName", "商户名称", str(info, "merchantName")}, {"merchantId", "商户编号", str(info, "merchantId")},
                {"termId", "终端编号", str(info, "termId")}, {"transactionCode", "参考号", str(o, "refId")},
                {"issNo", "支付方式", str(o, "targetSys")}, {"transType", "交易类型", type}, {"voucherNo", "凭证号", voucher},
                {"dealDate", "交易日期", time.substring(0, 10)}, {"dealTime", "交易时间", time.substring(11)}};
        for (String[] l : lines) {
            JsonObject line = new JsonObject();
            line.addProperty("id", l[0]);
            line.addProperty("name", l[1]);
            line.addProperty("value", l[2]);
            slip.add(line);
        }
        r.add("salesSlipDetails", slip);
        return r;
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
