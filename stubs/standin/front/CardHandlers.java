// Part of the front-server stand-in: bank-card payments (order, pay, IC upload, reversal, void, balance), receipts, e-cash and the card reader's binding.
package standin.front;

import com.chinaums.umsswipe.drivers.TestCard;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import standin.front.FrontServer.Call;
import standin.front.FrontServer.HeaderError;
import standin.front.FrontServer.Session;

/**
 * Card orders live in the shared store FrontServer.transactions (see Transactions for the common fields): operType
 * "62" collection (booked by AcquireOrderAction), "68" balance inquiry, "69" e-cash load; saleType "0" magnetic,
 * "10" IC, "11" contactless, "12" uploaded e-cash; orderState "0" to pay, "1" success, "2" failed/reversed, "4"
 * voided. A paid card record adds pan (full card number), bankCardNo (masked), bankName, boxId, voucherNo, authNo,
 * batchNo, refId, payTime; IC adds icUploaded "1" once its TC arrives; a reversal adds reversed "1"; a void adds
 * voidTime, voidVoucherNo; the receipt adds signState ("1" sent, "2" paper), hasSignPic "1" and smsPhone.
 * Card accounts (card-seed.json) are the issuer side: PIN, balance in fen, state "1" lost. Card data is read the way
 * the reader stand-in (TestCard) encrypts it. Texts sent by SMS are kept in SMS.
 */
public class CardHandlers {
    /** Every receipt "sent" by SMS: "phone|orderId". */
    public static final List<String> SMS = Collections.synchronizedList(new ArrayList<String>());

    private static final AtomicInteger SEQ = new AtomicInteger();
    private static final String[] PAY_MSG_TYPES = {"21000500", "21000532", "21000537", "21000302", "21000525", "21000200", "21000540"};

    private final FrontServer server;
    private final Map<String, JsonObject> cards = new HashMap<>();
    private final JsonArray keys;
    /** deviceId -> merchantId of the readers bound so far. */
    private final Map<String, String> devices = new HashMap<>();

    private CardHandlers(FrontServer server, JsonObject seed) {
        this.server = server;
        for (JsonElement e : seed.getAsJsonArray("cards")) {
            cards.put(str(e.getAsJsonObject(), "pan"), e.getAsJsonObject());
        }
        keys = seed.getAsJsonArray("keys");
        for (JsonElement m : seed.getAsJsonArray("merchants")) {
            server.merchants.add(m.getAsJsonObject());
        }
    }

    /** Wraps what is already registered for the order inquiry and order info, so register this after them. */
    static void register(FrontServer s) throws Exception {
        final CardHandlers h = new CardHandlers(s, JsonParser.parseString(FrontServer.read("card-seed.json")).getAsJsonObject());
        s.handlers.putIfAbsent("81010003/61000500", call -> h.newOrder(call, "62", ""));
        s.handlers.put("81010003/61000507", call -> h.newOrder(call, "68", ""));
        s.handlers.put("81010003/61000532", call -> h.newOrder(call, "69", "电子现金指定账户圈存"));
        for (String mt : PAY_MSG_TYPES) {
            s.handlers.put("81010001/" + mt, h::pay);
        }
        s.handlers.put("81010001/21000507", h::balance);
        s.handlers.put("81010001/29902500", h::voidPayment);
        s.handlers.put("81010005/41000501", h::icUpload);
        s.handlers.put("81010005/41000500", h::reverse);
        s.handlers.put("81010005/41000505", h::receipt);
        s.handlers.put("81010005/11000553", h::signState);
        s.handlers.put("81010005/49905535", h::receipt);
        s.handlers.put("81010002/11000536", h::ecashUpload);
        s.handlers.put("81010004/71000501", call -> {
            JsonObject r = FrontServer.ok();
            r.addProperty("ServerTime", now("yyyyMMddHHmm"));
            return r;
        });
        s.handlers.put("81010004/71000536", h::bindDevice);
        s.handlers.put("81010004/71000556", h::updateKeys);
        final FrontServer.Handler info = s.handlers.get("81010002/11000025");
        s.handlers.put("81010002/11000025", call -> {
            JsonObject r = info != null ? info.handle(call) : h.orderInfo(call);
            r.addProperty("serverTime", now("yyyyMMddHHmmss"));
            return r;
        });
        final FrontServer.Handler inquiry = s.handlers.get("81010002/11000505");
        s.handlers.put("81010002/11000505", call -> {
            JsonObject o = s.transactions.order(call);
            return o == null || !o.has("pan") && inquiry != null ? inquiry.handle(call) : h.slip(o);
        });
    }

