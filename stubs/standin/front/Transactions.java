// Part of the front-server stand-in: the one store of transactions; payment handlers add to it, the record queries read it.
package standin.front;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * One record a transaction, as a JsonObject with the field names of the app's query answers:
 * orderId, merchantId, termId, employee (cashier id or ""), operType ("62" collection, "63" agent pay,
 * "65" quota recharge, "67" agricultural, "45" withdrawal, other codes convenience), saleType ("0"/"10"/"11"
 * card, "38" code paid by phone, "40" QR code), orderState ("0" to pay, "1" success, "2" failed, "3" reversing,
 * "4" voided, "5" voiding), totalAmount / amount (cents), fee (cents), bankCardNo, bankName, orderTime and
 * payTime ("yyyy-MM-dd HH:mm:ss"), refId, boxId, billNo, mobileNo, comments, productName;
 * agent pay adds approvalState ("2" to review, "3" approved, "4" refused); code payments add targetSys,
 * merOrderId, paySeqId. Missing fields read as "".
 */
class Transactions {
    static final String TIME = "yyyy-MM-dd HH:mm:ss";

    /** In the order they were made. */
    final List<JsonObject> records = new ArrayList<>();

    synchronized void add(JsonObject record) {
        records.add(record);
    }

    /** The order the request names, of the session's merchant or of the merchant the request is for (billsMID). */
    JsonObject order(FrontServer.Call call) throws FrontServer.HeaderError {
        String own = FrontServer.s(FrontServer.needSession(call).merchant.getAsJsonObject("info"), "merchantId");
        JsonObject r = call.str("orderId").isEmpty() ? null : find(call.str("orderId"));
        return r != null && (own.equals(FrontServer.s(r, "merchantId")) || call.str("billsMID").equals(FrontServer.s(r, "merchantId"))) ? r : null;
    }

    synchronized JsonObject find(String orderId) {
        for (JsonObject r : records) {
            if (orderId.equals(FrontServer.s(r, "orderId"))) {
                return r;
            }
        }
        return null;
    }

    /** The merchant's records whose day (of payTime, else orderTime) is within [from, to] (yyyy-MM-dd, "" = open), newest first. */
    synchronized List<JsonObject> query(String merchantId, String from, String to) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : records) {
            String day = day(r);
            if (merchantId.equals(FrontServer.s(r, "merchantId")) && (from.isEmpty() || day.compareTo(from) >= 0)
                    && (to.isEmpty() || day.compareTo(to) <= 0)) {
                out.add(0, r);
            }
        }
        return out;
    }

    static String day(JsonObject r) {
        String t = FrontServer.s(r, "payTime").isEmpty() ? FrontServer.s(r, "orderTime") : FrontServer.s(r, "payTime");
        return t.length() >= 10 ? t.substring(0, 10) : t;
    }

    static String now() {
        return new SimpleDateFormat(TIME).format(new Date());
    }

    static String today() {
        return now().substring(0, 10);
    }

    /** Whether value is one of a comma list ("" matches all). */
    static boolean in(String list, String value) {
        return list.isEmpty() || Arrays.asList(list.split(",")).contains(value);
    }
}
