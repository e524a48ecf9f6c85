// Stand-in for the app's HTTP hosts: ads (mpos.ad) and their images, the update download, uploads (photo.url, image.url), web pages.
package standin.http;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Paths (the app's config points its keys here):
 * GET /ad/list (mpos.ad) answers the seed's "ads" with paths made absolute; GET /ad/img/NAME.png a generated PNG;
 * GET /download/NAME.apk a small zip with Content-Length; POST /upload/photo (photo.url, commons-httpclient
 * multipart, one part per file) answers {success, data:[FileInfo]}; POST /upload/image (image.url, AbHttpUtil
 * part "file") answers {fileHttpPath}; GET /upload/photos/ID/NAME (photos.url + a FileInfo's filePath) serves a
 * stored upload; any path listed in the seed's "pages" answers a plain HTML page; everything else is a 404.
 */
public class HttpStandIn {

    private HttpServer server;
    private ExecutorService executor;
    private String base;
    private JsonObject seed;
    private File uploadDir;
    private final List<File> uploads = new ArrayList<File>();

    /** Seed file: the folder named by standin.http.dir (default stubs/standin/http), else the classpath. */
    static String read(String name) throws IOException {
        File f = new File(System.getProperty("standin.http.dir", "stubs/standin/http"), name);
        if (f.isFile()) {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        }
        try (InputStream in = HttpStandIn.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException("http stand-in: missing " + f);
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static HttpStandIn start(int port) throws Exception {
        final HttpStandIn s = new HttpStandIn();
        s.seed = JsonParser.parseString(read("seed.json")).getAsJsonObject();
        String dir = System.getProperty("standin.upload.dir");
        s.uploadDir = dir != null ? new File(dir) : Files.createTempDirectory("standin-uploads").toFile();
        s.uploadDir.mkdirs();
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.base = "http://127.0.0.1:" + s.server.getAddress().getPort();
        s.handle("/", s::page);
        s.handle("/ad/list", s::adList);
        s.handle("/ad/img/", s::adImage);
        s.handle("/download/", s::download);
        s.handle("/upload/photo", s::uploadPhoto);
        s.handle("/upload/image", s::uploadImage);
        s.handle("/upload/photos/", s::storedFile);
        DynamicHttp.register(s);
        SendsHttp.register(s);
        s.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "http-standin");
            t.setDaemon(true);
            return t;
        });
        s.server.setExecutor(s.executor);
        s.server.start();
        return s;
    }

    /** Adds the handler for a path prefix (e.g. the dynamic-business bizlist and pack files). */
    public void handle(String path, final HttpHandler h) {
        server.createContext(path, ex -> {
            try {
                h.handle(ex);
            } finally {
                ex.close();
            }
        });
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Files stored by uploads so far, oldest first. */
    public synchronized List<File> uploads() {
        return new ArrayList<File>(uploads);
    }

    public File getUploadDir() {
        return uploadDir;
    }

    public static void main(String[] args) throws Exception {
        HttpStandIn s = start(Integer.getInteger("standin.http.port", 18680));
        System.out.println("http stand-in listening on " + s.base + ", uploads in " + s.uploadDir);
        Thread.currentThread().join();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** JSON without a charset: NetManager reads an upload answer as ISO-8859-1 bytes re-read as UTF-8. */
    private static void sendJson(HttpExchange ex, JsonElement json) throws IOException {
        send(ex, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=UTF-8", ("not found: " + ex.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A page listed in the seed, naming what it is and the query it was opened with. */
    private void page(HttpExchange ex) throws IOException {
        JsonElement title = seed.getAsJsonObject("pages").get(ex.getRequestURI().getPath());
        if (title == null) {
            notFound(ex);
            return;
        }
        String query = ex.getRequestURI().getQuery();
        String html = "<html><head><meta charset=\"UTF-8\"><title>" + esc(title.getAsString()) + "</title></head><body><h1>"
                + esc(title.getAsString()) + "</h1>" + (query == null ? "" : "<p>" + esc(query) + "</p>") + "</body></html>";
        send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** The seed's ads, with every picUri/linkUri that is a path made into a URL of this server. */
    private void adList(HttpExchange ex) throws IOException {
        JsonObject ads = seed.getAsJsonObject("ads").deepCopy();
        for (Map.Entry<String, JsonElement> list : ads.getAsJsonObject("results").entrySet()) {
            for (JsonElement item : list.getValue().getAsJsonArray()) {
                for (String key : Arrays.asList("picUri", "linkUri")) {
                    String v = item.getAsJsonObject().get(key).getAsString();
                    if (v.startsWith("/")) {
                        item.getAsJsonObject().addProperty(key, base + v);
                    }
                }
            }
        }
        sendJson(ex, ads);
    }

    /** A PNG of bands whose colours follow the file name, so each ad looks different. */
    private void adImage(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/ad/img/".length());
        BufferedImage img = new BufferedImage(720, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        int h = name.hashCode();
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(Color.HSBtoRGB(((h >>> 8) % 360 + i * 20) / 360f, 0.6f, 0.9f - i * 0.08f)));
            g.fillRect(0, i * 50, 720, 50);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
    }

    /** The update package: a zip of a few KB, sent with its Content-Length. */
    private void download(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/download/".length());
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            z.setLevel(0);
            z.putNextEntry(new ZipEntry("update.txt"));
            for (int i = 0; i < 100; i++) {
                z.write(("stand-in update package " + name + ", line " + i + "\n").getBytes(StandardCharsets.UTF_8));
            }
        }
        send(ex, 200, "application/vnd.android.package-archive", zip.toByteArray());
    }

    /** photo.url: every file part is stored; answers the FileInfo list UploadFileAction.UploadFileResponse reads (filePath below photos.url). */
    private void uploadPhoto(HttpExchange ex) throws IOException {
        JsonArray data = new JsonArray();
        for (File f : storeParts(ex)) {
            JsonObject fi = new JsonObject();
            String name = f.getName();
            fi.addProperty("uploadFileName", name);
            fi.addProperty("filePath", "/" + f.getParentFile().getName() + "/" + name);
            fi.addProperty("fileType", name.substring(name.lastIndexOf('.') + 1));
            fi.addProperty("fileSize", String.valueOf(f.length()));
            data.add(fi);
        }
        JsonObject r = new JsonObject();
        r.addProperty("success", String.valueOf(data.size() > 0));
        if (data.size() == 0) {
            r.addProperty("errInfo", "no file in the request");
        }
        r.add("data", data);
        sendJson(ex, r);
    }

    /** image.url: stores part "file"; answers its fileHttpPath. */
    private void uploadImage(HttpExchange ex) throws IOException {
        JsonObject r = new JsonObject();
        for (File f : storeParts(ex)) {
            r.addProperty("fileHttpPath", base + "/upload/photos/" + f.getParentFile().getName() + "/" + f.getName());
        }
        sendJson(ex, r);
    }

    /** Serves a stored upload (the merchant logo is fetched back from here). */
    private void storedFile(HttpExchange ex) throws IOException {
        File f = new File(uploadDir, ex.getRequestURI().getPath().substring("/upload/photos/".length()));
        if (!f.isFile() || !f.getCanonicalPath().startsWith(uploadDir.getCanonicalPath())) {
            notFound(ex);
            return;
        }
        send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
    }

    /** Stores each multipart part that has a filename under uploadDir/N/filename, N counting the requests. */
    private List<File> storeParts(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        List<File> stored = new ArrayList<File>();
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return stored;
        }
        byte[] delim = ("\r\n--" + type.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        File dir;
        synchronized (this) {
            int n = 1;
            while (new File(uploadDir, String.valueOf(n)).exists()) {
                n++;
            }
            dir = new File(uploadDir, String.valueOf(n));
            dir.mkdirs();
        }
        // The body starts with the delimiter less its CRLF; each part is headers, a blank line, then data.
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
        while (pos >= 0) {
            int start = pos + delim.length - 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int fn = head.indexOf("filename=\"");
            if (fn >= 0) {
                String name = new File(head.substring(fn + 10, head.indexOf('"', fn + 10))).getName();
                File f = new File(dir, name);
                Files.write(f.toPath(), Arrays.copyOfRange(body, headEnd + 4, next));
                stored.add(f);
            }
            pos = next + 2;
        }
        synchronized (this) {
            uploads.addAll(stored);
        }
        return stored;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
