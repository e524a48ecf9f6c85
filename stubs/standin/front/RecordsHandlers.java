// Part of the front-server stand-in: transaction records (today, past, by type, detail, slip) and the agent-pay review.
package standin.front;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static standin.front.FrontServer.fail;
import static standin.front.FrontServer.needSession;
import static standin.front.FrontServer.ok;
import static standin.front.FrontServer.s;

/** Answers the record queries from FrontServer.transactions; see Transactions for the record fields. */
class RecordsHandlers {
    private final FrontServer server;
    private final Transactions tx;

    private RecordsHandlers(FrontServer server) {
        this.server = server;
        this.tx = server.transactions;
    }

    static void register(FrontServer s) throws Exception {
        RecordsHandlers h = new RecordsHandlers(s);
        h.seed();
        s.handlers.put("81010004/71000503", h::dayTransactions);
        s.handlers.put("41000001", h::history);
        s.handlers.put("81010002/11000025", h::detail);
        s.handlers.put("81010002/19901554", h::detail);
        s.handlers.put("81010004/71000029", h::common);
        s.handlers.put("81010004/71000575", h::scanCodeDay);
        s.handlers.put("81010001/29902534", h::review);
        s.handlers.put("81010001/29901539", h::review);
        s.handlers.put("81010001/29901534", h::clerkPay);
        s.handlers.put("81010001/29905539", h::clerkPay);
        s.handlers.put("81010004/71000555", h::cancelAgentPay);
        // the slip of a stored transaction, where the order inquiry registered before this one finds no order
        final FrontServer.Handler other = s.handlers.get("81010002/11000505");
        s.handlers.put("81010002/11000505", call -> {
            if (other != null) {
                JsonObject r = other.handle(call);
                if ("0000".equals(s(r, "errCode")) || h.tx.find(call.str("orderId")) == null) {
                    return r;
                }
            }
            return h.slip(call);
        });
    }

