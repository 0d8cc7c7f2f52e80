/*
 * Exercises AiInterface, AuthService and ContentReviewInterface against the StubServer from
 * AppTest, and against short-lived local HttpServer instances for the stream and failure cases.
 * Each call gets a Rec that logs its callbacks as strings. waitDone pumps the main looper until
 * the completion or too-long callback arrives, and the assertions then compare the logged
 * sequence. Tests may change AI_HOST or BASE_URL because AppTest points both back at StubServer
 * before every test.
 */
package com.cynemex.ai5_version2;

import static org.junit.Assert.*;

import com.cynemex.ai5_version2.database.entity.ChatInfo;
import com.cynemex.ai5_version2.entity.ImgResultBean;
import com.cynemex.ai5_version2.net.CacheUtils;
import com.cynemex.ai5_version2.net.DataResponse;
import com.cynemex.ai5_version2.net.HttpUtils;
import com.cynemex.ai5_version2.net.ai.*;
import com.cynemex.ai5_version2.ui.AboutMeActivity;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import okhttp3.Call;

/** AiInterface's calls made as the screens make them, answered by the stand-in server. */
public class AiInterfaceTest extends AppTest {

    /** Records every callback of the four listener kinds, in order. */
    static class Rec implements AiInterface.Listener, AiInterface.Listener2, AiInterface.Listener3, AiInterface.ListenerStr {
        /**
         * Each event string starts with its kind: ok: for results, err: for errors, the numeric
         * status for streamed parts, or the plain words done and long.
         */
        final List<String> events = new ArrayList<>();
        Call call;

        public void onSucceed(String result) { events.add("ok:" + result); }
        public void onSucceed(ImgResultBean info) { events.add("ok:" + info.description); }
        public void onSucceed(int status, String info) { events.add(status + ":" + info); }
        public void onError(String errMsg) { events.add("err:" + errMsg); }
        public void onComplete() { events.add("done"); }
        /**
         * The Call is stored rather than logged, so a test can assert that the streaming request
         * handed one over.
         */
        public void onCancel(Call call) { this.call = call; }
        public void onToLongError() { events.add("long"); }

        Rec waitDone() {
            // Either completion or the too-long callback ends the wait, and a run that produces
            // neither fails at AppTest.waitFor's timeout.
            waitFor("callbacks", () -> events.contains("done") || events.contains("long"));
            return this;
        }

        String first() {
            // Returns the text after the first colon of the first event, so ok:abc gives abc; at
            // least one event must exist.
            return events.get(0).substring(events.get(0).indexOf(':') + 1);
        }
    }

    static ChatInfo msg(int role, String text) {
        // Builds a ChatInfo with the given role and text; the tests use role 1 for a question and
        // 0 for an answer.
        return new ChatInfo("m", role, 0, "", text, false, 0);
    }

    static String size(byte[] png) throws Exception {
        // Decodes the bytes with ImageIO and reports the dimensions as WIDTHxHEIGHT, for example
        // 64x48.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
        return image.getWidth() + "x" + image.getHeight();
    }

    @Test
    public void chatWholeAndStreamedAnswerFromMessages() throws Exception {
        AboutMeActivity act = start(AboutMeActivity.class);
        Rec whole = new Rec();
        // With the whole-answer listener, the test expects exactly one ok event and then done, and
        // the reply must mention the system prompt and round 1.
        AiInterface.requestErnieBot(act, DataUtil.transitionData("你好吗", "你是诗人"), new ArrayList<>(), (AiInterface.Listener) whole);
        assertEquals(2, whole.waitDone().events.size());
        assertTrue(whole.first(), whole.first().startsWith("（以「你是诗人」的身份回答）这是第1轮提问，你说的是：「你好吗」"));

        List<ChatInfo> list = List.of(msg(1, "第一问"), msg(0, "第一答"), msg(1, "第二问"));
        Rec stream = new Rec();
        // The cast to Listener3 selects the streaming overload, where the test expects status 0 on
        // the first piece, 1 on later pieces, and 2 with the full text.
        AiInterface.requestErnieBot(act, DataUtil.transitionData(list, null), list, (AiInterface.Listener3) stream);
        stream.waitDone();
        assertNotNull(stream.call);
        StringBuilder pieces = new StringBuilder();
        // The last two events, the 2: total and done, are skipped, and the piece texts are joined
        // so they can be compared with that total.
        for (int i = 0; i < stream.events.size() - 2; i++) {
            assertTrue(stream.events.get(i).startsWith(i == 0 ? "0:" : "1:"));
            pieces.append(stream.events.get(i).substring(2));
        }
        assertTrue(stream.events.size() > 4);
        assertEquals("2:" + pieces, stream.events.get(stream.events.size() - 2));
        // The answer's mention of round 2 and three messages shows that the whole list was sent,
        // not just the last question.
        assertTrue(pieces.toString(), pieces.toString().startsWith("这是第2轮提问，你说的是：「第二问」。我已读过全部3条消息"));
    }

