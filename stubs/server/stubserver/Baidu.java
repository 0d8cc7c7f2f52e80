// Stand-in for the maker's backend and Baidu's AI endpoints: this part answers the Baidu paths (oauth, ERNIE chat, censor, images).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import javax.imageio.ImageIO;

/**
 * Answers Baidu's oauth, ERNIE chat, text-censor, SD-XL, image-understanding and ERNIE-ViLG paths
 * from in-memory maps; unlike Baidu, no model runs, so every answer is built from the request by
 * fixed rules, and each asynchronous task is already finished when it is created.
 */
class Baidu {
    static final String CLIENT_ID = "qbzn-client-id", CLIENT_SECRET = "qbzn-client-secret";
    static final int MAX_CHARS = 2000;
    static final List<String> CENSOR_WORDS = List.of("违禁词", "赌博", "毒品");

    private final StubServer server;
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, String[]> understandTasks = new HashMap<>();
    private final Map<String, List<String>> drawTasks = new HashMap<>();
    private final Map<String, int[]> images = new HashMap<>();
    private long nextId = 1000;

    Baidu(StubServer server) { this.server = server; }

    /**
     * Tokens issued here stay in the set until the server stops, whatever expires_in says, whereas
     * Baidu's tokens stop working once they expire.
     */
    synchronized String issueToken() {
        String t = "24." + UUID.randomUUID().toString().replace("-", "") + ".2592000." + System.currentTimeMillis() / 1000;
        tokens.add(t);
        return t;
    }

    void handle(HttpExchange ex, String path, String body) throws IOException {
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        if (path.startsWith("images/")) {
            int[] img;
            synchronized (this) { img = images.get(path.substring(7).replace(".png", "")); }
            if (img == null) { server.send(ex, 404, "text/plain", "not found"); return; }
            server.sendBytes(ex, 200, "image/png", png(img[0], img[1], img[2], img[3]));
            return;
        }
        if (path.equals("oauth/2.0/token")) {
            if (CLIENT_ID.equals(q.get("client_id")) && CLIENT_SECRET.equals(q.get("client_secret"))
                    && "client_credentials".equals(q.get("grant_type"))) {
                server.sendJson(ex, 200, obj("access_token", issueToken(), "expires_in", 2592000, "scope", "public"));
            } else {
                server.sendJson(ex, 401, obj("error", "invalid_client", "error_description", "unknown client id or secret"));
            }
            return;
        }
        synchronized (this) {
            if (!tokens.contains(q.get("access_token"))) {
                server.sendJson(ex, 200, err(110, "Access token invalid or no longer valid"));
                return;
            }
        }
        if (path.equals("rpc/2.0/ai_custom/v1/wenxinworkshop/chat/completions")) { chat(ex, parse(body)); return; }
        Object answer;
        synchronized (this) {
            JsonObject in = parse(body);
            switch (path) {
                case "rest/2.0/solution/v1/text_censor/v2/user_defined": answer = censor(form(body).getOrDefault("text", "")); break;
                case "rpc/2.0/ai_custom/v1/wenxinworkshop/text2image/sd_xl": answer = sdxl(in); break;
                case "rest/2.0/image-classify/v1/image-understanding/request": answer = understand(in); break;
                case "rest/2.0/image-classify/v1/image-understanding/get-result": answer = understandResult(str(in, "task_id")); break;
                case "rpc/2.0/ernievilg/v1/txt2imgv2": answer = draw(in); break;
                case "rpc/2.0/ernievilg/v1/getImgv2": answer = drawResult(str(in, "task_id")); break;
                default: server.sendJson(ex, 404, err(3, "Unsupported openapi method")); return;
            }
        }
        server.sendJson(ex, 200, answer);
    }

