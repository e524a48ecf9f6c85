// Part of the front-server stand-in: convenience payments and agent pay (card lookup, fees, orders, provisions).
package standin.front;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Orders go into the shared {@link Transactions} store with orderState "0" (to pay) and these operTypes:
 * "1" credit-card repayment, "3" mobile recharge, "12" transfer (these three and "65" quota recharge are
 * paid by card in BoxSwipeActivity: amount = totalAmount = what the card pays), "63" agent pay and "67"
 * agricultural payment (amount to the receiver, fee, totalAmount = both; paid from a balance here).
 * Clerk-initiated payments wait for the shopkeeper's review: those are the "63"/"67" records whose
 * approvalState is "2" (the records side sets "3" approved or "4" refused, then pays them).
 * Balances are worked out from the store: provisions = seed - paid "63" totals; agricultural quota =
 * seed + paid "65" amounts - paid "67" totals (see {@link #balance}).
 */
public class ConvenienceHandlers {
    private final FrontServer server;
    private final JsonObject seed;
    private final Map<String, JsonObject> accounts = new HashMap<>();
    private int orderSeq;

    private static final Map<FrontServer, ConvenienceHandlers> ALL = new HashMap<>();

    private ConvenienceHandlers(FrontServer s) throws Exception {
        server = s;
        seed = JsonParser.parseString(FrontServer.read("convenience-seed.json")).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            accounts.put(FrontServer.s(e.getAsJsonObject(), "merchantId"), e.getAsJsonObject());
        }
        // the merchants' sub-businesses that open agent pay and agricultural payments
        for (JsonObject m : s.merchants) {
            JsonObject info = m.getAsJsonObject("info");
            JsonObject acc = accounts.get(FrontServer.s(info, "merchantId"));
            if (acc != null) {
                if (!info.has("avsMerchantList")) {
                    info.add("avsMerchantList", new com.google.gson.JsonArray());
                }
                info.getAsJsonArray("avsMerchantList").addAll(acc.getAsJsonArray("avsMerchantList").deepCopy());
            }
        }
    }

    static ConvenienceHandlers of(FrontServer s) {
        synchronized (ALL) {
            return ALL.get(s);
        }
    }

    static void register(FrontServer s) throws Exception {
        final ConvenienceHandlers c = new ConvenienceHandlers(s);
        synchronized (ALL) {
            ALL.put(s, c);
        }
        s.handlers.put("81010004/71000018", c::queryBankCard);
        s.handlers.put("81010002/11000526", c::queryFee);
        s.handlers.put("81010002/11000302", c::creditRefundFee);
        s.handlers.put("81010003/61000302", c::creditRefundOrder);
        s.handlers.put("81010003/61000200", c::mobileRechargeOrder);
        s.handlers.put("81010003/61000525", c::transferOrder);
        s.handlers.put("81010003/61000515", call -> c.payoutOrder(call, "63", "agentPay"));
        s.handlers.put("81010003/61000538", call -> c.payoutOrder(call, "67", "agentPay"));
        s.handlers.put("81010003/61000537", c::quotaRechargeOrder);
        s.handlers.put("81010001/21000515", call -> c.payout(call, "63"));
        s.handlers.put("81010001/21000538", call -> c.payout(call, "67"));
        s.handlers.put("81010002/19901534", call -> c.initiate(call, "63"));
        s.handlers.put("81010002/19901539", call -> c.initiate(call, "67"));
        s.handlers.put("81010002/11000515", call -> c.balanceAnswer(call, "63"));
        s.handlers.put("81010002/11000537", call -> c.balanceAnswer(call, "67"));
    }

    // ------------------------------------------------------------ helpers

    private static String merchantId(FrontServer.Session s) {
        return FrontServer.s(s.merchant.getAsJsonObject("info"), "merchantId");
    }

    private static String employee(FrontServer.Session s) {
        return s.casher == null ? "" : FrontServer.s(s.casher, "casherIdNo");
    }

    /** The BIN-table row of a card number, or null for a malformed or unknown card. */
    JsonObject card(String account) {
        if (!account.matches("\\d{13,19}")) {
            return null;
        }
        for (JsonElement e : seed.getAsJsonArray("bins")) {
            if (account.startsWith(FrontServer.s(e.getAsJsonObject(), "bin"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Cents of a request field; -1 when it is not a whole non-negative number. */
    private static long cents(String v) {
        return v.matches("\\d{1,12}") ? Long.parseLong(v) : -1;
    }

    /** The fee of a business for an amount (cents), or -1 over its single-order limit. */
    long fee(String busiType, long amount) {
        JsonObject f = seed.getAsJsonObject("fees").getAsJsonObject(busiType);
        if (amount > f.get("limit").getAsLong()) {
            return -1;
        }
        long fee = amount * f.get("permille").getAsLong() / 1000;
        return Math.min(Math.max(fee, f.get("min").getAsLong()), f.get("max").getAsLong());
    }

    /**
     * The balance (cents) that pays a payout of operType "63" (provisions) or "67" (agricultural quota), worked out
     * from the seed and the paid records of the merchant.
     */
    synchronized long balance(String merchantId, String operType) {
        JsonObject acc = accounts.get(merchantId);
        if (acc == null) {
            return 0;
        }
        long b = acc.get("63".equals(operType) ? "provisions" : "agriQuota").getAsLong();
        for (JsonObject r : server.transactions.query(merchantId, "", "")) {
            if ("1".equals(FrontServer.s(r, "orderState"))) {
                String t = FrontServer.s(r, "operType");
                long total = Math.max(cents(FrontServer.s(r, "totalAmount")), 0);
                if (t.equals(operType)) {
                    b -= total;
                } else if ("67".equals(operType) && "65".equals(t)) {
                    b += total;
                }
            }
        }
        return b;
    }

    /** A new order of the session's merchant in the store. */
    private synchronized JsonObject newOrder(FrontServer.Session s, String operType, long amount, long fee, long total) {
        JsonObject r = new JsonObject();
        String time = Transactions.now();
        r.addProperty("orderId", time.replaceAll("\\D", "") + String.format("%04d", ++orderSeq % 10000));
        r.addProperty("merchantId", merchantId(s));
        r.addProperty("termId", FrontServer.s(s.merchant.getAsJsonObject("info"), "termId"));
        r.addProperty("employee", employee(s));
        r.addProperty("operType", operType);
        r.addProperty("orderState", "0");
        r.addProperty("amount", String.valueOf(amount));
        r.addProperty("fee", String.valueOf(fee));
        r.addProperty("totalAmount", String.valueOf(total));
        r.addProperty("orderTime", time);
        server.transactions.add(r);
        return r;
    }

    private static JsonObject orderAnswer(JsonObject r) {
        JsonObject a = FrontServer.ok();
        a.addProperty("orderId", FrontServer.s(r, "orderId"));
        a.addProperty("orderTime", FrontServer.s(r, "orderTime"));
        a.addProperty("amount", FrontServer.s(r, "totalAmount"));
        return a;
    }

    /** The session merchant's unpaid order of an operType, or null. */
    private JsonObject openOrder(FrontServer.Session s, String orderId, String operType) {
        JsonObject r = server.transactions.find(orderId);
        if (r == null || !operType.equals(FrontServer.s(r, "operType")) || !merchantId(s).equals(FrontServer.s(r, "merchantId"))
                || !"0".equals(FrontServer.s(r, "orderState"))) {
            return null;
        }
        return r;
    }

    private static String yuan(String cents) {
        return new BigDecimal(cents).movePointLeft(2).setScale(2).toPlainString();
    }

    // ------------------------------------------------------------ handlers

    /** 81010004 / 71000018 QueryBankCardAction: bank and kind (d debit, c credit) of a card from the BIN table. */
    JsonObject queryBankCard(FrontServer.Call call) throws FrontServer.HeaderError {
        FrontServer.needSession(call);
        String account = call.str("account").replace(" ", "");
        JsonObject card = card(account);
        if (card == null) {
            return FrontServer.fail("2001", "不支持该银行卡");
        }
        JsonObject r = FrontServer.ok();
        r.addProperty("account", account);
        r.addProperty("cardType", FrontServer.s(card, "cardType"));
        r.addProperty("bankName", FrontServer.s(card, "bankName"));
        r.addProperty("bankCode", FrontServer.s(card, "bankCode"));
        r.addProperty("memo", "");
        return r;
    }

    /** 81010002 / 11000526 QueryFeeAction: the fee (cents) of a transfer or payout of an amount. */
    JsonObject queryFee(FrontServer.Call call) throws FrontServer.HeaderError {
        FrontServer.needSession(call);
        long amount = cents(call.str("amount"));
        if (!seed.getAsJsonObject("fees").has(call.str("busiType"))) {
            return FrontServer.fail("2002", "不支持的业务类型");
        }
        if (amount <= 0) {
            return FrontServer.fail("2003", "金额错误");
        }
        long fee = fee(call.str("busiType"), amount);
        if (fee < 0) {
            return FrontServer.fail("2004", "单笔金额超过限额");
        }
        JsonObject r = FrontServer.ok();
        r.addProperty("amount", String.valueOf(amount));
        r.addProperty("fee", String.valueOf(fee));
        return r;
    }

    /** 81010002 / 11000302 CreditCardRefundFeeAction: commission and total of repaying a credit card. */
    JsonObject creditRefundFee(FrontServer.Call call) throws FrontServer.HeaderError {
        FrontServer.Session s = FrontServer.needSession(call);
        JsonObject card = card(call.str("creditCardNo"));
        long amount = cents(call.str("amount"));
        if (card == null || !"c".equals(FrontServer.s(card, "cardType"))) {
            return FrontServer.fail("2005", "该卡不是信用卡");
        }
        long fee = amount < 1000 ? -1 : fee("creditRefund", amount);
        if (fee < 0) {
            return FrontServer.fail("2003", "金额错误");
        }
        JsonObject r = FrontServer.ok();
        r.addProperty("creditCardNo", call.str("creditCardNo"));
        r.addProperty("amount", String.valueOf(amount));
        r.addProperty("commission", String.valueOf(fee));
        r.addProperty("totalAmount", String.valueOf(amount + fee));
        r.addProperty("mobileId", FrontServer.s(s.merchant.getAsJsonObject("usrInfo"), "mobile"));
        r.addProperty("termInfo", FrontServer.s(s.merchant.getAsJsonObject("info"), "termId"));
        return r;
    }

    /** 81010003 / 61000302 CreditCardRefundOrderAction: amount = billAmount + commission, paid by card. */
    JsonObject creditRefundOrder(FrontServer.Call call) throws FrontServer.HeaderError {
        FrontServer.Session s = FrontServer.needSession(call);
        JsonObject card = card(call.str("creditCardNo"));
        long bill = cents(call.str("billAmount"));
        if (card == null || !"c".equals(FrontServer.s(card, "cardType"))) {
            return FrontServer.fail("2005", "该卡不是信用卡");
        }
        long fee = bill < 1000 ? -1 : fee("creditRefund", bill);
        if (fee < 0 || fee != cents(call.str("commission")) || bill + fee != cents(call.str("amount"))) {
            return FrontServer.fail("2003", "金额错误");
        }
        JsonObject r = newOrder(s, "1", bill + fee, fee, bill + fee);
        r.addProperty("billNo", call.str("creditCardNo"));
        r.addProperty("bankName", FrontServer.s(card, "bankName"));
        r.addProperty("mobileNo", call.str("mobileSMS"));
        return orderAnswer(r);
    }

    /** 81010003 / 61000200 MobileRechargeOrderAction: one of the face values to a mobile number. */
    JsonObject mobileRechargeOrder(FrontServer.Call call) throws FrontServer.HeaderError {
        FrontServer.Session s = FrontServer.needSession(call);
        if (!call.str("mobiNoRecharge").matches("1\\d{10}") || !call.str("mobileOperatorId").matches("[123]")) {
            return FrontServer.fail("2006", "手机号码错误");
        }
        long amount = cents(call.str("amount"));
        boolean face = false;
        for (JsonElement e : seed.getAsJsonArray("rechargeFaces")) {
            face |= e.getAsLong() == amount;
        }
        if (!face) {
            return FrontServer.fail("2003", "金额错误");
        }
        JsonObject r = newOrder(s, "3", amount, 0, amount);
        r.addProperty("billNo", call.str("mobiNoRecharge"));
        return orderAnswer(r);
    }

    /** 81010003 / 61000525 RealTimeTransferAction: amount = transferAmount + fee, paid by card. */
    JsonObject transferOrder(FrontServer.Call call) throws FrontServer.HeaderError {
        FrontServer.Session s = FrontServer.needSession(call);
        JsonObject card = card(call.str("transferAccount"));
        if (card == null) {
            return FrontServer.fail("2001", "不支持该银行卡");
        }
        if (call.str("userName").trim().isEmpty()) {
            return FrontServer.fail("2007", "收款人姓名错误");
        }
        long amount = cents(call.str("transferAmount"));
        long fee = amount <= 0 ? -1 : fee("cardTransfer", amount);
        if (fee < 0) {
            return FrontServer.fail("2004", "单笔金额超过限额");
        }
        if (fee != cents(call.str("fee")) || amount + fee != cents(call.str("amount"))) {
            return FrontServer.fail("2003", "金额错误");
        }
        JsonObject r = newOrder(s, "12", amount + fee, fee, amount + fee);
        r.addProperty("billNo", call.str("transferAccount"));
        r.addProperty("bankName", FrontServer.s(card, "bankName"));
        r.addProperty("comments", call.str("userName"));
        return orderAnswer(r);
    }

    /**
     * 81010003 / 61000515 (AgentPayOrderAction, ClerkAgentPayOrderAction) and 61000538 (agricultural): a payout of
     * amount to a bank card, fee on top, from the provisions or the agricultural quota.
     */
    JsonObject payoutOrder(FrontServer.Call call, String operType, String busiType) throws FrontServer.HeaderError {
        FrontServer.Session s = FrontServer.needSession(call);
        JsonObject card = card(call.str("transferAccount"));
        if (card == null) {
            return FrontServer.fail("2001", "不支持该银行卡");
        }
        if (call.str("userName").trim().isEmpty()) {
            return FrontServer.fail("2007", "收款人姓名错误");
        }
        long amount = cents(call.str("amount"));
        long fee = amount <= 0 ? -1 : fee(busiType, amount);
        if (fee < 0 || fee != cents(call.str("fee"))) {
            return FrontServer.fail("2003", "金额错误");
        }
        JsonObject r = newOrder(s, operType, amount, fee, amount + fee);
        r.addProperty("bankCardNo", call.str("transferAccount"));
        r.addProperty("bankName", FrontServer.s(card, "bankName"));
        r.addProperty("comments", call.str("userName"));
        r.addProperty("approvalState", "");
        JsonObject a = orderAnswer(r);
        a.addProperty("memo", yuan(String.valueOf(fee)));
        return a;
    }

    /** 81010003 / 61000537 AmountRechargeOrderAction: a quota recharge paid by card (at least quotaRechargeMin). */
    JsonObject quotaRechargeOrder(FrontServer.Call call) throws FrontServer.HeaderError {
        FrontServer.Session s = FrontServer.needSession(call);
        long amount = cents(call.str("amount"));
        if (!accounts.containsKey(merchantId(s))) {
            return FrontServer.fail("2008", "商户未开通助农业务");
        }
        if (amount < seed.get("quotaRechargeMin").getAsLong()) {
            return FrontServer.fail("2003", "金额错误");
        }
        return orderAnswer(newOrder(s, "65", amount, 0, amount));
    }

    /**
     * 81010001 / 21000515 AgentPayAction and 21000538 AgriculturalPaymentPayAction: the merchant pays its own order
     * with its payment password (personIdData, RSA like the login password) from the balance.
     */
    JsonObject payout(FrontServer.Call call, String operType) throws FrontServer.HeaderError {
        FrontServer.Session s = FrontServer.needSession(call);
        JsonObject r = openOrder(s, call.str("orderId"), operType);
        if (r == null || !FrontServer.s(r, "approvalState").isEmpty()) {
            return FrontServer.fail("2009", "订单不存在或状态错误");
        }
        JsonObject acc = accounts.get(merchantId(s));
        if (acc == null || !FrontServer.s(acc, "payPassword").equals(server.decryptPassword(call.str("personIdData")))) {
            return FrontServer.fail("2010", "支付密码错误");
        }
        String error = pay(r);
        return error != null ? FrontServer.fail("2011", error) : payAnswer(s, r);
    }

    /**
     * Pays a "63"/"67" record from its balance: null when paid (orderState "1"), else why not. The records side calls
     * this for an approved clerk payment.
     */
    synchronized String pay(JsonObject r) {
        long total = Long.parseLong(FrontServer.s(r, "totalAmount"));
        if (balance(FrontServer.s(r, "merchantId"), FrontServer.s(r, "operType")) < total) {
            return "63".equals(FrontServer.s(r, "operType")) ? "备付金余额不足" : "助农额度不足";
        }
        r.addProperty("orderState", "1");
        r.addProperty("payTime", Transactions.now());
        r.addProperty("refId", FrontServer.s(r, "orderId").substring(6));
        return null;
    }

    /** The PayResponse of a paid record. */
    static JsonObject payAnswer(FrontServer.Session s, JsonObject r) {
        JsonObject info = s.merchant.getAsJsonObject("info");
        JsonObject a = FrontServer.ok();
        String card = FrontServer.s(r, "bankCardNo");
        String time = FrontServer.s(r, "payTime").replaceAll("\\D", "");
        a.addProperty("orderId", FrontServer.s(r, "orderId"));
        a.addProperty("amount", FrontServer.s(r, "amount"));
        a.addProperty("totalAmount", FrontServer.s(r, "totalAmount"));
        a.addProperty("pAccount", card.substring(0, 6) + "******" + card.substring(card.length() - 4));
        a.addProperty("merchantId", FrontServer.s(info, "merchantId"));
        a.addProperty("billsMID", FrontServer.s(info, "merchantId"));
        a.addProperty("termId", FrontServer.s(info, "termId"));
        a.addProperty("billsTID", FrontServer.s(info, "termId"));
        a.addProperty("billsMercName", FrontServer.s(info, "merchantName"));
        a.addProperty("operType", FrontServer.s(r, "operType"));
        a.addProperty("voucherNo", FrontServer.s(r, "orderId").substring(FrontServer.s(r, "orderId").length() - 6));
        a.addProperty("voucherDate", time.substring(4, 8));
        a.addProperty("voucherTime", time.substring(8, 14));
        a.addProperty("dealDate", time);
        a.addProperty("refId", FrontServer.s(r, "refId"));
        a.addProperty("memo", yuan(FrontServer.s(r, "fee")));
        return a;
    }

    /**
     * 81010002 / 19901534 InitiateAgnetPayAction and 19901539 InitiateAgriculturalPaymentAction: a cashier hands its
     * order to the shopkeeper's review (approvalState "2"); memo = the fee in yuan.
     */
    JsonObject initiate(FrontServer.Call call, String operType) throws FrontServer.HeaderError {
        FrontServer.Session s = FrontServer.needSession(call);
        JsonObject r = openOrder(s, call.str("orderId"), operType);
        if (s.casher == null || r == null || !employee(s).equals(FrontServer.s(r, "employee"))
                || !FrontServer.s(r, "approvalState").isEmpty()) {
            return FrontServer.fail("2009", "订单不存在或状态错误");
        }
        r.addProperty("approvalState", "2");
        JsonObject a = FrontServer.ok();
        a.addProperty("orderId", FrontServer.s(r, "orderId"));
        a.addProperty("memo", yuan(FrontServer.s(r, "fee")));
        return a;
    }

    /** 81010002 / 11000515 and 11000537 ProvisionsAction: the provisions balance or the agricultural quota (cents). */
    JsonObject balanceAnswer(FrontServer.Call call, String operType) throws FrontServer.HeaderError {
        FrontServer.Session s = FrontServer.needSession(call);
        if (!accounts.containsKey(merchantId(s))) {
            return FrontServer.fail("2008", "63".equals(operType) ? "商户未开通代付业务" : "商户未开通助农业务");
        }
        JsonObject r = FrontServer.ok();
        r.addProperty("amount", String.valueOf(balance(merchantId(s), operType)));
        r.addProperty("currencyCode", "156");
        r.addProperty("merchantId", merchantId(s));
        return r;
    }
}