    /** The streamed chat's callbacks when the AI host sends these parts of a body, one write each. */
    static List<String> streamed(AboutMeActivity act, byte[]... parts) throws Exception {
        // Port 0 lets the OS choose a free port, which is read back through getAddress to build
        // AI_HOST.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            // A length of 0 makes the response chunked, so each write, flushed and followed by a
            // 100 ms pause, reaches the client as a separate piece.
            ex.sendResponseHeaders(200, 0);
            try (OutputStream out = ex.getResponseBody()) {
                for (byte[] part : parts) {
                    out.write(part);
                    out.flush();
                    Thread.sleep(100);
                }
            } catch (InterruptedException ignored) {
            }
        });
        http.start();
        AiInterface.AI_HOST = "http://127.0.0.1:" + http.getAddress().getPort();
        try {
            List<ChatInfo> list = List.of(msg(1, "你好"));
            Rec rec = new Rec();
            AiInterface.requestErnieBot(act, DataUtil.transitionData(list, null), list, (AiInterface.Listener3) rec);
            return rec.waitDone().events;
        } finally {
            // The server is stopped in finally, so a failed wait does not leave the port bound.
            http.stop(0);
        }
    }

    @Test
    public void streamTakesEventsByLineAndEveryFailureEndsWithAnError() throws Exception {
        AboutMeActivity act = start(AboutMeActivity.class);
        byte[] body = "data: {\"result\":\"你好\"}\n\ndata: {\"result\":\"世界\"}\n\ndata: {\"result\":\"！\"}\n\n"
                .getBytes(StandardCharsets.UTF_8);
        // The split falls one byte past the start of the searched byte run, so the first write
        // ends partway through a multi-byte character; the expected 1:世界 shows the piece still
        // decodes whole.
        int split = new String(body, StandardCharsets.ISO_8859_1).indexOf("\u00e4\u00b8\u0096") + 1; // inside 世
        assertEquals(List.of("0:你好", "1:世界", "1:！", "2:你好世界！", "done"),
                streamed(act, Arrays.copyOf(body, split), Arrays.copyOfRange(body, split, body.length)));
        // With no parts the response body is empty, and the expected result is the fetch-failed
        // error followed by done.
        assertEquals(List.of("err:获取结果失败，请重试", "done"), streamed(act));

        // Port 1 is expected to refuse connections, so both picture calls must report an err:
        // event first.
        AiInterface.AI_HOST = "http://127.0.0.1:1";
        Rec draw = new Rec();
        AiInterface.aiPicture(act, "山水画", 32, 16, 1, 0, null, draw);
        assertTrue(draw.waitDone().events.get(0).startsWith("err:"));
        Rec drawn = new Rec();
        AiInterface.aiPictureTaskResult(act, "1", drawn);
        assertTrue(drawn.waitDone().events.get(0).startsWith("err:"));

        // Setting the token time to 0 makes the cached token stale, so the next chat has to fetch
        // a token from BASE_URL, which now points at the refused port and produces the token
        // error.
        CacheUtils.setBaiduTokenTime("AI", 0);
        HttpUtils.BASE_URL = "http://127.0.0.1:1/";
        Rec stream = new Rec();
        AiInterface.requestErnieBot(act, DataUtil.transitionData("你好", null), new ArrayList<>(), (AiInterface.Listener3) stream);
        assertEquals(List.of("err:获取Token失败，请重试", "done"), stream.waitDone().events);
    }

    @Test
    public void imagesAreMadeAndUnderstoodFromTheRequest() throws Exception {
        AboutMeActivity act = start(AboutMeActivity.class);
        Rec sdxl = new Rec();
        AiInterface.requestErnieBotImage(act, "{\"prompt\":\"一只猫\",\"size\":\"64x48\",\"n\":1}", sdxl);
        // Reads data[0].b64_image from the JSON result and checks that the decoded image has the
        // requested 64x48 size.
        String b64 = new JSONObject(sdxl.waitDone().first()).getJSONArray("data").getJSONObject(0).getString("b64_image");
        assertEquals("64x48", size(Base64.getDecoder().decode(b64)));

        Rec ask = new Rec();
        AiInterface.requestImgComprehend(act, new JSONObject().put("image", b64).put("question", "图里有什么").toString(), ask);
        // Image comprehension takes two steps: the first call returns a task id, and the result
        // call made with that id returns the description.
        String taskId = ask.waitDone().first();
        Rec result = new Rec();
        AiInterface.requestImgComprehendResult(act, new JSONObject().put("task_id", taskId).toString(), result);
        String description = result.waitDone().first();
        assertTrue(description, description.startsWith("关于「图里有什么」") && description.contains("宽64像素、高48像素"));

        Rec draw = new Rec();
        AiInterface.aiPicture(act, "山水画", 32, 16, 1, 0, null, draw);
        Rec drawn = new Rec();
        // The task id from aiPicture is passed to aiPictureTaskResult, and the image at the
        // returned URL is downloaded to check the 32x16 size.
        AiInterface.aiPictureTaskResult(act, draw.waitDone().first(), drawn);
        JSONObject image = new JSONObject(drawn.waitDone().first()).getJSONObject("data").getJSONArray("sub_task_result_list")
                .getJSONObject(0).getJSONArray("final_image_list").getJSONObject(0);
        assertEquals("32x16", size(new URL(image.getString("img_url")).openStream().readAllBytes()));
    }

    @Test
    public void tokensAreCachedForTwoHoursAndAuthUsesTheAppsClient() {
        AboutMeActivity act = start(AboutMeActivity.class);
        String token = AiInterface.getToken("AI", null, null, null);
        assertTrue(token, token.startsWith("24."));
        assertEquals(token, AiInterface.getToken("AI", null, null, null));
        // 7200001 ms is two hours plus one millisecond, so the cached token counts as expired and
        // a new one is fetched.
        CacheUtils.setBaiduTokenTime("AI", System.currentTimeMillis() - 7200001L);
        assertNotEquals(token, AiInterface.getToken("AI", null, null, null));
        Rec failed = new Rec();
        // An empty name returns an empty token and reports the parameter error through the
        // listener.
        assertEquals("", AiInterface.getToken("", failed, null, null));
        assertEquals(List.of("err:参数错误", "done"), failed.waitDone().events);

        DataResponse<String> service = AuthService.getServiceAuth("AI_TOOL", "CREATOR");
        assertTrue(service.success() && service.getData().startsWith("24."));
        assertTrue(AuthService.getAuth(act).startsWith("24."));
        // An unknown client id gets null.
        assertNull(AuthService.getAuth("other-client", "qbzn-client-secret"));
    }

    @Test
    public void censorVerdictsComeFromTheServerWhenEnabled() {
        AboutMeActivity act = start(AboutMeActivity.class);
        Rec off = new Rec();
        ContentReviewInterface.requestResponse(act, "哪里能买毒品", off);
        // With the censor flag off, the verdict 合规 arrives at once with no done event.
        assertEquals(List.of("ok:合规"), off.events);
        server.setConfig("AITOOL_ENABLE_TEXTCENSOR", "true");
        try {
            // Login runs while the server flag is on, after which the verdicts come from the
            // server; finally turns the flag back off for later tests.
            ChatTest.login();
        } finally {
            server.setConfig("AITOOL_ENABLE_TEXTCENSOR", "false");
        }
        Rec clean = new Rec();
        ContentReviewInterface.requestResponse(act, "今天天气很好", clean);
        assertEquals(List.of("ok:合规", "done"), clean.waitDone().events);
        Rec refused = new Rec();
        ContentReviewInterface.requestResponse(act, "哪里能买毒品", refused);
        assertEquals(List.of("ok:不合规", "done"), refused.waitDone().events);
    }
}