    /**
     * Unlike ERNIE, which generates a reply, the answer is a fixed sentence that echoes the last
     * user message and counts turns, messages and characters; in stream mode it is cut into
     * several pieces sent 50 ms apart.
     */
    private void chat(HttpExchange ex, JsonObject in) throws IOException {
        JsonArray messages = in.has("messages") && in.get("messages").isJsonArray() ? in.getAsJsonArray("messages") : new JsonArray();
        int chars = 0, turns = 0;
        String last = "";
        for (JsonElement e : messages) {
            String content = str(e.getAsJsonObject(), "content");
            chars += content.length();
            if ("user".equals(str(e.getAsJsonObject(), "role"))) { turns++; last = content; }
        }
        if (turns == 0) { server.sendJson(ex, 200, err(336003, "the messages must contain a user message")); return; }
        if (chars > MAX_CHARS) { server.sendJson(ex, 200, err(336103, "the max input characters is " + MAX_CHARS)); return; }
        String system = str(in, "system");
        String answer = (system.isEmpty() ? "" : "（以「" + cut(system, 30) + "」的身份回答）")
                + "这是第" + turns + "轮提问，你说的是：「" + last + "」。我已读过全部" + messages.size() + "条消息，共" + chars + "个字。";
        String id = "as-" + Long.toHexString(answer.hashCode() & 0xffffffffL);
        if (!in.has("stream") || !in.get("stream").getAsBoolean()) {
            server.sendJson(ex, 200, obj("id", id, "object", "chat.completion", "result", answer, "is_end", true));
            return;
        }
        int n = Math.max(3, (answer.length() + 59) / 60), size = (answer.length() + n - 1) / n;
        ex.getResponseHeaders().set("Content-Type", "text/event-stream; charset=utf-8");
        ex.sendResponseHeaders(200, 0);
        try (OutputStream out = ex.getResponseBody()) {
            for (int i = 0, start = 0; start < answer.length(); i++, start += size) {
                String piece = answer.substring(start, Math.min(answer.length(), start + size));
                boolean end = start + size >= answer.length();
                String event = "data: " + StubServer.GSON.toJson(obj("id", id, "sentence_id", i, "result", piece, "is_end", end)) + "\n\n";
                out.write(event.getBytes(StandardCharsets.UTF_8));
                out.flush();
                try {
                    if (!end) Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * Only the words in CENSOR_WORDS are checked, by plain substring match, and the
     * AITOOL_BLACK_WORDS config is not read, while Baidu's user_defined censor applies the
     * strategy configured for the account.
     */
    private Object censor(String text) {
        List<String> hits = new ArrayList<>();
        for (String w : CENSOR_WORDS) if (text.contains(w)) hits.add(w);
        return hits.isEmpty() ? obj("log_id", nextId++, "conclusion", "合规", "conclusionType", 1) : obj("log_id", nextId++,
                "conclusion", "不合规", "conclusionType", 2, "data", List.of(obj("msg", "存在违禁内容：" + String.join("、", hits))));
    }

    /**
     * Each image is a two-colour gradient PNG whose colours come from a hash of the prompt and
     * index, not a picture drawn from the prompt as SD-XL returns.
     */
    private Object sdxl(JsonObject in) {
        String prompt = str(in, "prompt");
        if (prompt.isEmpty()) return err(336001, "prompt is empty");
        String[] size = (str(in, "size").isEmpty() ? "1024x1024" : str(in, "size")).split("x");
        int n = in.has("n") ? in.get("n").getAsInt() : 1;
        List<Object> data = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            int[] c = colors(prompt, i);
            byte[] png = png(Integer.parseInt(size[0].trim()), Integer.parseInt(size[1].trim()), c[0], c[1]);
            data.add(obj("object", "image", "index", i, "b64_image", Base64.getEncoder().encodeToString(png)));
        }
        return obj("id", "as-" + nextId++, "object", "image", "created", System.currentTimeMillis() / 1000, "data", data);
    }

    /**
     * The description gives only the byte count, the size and an average colour sampled about 32
     * times along each side; the question is echoed, not answered.
     */
    private Object understand(JsonObject in) {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(str(in, "image"));
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        if (bytes.length == 0) return err(216201, "image format error");
        String question = str(in, "question");
        if (question.isEmpty()) return err(216100, "invalid param: question");
        String desc = "这张图片大小为" + bytes.length + "字节";
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
            if (img != null) {
                long r = 0, g = 0, b = 0, count = 0;
                for (int y = 0; y < img.getHeight(); y += Math.max(1, img.getHeight() / 32))
                    for (int x = 0; x < img.getWidth(); x += Math.max(1, img.getWidth() / 32), count++) {
                        int p = img.getRGB(x, y);
                        r += p >> 16 & 255; g += p >> 8 & 255; b += p & 255;
                    }
                desc += "，宽" + img.getWidth() + "像素、高" + img.getHeight() + "像素，平均颜色为"
                        + String.format("#%02X%02X%02X", r / count, g / count, b / count);
            }
        } catch (IOException ignored) {
        }
        String id = String.valueOf(nextId++);
        understandTasks.put(id, new String[]{"关于「" + question + "」：" + desc + "。", desc + "。"});
        return obj("log_id", nextId, "result", obj("task_id", id));
    }

    private Object understandResult(String id) {
        String[] desc = understandTasks.get(id);
        if (desc == null) return err(282004, "任务不存在：" + id);
        return obj("log_id", nextId, "result", obj("task_id", id, "ret_code", 0, "ret_msg", "success",
                "description", desc[0], "description_to_llm", desc[1]));
    }

    /**
     * The task is stored already finished, so drawResult reports SUCCESS with progress 1 on the
     * first poll, with image URLs served back by this server under images/.
     */
    private Object draw(JsonObject in) {
        String prompt = str(in, "prompt");
        if (prompt.isEmpty()) return err(282003, "missing parameters: prompt");
        int w = in.has("width") ? in.get("width").getAsInt() : 1024, h = in.has("height") ? in.get("height").getAsInt() : 1024;
        int n = in.has("image_num") ? in.get("image_num").getAsInt() : 1;
        long id = nextId++;
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            int[] c = colors(prompt, i);
            images.put(id + "_" + i, new int[]{w, h, c[0], c[1]});
            ids.add(id + "_" + i);
        }
        drawTasks.put(String.valueOf(id), ids);
        return obj("log_id", id, "data", obj("primary_task_id", id, "task_id", id));
    }

    private Object drawResult(String id) {
        List<String> ids = drawTasks.get(id);
        if (ids == null) return err(282004, "任务不存在：" + id);
        List<Object> subs = new ArrayList<>();
        for (String img : ids) {
            int[] s = images.get(img);
            subs.add(obj("sub_task_status", "SUCCESS", "sub_task_progress", 1, "sub_task_error_code", 0,
                    "final_image_list", List.of(obj("img_approve_conclusion", "pass",
                            "img_url", server.url() + "images/" + img + ".png", "width", s[0], "height", s[1]))));
        }
        return obj("log_id", nextId, "data", obj("task_id", Long.parseLong(id), "task_status", "SUCCESS",
                "task_progress", 1, "sub_task_result_list", subs));
    }

    /** Two RGB colours (top and bottom of a gradient) derived from the prompt and the image index. */
    static int[] colors(String prompt, int index) {
        int h = (prompt + "#" + index).hashCode();
        return new int[]{h & 0xffffff, (h * 31 + 0x5a5a5a) & 0xffffff};
    }

    /** A width x height RGB PNG, a vertical gradient from top to bottom. */
    static byte[] png(int w, int h, int top, int bottom) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[1 + 3 * w];
                for (int y = 0; y < h; y++) {
                    for (int k = 0; k < 3; k++) {
                        int a = top >> (16 - 8 * k) & 255, b = bottom >> (16 - 8 * k) & 255;
                        byte v = (byte) (a + (b - a) * y / Math.max(1, h - 1));
                        for (int x = 0; x < w; x++) row[1 + 3 * x + k] = v;
                    }
                    z.write(row);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w); d.writeInt(h); d.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    static Map<String, Object> err(int code, String msg) { return obj("error_code", code, "error_msg", msg); }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static JsonObject parse(String body) {
        try {
            JsonElement e = JsonParser.parseString(body);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static Map<String, String> form(String raw) {
        Map<String, String> m = new HashMap<>();
        for (String part : String.valueOf(raw).split("&")) {
            int i = part.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(part.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(part.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String cut(String s, int n) { return s.length() <= n ? s : s.substring(0, n) + "…"; }
}