    // ------------------------------------------------------------ orders

    /** AcquireOrderAction / BalanceInquiryOrderAction / QuancunAction: a new order of the session's merchant. */
    JsonObject newOrder(Call call, String operType, String productName) throws HeaderError {
        Session s = FrontServer.needSession(call);
        String amount = call.str("amount");
        if (merchantId(s).isEmpty()) {
            return FrontServer.fail("2001", "商户未开通收款业务");
        }
        if (!amount.matches("[0-9]{1,12}") || "68".equals(operType) != (Long.parseLong(amount) == 0)) {
            return FrontServer.fail("2002", "金额无效");
        }
        String time = now(Transactions.TIME);
        JsonObject o = new JsonObject();
        o.addProperty("orderId", time.replaceAll("[^0-9]", "") + String.format("%04d", SEQ.incrementAndGet() % 10000));
        o.addProperty("orderTime", time);
        o.addProperty("merchantId", merchantId(s));
        o.addProperty("termId", str(s.merchant.getAsJsonObject("info"), "termId"));
        o.addProperty("employee", s.casher == null ? "" : str(s.casher, "casherIdNo"));
        o.addProperty("operType", operType);
        o.addProperty("productName", productName);
        o.addProperty("orderState", "0");
        o.addProperty("amount", amount);
        o.addProperty("totalAmount", amount);
        o.addProperty("fee", "0");
        o.addProperty("comments", call.str("remark"));
        server.transactions.add(o);
        JsonObject r = FrontServer.ok();
        r.addProperty("orderId", str(o, "orderId"));
        r.addProperty("orderTime", now("yyyyMMddHHmmss"));
        return r;
    }

    /** GetOrderInfoAction when no other area answers it. */
    JsonObject orderInfo(Call call) throws HeaderError {
        JsonObject o = server.transactions.order(call);
        if (o == null) {
            return FrontServer.fail("2003", "订单不存在");
        }
        JsonObject r = FrontServer.ok();
        r.addProperty("orderId", str(o, "orderId"));
        r.addProperty("orderState", str(o, "orderState"));
        r.addProperty("orderAmt", str(o, "totalAmount"));
        return r;
    }

    // ------------------------------------------------------------ payments

    /** PayRequest (81010001, the msgTypes of PAY_MSG_TYPES): pays an open order with the card read on the reader. */
    JsonObject pay(Call call) throws HeaderError, InterruptedException {
        JsonObject o = server.transactions.order(call);
        if (o == null) {
            return FrontServer.fail("2003", "订单不存在");
        }
        if (!"0".equals(str(o, "orderState"))) {
            return FrontServer.fail("2004", "订单已支付");
        }
        long amount = Long.parseLong(str(o, "totalAmount"));
        String[] card = new String[1];
        JsonObject err = readCard(call, o, amount, card);
        if (err != null) {
            return err;
        }
        JsonObject account = cards.get(card[0]);
        long balance = Long.parseLong(str(account, "balance"));
        if (balance < amount) {
            return declined("51", "余额不足");
        }
        account.addProperty("balance", String.valueOf(balance - amount));
        int n = SEQ.incrementAndGet();
        o.addProperty("orderState", "1");
        o.addProperty("saleType", call.str("saleType"));
        o.addProperty("pan", card[0]);
        o.addProperty("bankCardNo", mask(card[0]));
        o.addProperty("bankName", str(account, "bankName"));
        o.addProperty("boxId", call.str("boxId"));
        o.addProperty("payTime", now(Transactions.TIME));
        o.addProperty("voucherNo", String.format("%06d", n % 1000000));
        o.addProperty("authNo", String.format("%06d", (n * 7919) % 1000000));
        o.addProperty("batchNo", "000001");
        o.addProperty("refId", now("HHmmss") + String.format("%06d", n % 1000000));
        if (account.has("answerAfter")) {
            // the issuer approves, but its answer comes after the terminal has given up
            Thread.sleep(Long.parseLong(str(account, "answerAfter")) * 1000);
        }
        JsonObject r = slip(o);
        r.addProperty("respCode", "00");
        r.addProperty("authNo", str(o, "authNo"));
        r.addProperty("voiceWord", "收款成功，" + yuan(str(o, "totalAmount")) + "元");
        if (!"0".equals(call.str("saleType"))) {
            r.addProperty("icCardData", "8A023030");
            r.addProperty("icCardDataKsn", call.str("icCardDataKsn"));
        }
        return r;
    }

