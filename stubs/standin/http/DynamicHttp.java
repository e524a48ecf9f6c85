// Part of the HTTP stand-in: the dynamic-business host (bizlist answer, signed MonitorBizList.zip, business packs and icons).
package standin.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * POST /bcs/bizlist (bcs.bizlist.url, a BizAppListAction JSON request) answers the list's signature and address and
 * the codes to show; GET /bcs/res/NAME serves MonitorBizList.zip and the packs (CODE.dl, a zip of the seed's files),
 * GET /bcs/img/CODE.png the icons; POST /bcs/upload (a pack's file upload, multipart) answers {resultStatus, resultInfo}. All are built from dynamic-seed.json at start; the list's XML carries each file's
 * SHA-1 and the list zip is signed (SHA1withRSA over its SHA-1 in lowercase hex) with dynamic_rsa_private.pem, whose
 * public part is the app's bcs.verify_key_mod/exp. {@link #tamper} makes the host serve a file changed after signing.
 */
public class DynamicHttp {

    private static volatile String tampered;

    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final JsonObject seed;
    private final String base;
    private String listSignature;

    /** From now on the named file (e.g. "MonitorBizList.zip", "MEMBERS.dl") is served with one byte more; null ends it. */
    public static void tamper(String name) {
        tampered = name;
    }

    static void register(HttpStandIn s) throws Exception {
        final DynamicHttp d = new DynamicHttp(JsonParser.parseString(HttpStandIn.read("dynamic-seed.json")).getAsJsonObject(),
                "http://127.0.0.1:" + s.getPort());
        s.handle("/bcs/bizlist", d::bizList);
        s.handle("/bcs/res/", ex -> d.file(ex, "/bcs/res/"));
        s.handle("/bcs/img/", ex -> d.file(ex, "/bcs/img/"));
        s.handle("/bcs/upload", DynamicHttp::upload);
    }

    private DynamicHttp(JsonObject seed, String base) throws Exception {
        this.seed = seed;
        StringBuilder apps = new StringBuilder();
        for (JsonElement e : seed.getAsJsonArray("apps")) {
            JsonObject app = e.getAsJsonObject();
            String code = app.get("bizCode").getAsString();
            String resUrl = "";
            String resSign = "";
            if (app.has("files")) {
                ByteArrayOutputStream zip = new ByteArrayOutputStream();
                try (ZipOutputStream z = new ZipOutputStream(zip)) {
                    for (Map.Entry<String, JsonElement> f : app.getAsJsonObject("files").entrySet()) {
                        z.putNextEntry(new ZipEntry(f.getKey()));
                        z.write(f.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
                    }
                }
                files.put(code + ".dl", zip.toByteArray());
                resUrl = base + "/bcs/res/" + code + ".dl";
                resSign = sha1(zip.toByteArray());
            }
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.decode(app.get("icon").getAsString()).getRGB();
            for (int y = 0; y < 96; y++) {
                for (int x = 0; x < 96; x++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            files.put(code + ".png", png.toByteArray());
            String params = app.get("bizParams").getAsString().replace("\"url\":\"/", "\"url\":\"" + base + "/");
            apps.append("<bizApp>").append(tag("bizCode", code)).append(tag("bizName", app.get("bizName").getAsString()))
                    .append(tag("bizType", app.get("bizType").getAsString())).append(tag("bizStatus", "1"))
                    .append(tag("bizTip", "")).append(tag("bizParams", params))
                    .append(tag("bizGroupCode", app.get("bizGroupCode").getAsString()))
                    .append(tag("mustUpdateStatus", app.get("mustUpdateStatus").getAsString()))
                    .append(tag("bizResUrl", resUrl)).append(tag("bizResMd5", resSign))
                    .append("<bizFileRes><android>").append(tag("resUrl", base + "/bcs/img/" + code + ".png"))
                    .append(tag("resSign", sha1(png.toByteArray()))).append("</android></bizFileRes></bizApp>\n");
        }
        StringBuilder groups = new StringBuilder();
        for (JsonElement e : seed.getAsJsonArray("groups")) {
            JsonObject g = e.getAsJsonObject();
            groups.append("<bizGroup>").append(tag("groupCode", g.get("groupCode").getAsString()))
                    .append(tag("groupName", g.get("groupName").getAsString()))
                    .append(tag("groupSortNumber", g.get("groupSortNumber").getAsString())).append("</bizGroup>\n");
        }
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<configrations>\n<bizApps>\n" + apps
                + "</bizApps>\n<bizGroups>\n" + groups + "</bizGroups>\n</configrations>\n";
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            z.putNextEntry(new ZipEntry("MonitorBizList.xml"));
            z.write(xml.getBytes(StandardCharsets.UTF_8));
        }
        files.put("MonitorBizList.zip", zip.toByteArray());
        String pem = HttpStandIn.read("dynamic_rsa_private.pem").replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initSign(key);
        sig.update(sha1(zip.toByteArray()).getBytes(StandardCharsets.US_ASCII));
        listSignature = hex(sig.sign());
        this.base = base;
    }

    private static String tag(String name, String value) {
        return "<" + name + ">" + value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
    }

    private static String sha1(byte[] data) throws Exception {
        return hex(MessageDigest.getInstance("SHA-1").digest(data));
    }

    private static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The list for the client's user: its address and signature, and the codes it shows; errors for a bad request. */
    private void bizList(HttpExchange ex) throws IOException {
        JsonObject r = new JsonObject();
        JsonObject req = null;
        try {
            req = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            // answered below as a format error
        }
        if (req == null) {
            r.addProperty("errCode", "0002");
            r.addProperty("errInfo", "请求报文格式错误");
        } else if (!req.has("sysCode") || !"03".equals(req.get("sysCode").getAsString())) {
            r.addProperty("errCode", "0003");
            r.addProperty("errInfo", "未知的系统编号");
        } else if (!req.has("userCode") || req.get("userCode").getAsString().isEmpty()) {
            r.addProperty("errCode", "0004");
            r.addProperty("errInfo", "用户编号不能为空");
        } else {
            r.addProperty("errCode", "0000");
            r.addProperty("errInfo", "成功");
            r.addProperty("bizListSignature", listSignature);
            r.addProperty("bizListResUrl", base + "/bcs/res/MonitorBizList.zip");
            r.addProperty("curBizCodes", seed.get("curBizCodes").getAsString());
            r.addProperty("curAdsCode", seed.get("curAdsCode").getAsString());
            r.addProperty("boxId", "");
            r.addProperty("merchantCode", "");
            r.addProperty("merchantName", "");
            r.addProperty("terminalId", "");
        }
        send(ex, 200, "application/json; charset=UTF-8", r.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange ex, String prefix) throws IOException {
        String name = ex.getRequestURI().getPath().substring(prefix.length());
        byte[] data = files.get(name);
        if (data == null || name.endsWith(".png") != prefix.equals("/bcs/img/")) {
            send(ex, 404, "text/plain; charset=UTF-8", ("not found: " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (name.equals(tampered)) {
            data = java.util.Arrays.copyOf(data, data.length + 1);
        }
        send(ex, 200, "application/octet-stream", data);
    }

    /** A page's upload: success naming the received file part and its size; an error when no file or an empty one came. */
    private static void upload(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        JsonObject r = new JsonObject();
        r.addProperty("resultStatus", "error");
        r.addProperty("resultInfo", "没有收到文件");
        if (type.contains("boundary=")) {
            for (String part : body.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
                int head = part.indexOf("\r\n\r\n");
                int name = part.indexOf("filename=\"");
                if (head > 0 && name > 0 && name < head && part.length() - head - 6 > 0) {
                    r.addProperty("resultStatus", "success");
                    r.addProperty("resultInfo", new String(part.substring(name + 10, part.indexOf('"', name + 10))
                            .getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) + " " + (part.length() - head - 6));
                }
            }
        }
        send(ex, 200, "application/json; charset=UTF-8", r.toString().getBytes(StandardCharsets.UTF_8));
    }
}