    private void seed() throws IOException {
        JsonObject seed = JsonParser.parseString(FrontServer.read("records-seed.json")).getAsJsonObject();
        for (JsonElement m : seed.getAsJsonArray("merchants")) {
            server.merchants.add(m.getAsJsonObject());
        }
        JsonArray merchants = seed.getAsJsonArray("merchants");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        for (JsonElement e : seed.getAsJsonArray("transactions")) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, -r.remove("daysAgo").getAsInt());
            String time = day.format(c.getTime()) + " " + r.remove("time").getAsString();
            int m = r.has("merchant") ? r.remove("merchant").getAsInt() : 0;
            r.addProperty("merchantId", s(merchants.get(m).getAsJsonObject().getAsJsonObject("info"), "merchantId"));
            r.addProperty("orderTime", time);
            if (!"0".equals(s(r, "orderState"))) {
                r.addProperty("payTime", time);
            }
            tx.add(r);
        }
    }

    // ------------------------------------------------------------ helpers

    private static String merchantId(FrontServer.Session s) {
        return s(s.merchant.getAsJsonObject("info"), "merchantId");
    }

    /** A cashier sees only the records he made. */
    private static boolean visible(FrontServer.Session s, JsonObject r) {
        return s.casher == null || s(s.casher, "casherIdNo").equals(s(r, "employee"));
    }

    private static long cents(JsonObject r, String name) {
        String v = s(r, name);
        return v.isEmpty() ? 0 : Long.parseLong(v);
    }

    private static int num(String v, int dflt) {
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** Page pageNo (from 1) of size rows; an out-of-range page is empty. */
    private static List<JsonObject> page(List<JsonObject> rows, int pageNo, int size) {
        int from = Math.max(0, (pageNo - 1) * size);
        return rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()));
    }

    /** The merchant's own number and those of its businesses (avsMerchantList, e.g. type 9 scan code). */
    private static List<String> ownNumbers(FrontServer.Session s) {
        List<String> ids = new ArrayList<>();
        ids.add(merchantId(s));
        JsonElement avs = s.merchant.getAsJsonObject("info").get("avsMerchantList");
        if (avs != null && avs.isJsonArray()) {
            for (JsonElement a : avs.getAsJsonArray()) {
                ids.add(s(a.getAsJsonObject(), "merchantId"));
            }
        }
        return ids;
    }

    private static boolean isCode(JsonObject r) {
        return !codeType(r).isEmpty();
    }

    /** The scan-code trade type: "1" the customer's code scanned (saleType 38), "2" the merchant's QR bill (40). */
    private static String codeType(JsonObject r) {
        return "38".equals(s(r, "saleType")) ? "1" : "40".equals(s(r, "saleType")) ? "2" : "";
    }

    private static void copy(JsonObject from, JsonObject to, String... names) {
        for (String n : names) {
            to.addProperty(n, s(from, n));
        }
    }

    private static String typeName(JsonObject r) {
        switch (s(r, "operType")) {
            case "62":
                return "4".equals(s(r, "orderState")) ? "消费撤销" : "消费";
            case "63":
                return "代付";
            default:
                return s(r, "productName");
        }
    }

    private static String payTypeName(JsonObject r) {
        switch (s(r, "saleType")) {
            case "38":
                return "手机收款";
            case "40":
                return "扫码收款";
            default:
                return "银行卡收款";
        }
    }

    // ------------------------------------------------------------ handlers

    /**
     * 81010004 / 71000503 QueryDayTransactionsAction (also IcCardTransactionDetailAction with an orderId): today's
     * collections (operType 62, paid or after), orderType CASH = uploaded e-cash (saleType 12), NORMAL = the others; paged, with the
     * count of all listed rows and the sum of the successful ones.
     */
    JsonObject dayTransactions(FrontServer.Call call) throws FrontServer.HeaderError {
        FrontServer.Session s = needSession(call);
        String today = Transactions.today();
        List<JsonObject> rows = new ArrayList<>();
        long all = 0;
        long success = 0;
        for (JsonObject r : tx.query(merchantId(s), today, today)) {
            boolean cash = "12".equals(s(r, "saleType"));
            if (!"62".equals(s(r, "operType")) || "0".equals(s(r, "orderState")) || !visible(s, r)
                    || "CASH".equals(call.str("orderType")) != cash
                    || (!call.str("orderId").isEmpty() && !call.str("orderId").equals(s(r, "orderId")))) {
                continue;
            }
            rows.add(r);
            all += cents(r, "totalAmount");
            if ("1".equals(s(r, "orderState"))) {
                success += cents(r, "totalAmount");
            }
        }
        int pageNo = num(call.str("pageIndex"), 1);
        JsonArray details = new JsonArray();
        for (JsonObject r : page(rows, pageNo, num(call.str("pageSize"), 10))) {
            JsonObject d = new JsonObject();
            copy(r, d, "orderId", "operType", "bankCardNo", "payTime", "orderState", "comments", "orderTime",
                    "mobileNo", "productName", "totalAmount", "billNo", "employee", "saleType");
            d.addProperty("amount", s(r, "totalAmount"));
            d.addProperty("payType", s(r, "saleType"));
            d.addProperty("paySerialNum", s(r, "billNo"));
            details.add(d);
        }
        JsonObject resp = ok();
        resp.addProperty("customerId", call.str("customerId"));
        resp.addProperty("totalCount", String.valueOf(rows.size()));
        resp.addProperty("pageNo", String.valueOf(pageNo));
        resp.addProperty("totalAmount", String.valueOf(all));
        resp.addProperty("totalAmountSuccess", String.valueOf(success));
        resp.add("details", details);
        return resp;
    }

    /**
     * 41000001 QueryPastTransactionsAction (bizType 1) / QueryScanCodePastTradeAction (bizType 2): settled (successful,
     * before today) collections of the merchant (merNo: one of its numbers) on settDate, or from startSettDate to endSettDate when given.
     */
    JsonObject history(FrontServer.Call call) throws FrontServer.HeaderError {
        FrontServer.Session s = needSession(call);
        if (!call.str("merNo").isEmpty() && !ownNumbers(s).contains(call.str("merNo"))) {
            return fail("3001", "商户号不符");
        }
        String from = call.str("startSettDate").isEmpty() ? call.str("settDate") : call.str("startSettDate");
        String to = call.str("endSettDate").isEmpty() ? call.str("settDate") : call.str("endSettDate");
        if (from.isEmpty() || to.isEmpty() || from.compareTo(to) > 0) {
            return fail("3002", "清算日期有误");
        }
        boolean code = "2".equals(call.str("bizType"));
        String cashier = s.casher != null ? s(s.casher, "casherIdNo") : call.str("cuserIdNo");
        String today = Transactions.today();
        List<JsonObject> rows = new ArrayList<>();
        long amount = 0;
        long fee = 0;
        for (JsonObject r : tx.query(merchantId(s), from, to)) {
            if ("62".equals(s(r, "operType")) && "1".equals(s(r, "orderState")) && isCode(r) == code
                    && Transactions.day(r).compareTo(today) < 0
                    && (cashier.isEmpty() || cashier.equals(s(r, "employee")))) {
                rows.add(r);
                amount += cents(r, "totalAmount");
                fee += cents(r, "fee");
            }
        }
        int pageNo = num(call.str("pageNo"), 1);
        int size = num(call.str("pageSize"), 10);
        JsonArray set = new JsonArray();
        for (JsonObject r : page(rows, pageNo, size)) {
            JsonObject d = new JsonObject();
            d.addProperty("orderId", s(r, "orderId"));
            boolean voided = "4".equals(s(r, "orderState"));
            d.addProperty("transId", !code ? "2" : voided ? "S30" : "S22");
            d.addProperty("sysTrxNo", s(r, voided ? "voidVoucherNo" : "voucherNo"));
            d.addProperty("trxTypeName", typeName(r));
            d.addProperty("payType", payTypeName(r));
            d.addProperty("trxAmt", s(r, "totalAmount"));
            d.addProperty("trxDiscAt", String.valueOf(cents(r, "fee")));
            d.addProperty("settAcct", String.valueOf(cents(r, "totalAmount") - cents(r, "fee")));
            d.addProperty("trxDtm", s(r, "payTime"));
            d.addProperty("settDate", Transactions.day(r));
            d.addProperty("priAcctNo", s(r, "bankCardNo"));
            d.addProperty("issuerName", s(r, "bankName"));
            d.addProperty("retriRefNo", s(r, "refId"));
            d.addProperty("posSeqNo", s(r, "boxId"));
            d.addProperty("merNo", s(r, "merchantId"));
            d.addProperty("inCardTermId", s(r, "termId"));
            d.addProperty("employee", s(r, "employee"));
            d.addProperty("comments", s(r, "comments"));
            d.addProperty("transChl", "MPOS");
            if (code) {
                d.addProperty("bankName", s(r, "targetSys"));
                d.addProperty("billNo", s(r, "merOrderId"));
            }
            set.add(d);
        }
        JsonObject resp = ok();
        resp.addProperty("merNo", merchantId(s));
        resp.addProperty("termId", call.str("termId"));
        resp.addProperty("userName", s(s.merchant.getAsJsonObject("info"), "merchantName"));
        resp.addProperty("recordCount", String.valueOf(rows.size()));
        resp.addProperty("totalAmt", String.valueOf(amount));
        resp.addProperty("totalFeeAmt", String.valueOf(fee));
        resp.addProperty("settAcctAmt", String.valueOf(amount - fee));
        resp.addProperty("pageNo", String.valueOf(pageNo));
        resp.addProperty("haveMorePage", pageNo * size < rows.size() ? "1" : "0");
        resp.add("resultSet", set);
        return resp;
    }

    /** 81010002 / 11000025 (and 19901554) TransactionDetailAction: one order of the merchant. */
    JsonObject detail(FrontServer.Call call) throws FrontServer.HeaderError {
        JsonObject r = tx.order(call);
        if (r == null) {
            return fail("2001", "订单不存在");
        }
        JsonObject resp = ok();
        copy(r, resp, "orderId", "orderTime", "payTime", "orderState", "boxId", "merOrderId", "saleType", "totalAmount");
        resp.addProperty("bankName", s(r, "bankName"));
        resp.addProperty("bankCardId", s(r, "bankCardNo"));
        resp.addProperty("orderAmt", s(r, "totalAmount"));
        resp.addProperty("payState", s(r, "orderState"));
        resp.addProperty("amount", String.valueOf(cents(r, "totalAmount") - cents(r, "fee")));
        resp.addProperty("serverFee", String.valueOf(cents(r, "fee")));
        resp.addProperty("cashAmt", s(r, "totalAmount"));
        resp.addProperty("modTime", s(r, "payTime"));
        JsonArray set = new JsonArray();
        String[][] items = {{"operType", "交易类型", typeName(r)}, {"refId", "参考号", s(r, "refId")},
                {"boxId", "终端号", s(r, "boxId")}, {"billNo", "支付码", s(r, "billNo")},
                {"mobileId", "手机号", s(r, "mobileNo")}, {"targetSys", "支付渠道", s(r, "targetSys")},
                {"productName", "业务", s(r, "productName")}};
        for (int i = 0; i < items.length; i++) {
            JsonObject item = new JsonObject();
            item.addProperty("index", items[i][2].isEmpty() ? "0" : String.valueOf(i + 1));
            item.addProperty("key", items[i][0]);
            item.addProperty("name", items[i][1]);
            item.addProperty("value", items[i][2]);
            set.add(item);
        }
        resp.add("resultSet", set);
        return resp;
    }

    /**
     * 81010004 / 71000029 QueryCommonTransactionAction: the merchant's records filtered by the comma lists operType,
     * state (orderState), approvalState, saleType and their skip* lists, and the pay/order time ranges; paged.
     */
    JsonObject common(FrontServer.Call call) throws FrontServer.HeaderError {
        FrontServer.Session s = needSession(call);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : tx.query(merchantId(s), "", "")) {
            if (visible(s, r) && Transactions.in(call.str("operType"), s(r, "operType"))
                    && Transactions.in(call.str("state"), s(r, "orderState"))
                    && Transactions.in(call.str("approvalState"), s(r, "approvalState"))
                    && Transactions.in(call.str("saleType"), s(r, "saleType"))
                    && !(call.str("skipOperType").length() > 0 && Transactions.in(call.str("skipOperType"), s(r, "operType")))
                    && !(call.str("skipSaleType").length() > 0 && Transactions.in(call.str("skipSaleType"), s(r, "saleType")))
                    && !(call.str("skipState").length() > 0 && Transactions.in(call.str("skipState"), s(r, "orderState")))
                    && within(s(r, "payTime"), call.str("fromPayTime"), call.str("toPayTime"))
                    && within(s(r, "orderTime"), call.str("fromOrderTime"), call.str("toOrderTime"))) {
                rows.add(r);
            }
        }
        int size = Math.max(1, num(call.str("pageSize"), 10));
        int pageNo = num(call.str("pageIndex"), 1);
        JsonArray details = new JsonArray();
        for (JsonObject r : page(rows, pageNo, size)) {
            JsonObject d = new JsonObject();
            copy(r, d, "orderId", "billNo", "operType", "productName", "bankCardNo", "employee", "orderState",
                    "approvalState", "orderTime", "payTime");
            d.addProperty("amount", s(r, "totalAmount"));
            details.add(d);
        }
        JsonObject resp = ok();
        resp.addProperty("customerId", call.str("customerId"));
        resp.addProperty("totalCount", String.valueOf(rows.size()));
        resp.addProperty("totalPage", String.valueOf((rows.size() + size - 1) / size));
        resp.addProperty("pageNo", String.valueOf(pageNo));
        resp.add("details", details);
        return resp;
    }

    private static boolean within(String time, String from, String to) {
        return (from.isEmpty() || time.compareTo(from) >= 0) && (to.isEmpty() || time.compareTo(to) <= 0);
    }

    /** 81010004 / 71000575 ScanCodeDayTradeQueryAction: today's code collections of the payType list (see codeType). */
    JsonObject scanCodeDay(FrontServer.Call call) throws FrontServer.HeaderError {
        FrontServer.Session s = needSession(call);
        String today = Transactions.today();
        List<JsonObject> rows = new ArrayList<>();
        long amount = 0;
        for (JsonObject r : tx.query(merchantId(s), today, today)) {
            if (isCode(r) && !"0".equals(s(r, "orderState")) && visible(s, r) && Transactions.in(call.str("payType"), codeType(r))) {
                rows.add(r);
                if ("1".equals(s(r, "orderState"))) {
                    amount += cents(r, "totalAmount");
                }
            }
        }
        int pageNo = num(call.str("pageIndex"), 1);
        JsonArray details = new JsonArray();
        for (JsonObject r : page(rows, pageNo, num(call.str("pageSize"), 10))) {
            JsonObject d = new JsonObject();
            copy(r, d, "targetSys", "merOrderId", "paySeqId", "employee", "payTime", "billNo");
            d.addProperty("billId", s(r, "orderId"));
            d.addProperty("payType", Integer.parseInt(codeType(r)));
            d.addProperty("totalAmount", cents(r, "totalAmount"));
            d.addProperty("invoiceAmount", cents(r, "totalAmount"));
            boolean refunded = "4".equals(s(r, "orderState"));
            d.addProperty("refundAmount", refunded ? cents(r, "totalAmount") : 0);
            d.addProperty("billStatus", refunded ? "REFUND" : "PAID");
            d.addProperty("refundDesc", refunded ? "撤销凭证号 " + s(r, "voidVoucherNo") : "");
            d.addProperty("status", refunded ? "REFUND" : "PAID");
            d.addProperty("createTime", s(r, "orderTime"));
            d.addProperty("billDate", Transactions.day(r));
            d.addProperty("memo", s(r, "comments"));
            d.addProperty("mid", s(r, "merchantId"));
            details.add(d);
        }
        JsonObject resp = ok();
        resp.addProperty("customerId", call.str("customerId"));
        resp.addProperty("total", rows.size());
        resp.addProperty("resOrderCount", String.valueOf(rows.size()));
        resp.addProperty("totalAmountBills", String.valueOf(amount));
        resp.addProperty("pageNo", String.valueOf(pageNo));
        resp.add("details", details);
        return resp;
    }

    /**
     * 81010001 / 29902534 (agent pay, operType 63) or 29901539 (agricultural, 67) ShopkeeperReviewAction: the
     * shopkeeper, with his 6-digit pay password (payPassword of the merchant), approves (permit 1) or refuses (permit 0) an order waiting for review.
     */
    JsonObject review(FrontServer.Call call) throws FrontServer.HeaderError {
        FrontServer.Session s = needSession(call);
        if (s.casher != null) {
            return fail("4001", "收银员无复核权限");
        }
        if (!s(s.merchant, "payPassword").equals(server.decryptPassword(call.str("personIdData")))) {
            return fail("1002", "密码错误");
        }
        JsonObject r = tx.order(call);
        String operType = "29901539".equals(call.str("msgType")) ? "67" : "63";
        if (r == null || !operType.equals(s(r, "operType"))) {
            return fail("2001", "订单不存在");
        }
        if (!"2".equals(s(r, "approvalState"))) {
            return fail("4002", "订单不是待复核状态");
        }
        if (!"1".equals(call.str("permit")) && !"0".equals(call.str("permit"))) {
            return fail("4003", "复核结果有误");
        }
        r.addProperty("approvalState", "1".equals(call.str("permit")) ? "3" : "4");
        JsonObject resp = ok();
        resp.addProperty("orderId", s(r, "orderId"));
        resp.addProperty("memo", "");
        return resp;
    }

    /** 81010001 / 29901534 (63) or 29905539 (67) ClerkAgentPayAction: pays an approved order that is still to pay from its balance. */
    JsonObject clerkPay(FrontServer.Call call) throws FrontServer.HeaderError {
        JsonObject r = tx.order(call);
        String operType = "29905539".equals(call.str("msgType")) ? "67" : "63";
        if (r == null || !operType.equals(s(r, "operType"))) {
            return fail("2001", "订单不存在");
        }
        if (!"3".equals(s(r, "approvalState")) || !"0".equals(s(r, "orderState"))) {
            return fail("4004", "订单未复核通过或已处理");
        }
        String error = ConvenienceHandlers.of(server).pay(r);
        return error != null ? fail("4006", error) : payResponse(r);
    }

    /** 81010004 / 71000555 CancelAgentPayAction: the cashier drops an order that is still to pay. */
    JsonObject cancelAgentPay(FrontServer.Call call) throws FrontServer.HeaderError {
        JsonObject r = tx.order(call);
        if (r == null) {
            return fail("2001", "订单不存在");
        }
        if (!"CANCELED".equals(call.str("state")) || !"0".equals(s(r, "orderState"))) {
            return fail("4005", "订单状态不允许取消");
        }
        r.addProperty("orderState", "4");
        return ok();
    }

    /** 81010002 / 11000505 OrderInquiryAction: a stored order with its slip lines (remarks). */
    JsonObject slip(FrontServer.Call call) throws FrontServer.HeaderError {
        JsonObject r = tx.order(call);
        if (r == null) {
            return fail("2001", "订单不存在");
        }
        JsonObject resp = payResponse(r);
        resp.addProperty("signState", "1");
        resp.addProperty("hasSignPic", r.has("hasSignPic") ? s(r, "hasSignPic") : "1");
        JsonArray paper = new JsonArray();
        for (JsonElement e : resp.getAsJsonArray("salesSlipDetails")) {
            paper.add(s(e.getAsJsonObject(), "name") + ": " + s(e.getAsJsonObject(), "value"));
        }
        resp.add("paperSalesSlipDetails", paper);
        return resp;
    }

    private JsonObject payResponse(JsonObject r) {
        JsonObject resp = ok();
        JsonObject info = new JsonObject();
        for (JsonObject m : server.merchants) {
            if (s(r, "merchantId").equals(s(m.getAsJsonObject("info"), "merchantId"))) {
                info = m.getAsJsonObject("info");
            }
        }
        copy(r, resp, "orderId", "merOrderId", "merchantId", "totalAmount", "operType", "refId");
        resp.addProperty("amount", s(r, "totalAmount"));
        resp.addProperty("termId", s(info, "termId"));
        resp.addProperty("billsMercName", s(info, "merchantName"));
        resp.addProperty("pAccount", s(r, "bankCardNo"));
        resp.addProperty("voucherNo", s(r, "orderId"));
        resp.addProperty("dealDate", Transactions.day(r));
        resp.addProperty("memo", s(r, "comments"));
        String[][] lines = {{"merchantName", "商户名称", s(info, "merchantName")}, {"merchantId", "商户编号", s(r, "merchantId")},
                {"termId", "终端编号", s(info, "termId")}, {"cardNo", "卡号", s(r, "bankCardNo")},
                {"transType", "交易类型", typeName(r)}, {"dateTime", "日期时间", s(r, "payTime")},
                {"refId", "参考号", s(r, "refId")}, {"amount", "金额", String.format("RMB %d.%02d", cents(r, "totalAmount") / 100, cents(r, "totalAmount") % 100)},
                {"operator", "操作员", s(r, "employee")}};
        JsonArray remarks = new JsonArray();
        for (String[] l : lines) {
            JsonObject item = new JsonObject();
            item.addProperty("id", l[0]);
            item.addProperty("name", l[1]);
            item.addProperty("value", l[2]);
            item.addProperty("isMemoFlag", "0");
            remarks.add(item);
        }
        resp.add("salesSlipDetails", remarks);
        return resp;
    }
}