    /** BalanceInquiryAction: the balance of the card read, on a balance order. */
    JsonObject balance(Call call) throws HeaderError {
        JsonObject o = server.transactions.order(call);
        if (o == null || !"68".equals(str(o, "operType")) || !"0".equals(str(o, "orderState"))) {
            return FrontServer.fail("2003", "订单不存在");
        }
        String[] card = new String[1];
        JsonObject err = readCard(call, o, 0, card);
        if (err != null) {
            return err;
        }
        o.addProperty("orderState", "1");
        o.addProperty("pan", card[0]);
        o.addProperty("bankCardNo", mask(card[0]));
        o.addProperty("payTime", now(Transactions.TIME));
        JsonObject r = FrontServer.ok();
        r.addProperty("respCode", "00");
        r.addProperty("orderId", str(o, "orderId"));
        r.addProperty("pAccount", mask(card[0]));
        r.addProperty("balance", str(cards.get(card[0]), "balance"));
        return r;
    }

    /** AcquireCancelAction of a card payment: today's paid order, the same card, its amount; the money goes back. */
    JsonObject voidPayment(Call call) throws HeaderError {
        JsonObject o = server.transactions.order(call);
        if (o == null || !o.has("pan")) {
            return FrontServer.fail("2003", "订单不存在");
        }
        if (!"1".equals(str(o, "orderState"))) {
            return FrontServer.fail("2008", "原交易状态不允许撤销");
        }
        if (!str(o, "payTime").startsWith(now("yyyy-MM-dd"))) {
            return FrontServer.fail("2011", "只能撤销当日交易");
        }
        if (!str(o, "totalAmount").equals(call.str("amount"))) {
            return FrontServer.fail("2012", "撤销金额与原交易不符");
        }
        String[] card = new String[1];
        JsonObject err = readCard(call, o, -1, card);
        if (err != null) {
            return err;
        }
        if (!card[0].equals(str(o, "pan"))) {
            return declined("25", "卡号与原交易不符");
        }
        JsonObject account = cards.get(card[0]);
        account.addProperty("balance", String.valueOf(Long.parseLong(str(account, "balance")) + Long.parseLong(str(o, "totalAmount"))));
        o.addProperty("orderState", "4");
        o.addProperty("voidTime", now(Transactions.TIME));
        o.addProperty("voidVoucherNo", String.format("%06d", SEQ.incrementAndGet() % 1000000));
        JsonObject r = slip(o);
        r.addProperty("respCode", "00");
        return r;
    }

    /** ICUploadAction: the card's TC (or its reversal data, which reverses the payment) after the online step. */
    JsonObject icUpload(Call call) throws HeaderError {
        JsonObject o = server.transactions.order(call);
        if (o == null) {
            return FrontServer.fail("2003", "订单不存在");
        }
        if (!call.str("reversalIcData").isEmpty()) {
            undo(o);
            return FrontServer.ok();
        }
        if (!"1".equals(str(o, "orderState")) || tags(call.str("tcIcData")).isEmpty()) {
            return FrontServer.fail("2013", "IC卡数据无效");
        }
        o.addProperty("icUploaded", "1");
        return FrontServer.ok();
    }

    /** GeneralReverseAction: takes back a payment whose answer the terminal never got. */
    JsonObject reverse(Call call) throws HeaderError {
        JsonObject o = server.transactions.order(call);
        if (o == null) {
            return FrontServer.fail("2003", "订单不存在");
        }
        if ("4".equals(str(o, "orderState"))) {
            return FrontServer.fail("2008", "原交易已撤销");
        }
        undo(o);
        return FrontServer.ok();
    }

    /** A paid order back to failed with its money returned; an open one just fails. */
    private void undo(JsonObject o) {
        if ("1".equals(str(o, "orderState")) && o.has("pan") && !"68".equals(str(o, "operType"))) {
            JsonObject account = cards.get(str(o, "pan"));
            account.addProperty("balance", String.valueOf(Long.parseLong(str(account, "balance")) + Long.parseLong(str(o, "totalAmount"))));
        }
        if (!"2".equals(str(o, "orderState"))) {
            o.addProperty("reversed", "1");
        }
        o.addProperty("orderState", "2");
    }

    /**
     * Reads the card of a request: the PAN from the encrypted track 2 (bound to this order and the time the terminal
     * got), for IC also the card's data with its amount (amount < 0: not checked), the PIN, the account's state.
     */
    private JsonObject readCard(Call call, JsonObject o, long amount, String[] pan) {
        String track = decryptTrack(call.str("track2DataKsn"), str(o, "orderId"), call.str("authRandomNum"));
        if (track == null) {
            return FrontServer.fail("2020", "磁道数据无效");
        }
        pan[0] = track.substring(0, Math.max(track.indexOf('='), track.indexOf('D')));
        String expiry = track.substring(pan[0].length() + 1, pan[0].length() + 5);
        if ("10".equals(call.str("saleType")) || "11".equals(call.str("saleType"))) {
            Map<String, String> ic = tags(call.str("icCardData"));
            if (ic.containsKey("5A") && !pan[0].equals(ic.get("5A").replace("F", ""))
                    || amount >= 0 && !String.format("%012d", amount).equals(ic.get("9F02"))) {
                return FrontServer.fail("2021", "IC卡数据无效");
            }
        }
        JsonObject account = cards.get(pan[0]);
        if (account == null) {
            return declined("14", "无效卡号");
        }
        if ("1".equals(str(account, "state"))) {
            return declined("41", "此卡已挂失，请没收");
        }
        if (expiry.compareTo(now("yyMM")) < 0) {
            return declined("54", "卡已过期");
        }
        String pin = call.str("personIdDataKsn");
        if (!pin.isEmpty()) {
            String block = pin.length() < 16 ? "" : TestCard.decrypt(pin.substring(pin.length() - 16));
            int len = block.isEmpty() ? 0 : Integer.parseInt(block.substring(0, 2), 16);
            if (len < 4 || len > 12 || !block.substring(2, 2 + len).equals(str(account, "pin"))) {
                return declined("55", "密码错误");
            }
        }
        return null;
    }

    /** enc(orderIdHex + trackRandom + deviceId + hex(track2)) of TestCard; null unless bound to this order and time. */
    private static String decryptTrack(String enc, String orderId, String authRandom) {
        if (enc.isEmpty() || enc.length() % 16 != 0 || authRandom.length() < 12) {
            return null;
        }
        String plain = TestCard.decrypt(enc);
        String head = TestCard.asciiHex(orderId.substring(Math.max(0, orderId.length() - 12))) + authRandom.substring(0, 12);
        if (!plain.startsWith(head) || plain.length() < head.length() + 16) {
            return null;
        }
        String track = new String(TestCard.hexToBytes(plain.substring(head.length() + 16)), StandardCharsets.US_ASCII).trim();
        return track.matches("[0-9]{12,19}[=D][0-9]{4,}.*") ? track : null;
    }

    /** The tags of enc(PKCS5(TLV)) as the reader sends IC data; empty when it does not decrypt. */
    private static Map<String, String> tags(String enc) {
        Map<String, String> t = new HashMap<>();
        if (enc.isEmpty() || enc.length() % 16 != 0) {
            return t;
        }
        String plain = TestCard.decrypt(enc);
        int pad = Integer.parseInt(plain.substring(plain.length() - 2), 16);
        if (pad < 1 || pad > 8) {
            return t;
        }
        plain = plain.substring(0, plain.length() - 2 * pad);
        for (int i = 0; i + 4 <= plain.length();) {
            int tagLen = (Integer.parseInt(plain.substring(i, i + 2), 16) & 0x1F) == 0x1F ? 4 : 2;
            String tag = plain.substring(i, i + tagLen);
            int len = Integer.parseInt(plain.substring(i + tagLen, i + tagLen + 2), 16);
            int from = i + tagLen + 2;
            if (from + 2 * len > plain.length()) {
                return new HashMap<>();
            }
            t.put(tag, plain.substring(from, from + 2 * len));
            i = from + 2 * len;
        }
        return t;
    }

    // ------------------------------------------------------------ receipts

    /** SendReceiptSignAction: the signature (PNG) of a paid or voided order, sent by SMS when a phone is given. */
    JsonObject receipt(Call call) throws HeaderError {
        JsonObject o = server.transactions.order(call);
        // an e-cash purchase has its receipt before its upload
        boolean ecash = "49905535".equals(call.str("msgType")) && "0".equals(str(o, "orderState"));
        if (o == null || !ecash && !"1".equals(str(o, "orderState")) && !"4".equals(str(o, "orderState"))) {
            return FrontServer.fail("2003", "订单不存在");
        }
        String phone = call.str("phoneNumber");
        if (!phone.isEmpty() && !phone.matches("1[0-9]{10}")) {
            return FrontServer.fail("2030", "手机号码无效");
        }
        if (!call.str("signData").isEmpty()) {
            byte[] png = Base64.getMimeDecoder().decode(call.str("signData"));
            if (png.length < 8 || (png[1] != 'P' || png[2] != 'N' || png[3] != 'G')) {
                return FrontServer.fail("2031", "签名图片无效");
            }
            o.addProperty("hasSignPic", "1");
        }
        if (!"1".equals(call.str("notUpdateSignState"))) {
            o.addProperty("signState", "1");
        }
        if (!phone.isEmpty() && "1".equals(call.str("needSendSms"))) {
            o.addProperty("smsPhone", phone);
            SMS.add(phone + "|" + str(o, "orderId"));
        }
        JsonObject r = FrontServer.ok();
        r.addProperty("orderId", str(o, "orderId"));
        return r;
    }

    /** EcashOfflinePayUploadAction: an e-cash purchase the card approved offline pays its order (saleType 12). */
    JsonObject ecashUpload(Call call) throws HeaderError {
        JsonObject o = server.transactions.order(call);
        if (o == null) {
            return FrontServer.fail("2003", "订单不存在");
        }
        if ("12".equals(str(o, "saleType"))) {
            return FrontServer.fail("2050", "该脱机交易已上送");
        }
        Map<String, String> ic = tags(call.str("icCardData"));
        String pan = call.str("pAccount");
        if (!"0".equals(str(o, "orderState")) || !str(o, "totalAmount").equals(call.str("amount"))
                || !"40".equals(ic.get("9F27")) || ic.containsKey("5A") && !pan.equals(ic.get("5A").replace("F", ""))
                || !String.format("%012d", Long.parseLong(str(o, "totalAmount"))).equals(ic.get("9F02"))) {
            return FrontServer.fail("2051", "脱机交易数据无效");
        }
        o.addProperty("orderState", "1");
        o.addProperty("saleType", "12");
        o.addProperty("pan", pan);
        o.addProperty("bankCardNo", mask(pan));
        o.addProperty("boxId", call.str("boxId"));
        o.addProperty("payTime", call.str("payTime").isEmpty() ? now(Transactions.TIME) : call.str("payTime"));
        o.addProperty("voucherNo", String.format("%06d", SEQ.incrementAndGet() % 1000000));
        o.addProperty("refId", call.str("icCardSn"));
        JsonObject r = FrontServer.ok();
        r.addProperty("memo", "上送成功");
        return r;
    }

    /** ReceiptSignStateUpdateAction: the slip was printed on paper ("2") or otherwise settled. */
    JsonObject signState(Call call) throws HeaderError {
        JsonObject o = server.transactions.order(call);
        if (o == null) {
            return FrontServer.fail("2003", "订单不存在");
        }
        if (!call.str("signState").matches("[0-3]")) {
            return FrontServer.fail("2032", "签购单状态无效");
        }
        o.addProperty("signState", call.str("signState"));
        JsonObject r = FrontServer.ok();
        r.addProperty("orderId", str(o, "orderId"));
        return r;
    }

    /** The PayResponse / OrderInquiryResponse of a card order, with its slip lines for the screen and for paper. */
    JsonObject slip(JsonObject o) {
        JsonObject info = new JsonObject();
        for (JsonObject m : server.merchants) {
            if (str(o, "merchantId").equals(str(m.getAsJsonObject("info"), "merchantId"))) {
                info = m.getAsJsonObject("info");
            }
        }
        boolean voided = "4".equals(str(o, "orderState"));
        String time = voided ? str(o, "voidTime") : str(o, "payTime");
        JsonObject r = FrontServer.ok();
        for (String k : new String[]{"orderId", "totalAmount", "amount", "refId", "termId", "merchantId", "authNo", "batchNo"}) {
            r.addProperty(k, str(o, k));
        }
        r.addProperty("billsMercName", str(info, "merchantName"));
        r.addProperty("pAccount", str(o, "bankCardNo"));
        r.addProperty("voucherNo", voided ? str(o, "voidVoucherNo") : str(o, "voucherNo"));
        r.addProperty("operator", str(o, "employee"));
        r.addProperty("memo", str(o, "comments"));
        r.addProperty("hasSignPic", o.has("hasSignPic") ? "1" : "0");
        r.addProperty("signState", o.has("signState") ? str(o, "signState") : "0");
        if (time.length() >= 19) {
            r.addProperty("transDate", time.substring(0, 10));
            r.addProperty("transTime", time.substring(11));
        }
        String[][] lines = {{"merchantName", "商户名称", str(info, "merchantName")},
                {"merchantId", "商户编号", str(o, "merchantId")}, {"termId", "终端编号", str(o, "termId")},
                {"cardNo", "卡号", str(o, "bankCardNo")}, {"issNo", "发卡行", str(o, "bankName")},
                {"transType", "交易类型", voided ? "消费撤销" : "69".equals(str(o, "operType")) ? "圈存" : "消费"},
                {"batchNo", "批次号", str(o, "batchNo")}, {"voucherNo", "凭证号", r.get("voucherNo").getAsString()},
                {"authNo", "授权码", str(o, "authNo")}, {"refId", "参考号", str(o, "refId")},
                {"dateTime", "日期时间", time}, {"amount", "金额", "RMB " + yuan(str(o, "totalAmount"))},
                {"operator", "操作员", str(o, "employee")}, {"memo", "备注", str(o, "comments")}};
        JsonArray remarks = new JsonArray();
        JsonArray paper = new JsonArray();
        for (String[] l : lines) {
            JsonObject item = new JsonObject();
            item.addProperty("id", l[0]);
            item.addProperty("name", l[1]);
            item.addProperty("value", l[2]);
            item.addProperty("isMemoFlag", "0");
            remarks.add(item);
            paper.add(l[1] + ": " + l[2]);
        }
        r.add("salesSlipDetails", remarks);
        r.add("paperSalesSlipDetails", paper);
        return r;
    }

    // ------------------------------------------------------------ the reader

    /** BindDeviceAction: binds a reader to the session's merchant; a reader without the RIDs/AIDs gets them. */
    JsonObject bindDevice(Call call) throws HeaderError {
        Session s = FrontServer.needSession(call);
        String id = call.str("deviceId");
        if (!id.matches("[0-9A-Fa-f]{8,20}")) {
            return FrontServer.fail("2040", "设备编号无效");
        }
        String owner = devices.get(id);
        if (owner != null && !owner.equals(merchantId(s))) {
            return FrontServer.fail("2041", "该设备已被其他商户绑定");
        }
        if (owner == null) {
            devices.put(id, merchantId(s));
            JsonObject info = s.merchant.getAsJsonObject("info");
            JsonObject d = new JsonObject();
            d.addProperty("deviceId", id);
            d.addProperty("deviceType", "1");
            d.addProperty("state", "1");
            if (!info.has("deviceList")) {
                info.add("deviceList", new JsonArray());
            }
            info.getAsJsonArray("deviceList").add(d);
            info.addProperty("deviceCount", String.valueOf(info.getAsJsonArray("deviceList").size()));
        }
        JsonObject r = FrontServer.ok();
        r.addProperty("memo", "绑定成功");
        r.add("keyList", "true".equals(call.str("isRIDLoaded")) && "true".equals(call.str("isAIDLoaded"))
                && !"true".equals(call.str("isForce")) ? new JsonArray() : keys.deepCopy());
        return r;
    }

    /** UpdateDeviceRidOrAidAction: a bound reader reports whether it took the RIDs/AIDs. */
    JsonObject updateKeys(Call call) throws HeaderError {
        Session s = FrontServer.needSession(call);
        if (!merchantId(s).equals(devices.get(call.str("boxId")))) {
            return FrontServer.fail("2042", "设备未绑定");
        }
        return FrontServer.ok();
    }

    // ------------------------------------------------------------ helpers

    /** An issuer's refusal: success at the front, the card's answer in respCode. */
    private static JsonObject declined(String respCode, String info) {
        JsonObject r = FrontServer.ok();
        r.addProperty("respCode", respCode);
        r.addProperty("respInfo", info);
        return r;
    }

    private static String merchantId(Session s) {
        return str(s.merchant.getAsJsonObject("info"), "merchantId");
    }

    private static String mask(String pan) {
        return pan.substring(0, 6) + "******" + pan.substring(pan.length() - 4);
    }

    private static String yuan(String fen) {
        long f = fen.isEmpty() ? 0 : Long.parseLong(fen);
        return String.format("%d.%02d", f / 100, f % 100);
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    private static String str(JsonObject o, String name) {
        return FrontServer.s(o, name);
    }
}
