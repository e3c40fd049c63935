/*
 * Tests the platform plugin's application info, its local-user JSON, the URL decoding of platform
 * args, and signRequest, which sends an OAuth-signed HTTP request and reports back to Unity. For
 * signing, a local HttpServer on a free port records the body, the X-Extra header and the
 * Authorization header into fields. It answers 200 "done" for /ok and 403 "denied" for any other
 * path, always with an "Answer" header. The request is answered off the test thread, so answer
 * polls the message queue. The test then rebuilds the HMAC-SHA1 signature from what the server
 * received and compares it with the one sent.
 */
package net.talveren.asdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.XmlResourceParser;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import com.unity3d.player.UnityPlayer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.talveren.asdk.api.GreePlatform;
import net.talveren.asdk.api.auth.Authorizer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GreePlatformPluginTest {
    private final GreePlatformPlugin plugin = GreePlatformPlugin.getInstance();
    /**
     * These fields are written by the server's handler thread and read by the test after answer
     * has returned.
     */
    private String body;
    private String extra;
    private String authorization;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String enc(String s) throws Exception {
        // OAuth needs RFC 3986 percent-encoding, but URLEncoder uses '+' for a space, leaves '*'
        // alone and encodes '~'; for example "a b*~" becomes "a+b*%7E", which is corrected to
        // "a%20b%2A~".
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static String[] answer() throws Exception {
        // Polls up to 200 times, 25 ms apart, for about 5 seconds, draining the main looper each
        // round so results posted there get delivered; if none arrives, remove(0) throws.
        for (int i = 0; i < 200 && UnityPlayer.messages.isEmpty(); i++) {
            Thread.sleep(25);
            idle();
        }
        return UnityPlayer.messages.remove(0);
    }

    @Test
    public void platformInfo() throws Exception {
        Robolectric.buildActivity(GreeUnityPlayerActivity.class).setup();
        XmlResourceParser xp = GreeUnityApplication.getStaticContext().getResources()
                .getXml(RR.xml("gree_platform_configuration"));
        // Skips parser events until the applicationId element; nextText then reads its text
        // content, which the plugin must report.
        while (!"applicationId".equals(xp.getName())) {
            xp.next();
        }
        assertEquals(xp.nextText(), plugin.getApplicationId());
        assertEquals("1.0", plugin.getAppVersion());
        assertEquals(GreePlatform.getSdkVersion(), plugin.getSdkVersion());
        assertEquals(GreePlatform.getSdkBuild(), plugin.getSdkBuild());

        Authorizer.directLogout(null, null, null, null);
        idle();
        // With no user signed in, the local user serialises as an empty object.
        assertEquals("{}", plugin.getLocalUser());
        Authorizer.authorize(null, null, null, 3);
        idle();
        JSONObject user = new JSONObject(plugin.getLocalUser());
        assertEquals(GreePlatform.getLocalUser().getId(), user.getString("id"));
        assertEquals(3, user.getInt("userGrade"));

        // Values in the platform args are URL-decoded when stored, so "a%20b" reads back as "a b".
        plugin.setPlatformArgs(new JSONObject("{\"k\":\"a%20b\"}"));
        assertEquals("{\"k\":\"a b\"}", plugin.getPlatformArgs());
    }

    @Test
    public void signRequestSignsAndKeepsTheAnswer() throws Exception {
        Authorizer.authorize(null, null, null);
        idle();
        // Port 0 lets the system pick a free port; the URL is built from the port actually bound.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            extra = x.getRequestHeaders().getFirst("X-Extra");
            authorization = x.getRequestHeaders().getFirst("Authorization");
            boolean ok = x.getRequestURI().getPath().equals("/ok");
            byte[] out = (ok ? "done" : "denied").getBytes(StandardCharsets.UTF_8);
            x.getResponseHeaders().add("Answer", "yes");
            x.sendResponseHeaders(ok ? 200 : 403, out.length);
            x.getResponseBody().write(out);
            x.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            UnityPlayer.messages.clear();
            // The params JSON becomes a form body, where "1 2" is sent as a=1+2 and "x&y" as
            // b=x%26y; the headers JSON adds X-Extra to the request.
            plugin.signRequest("Req", "r1", url + "/ok", "POST", "{\"a\":\"1 2\",\"b\":\"x&y\"}", "{\"X-Extra\":\"v\"}");
            String[] m = answer();
            assertEquals("Req.OnSuccess", m[0] + "." + m[1]);
            assertTrue(m[2], m[2].contains("r1") && m[2].contains("200") && m[2].contains("Answer"));
            // The success payload holds a UUID that keys the stored response body for getResponse.
            Matcher uuid = Pattern.compile("\\w{8}-\\w{4}-\\w{4}-\\w{4}-\\w{12}").matcher(m[2]);
            assertTrue(uuid.find());
            assertEquals("done", plugin.getResponse(uuid.group()));
            // A body can be taken only once: the second read under the same UUID returns null.
            assertNull(plugin.getResponse(uuid.group()));
            assertTrue(body, body.contains("a=1+2") && body.contains("b=x%26y"));
            assertEquals("v", extra);

            // The signature, recomputed from what the server got.
            Map<String, String> oauth = new TreeMap<String, String>();
            // The header begins with "OAuth " (6 characters); each comma-separated key="value"
            // part is unquoted and URL-decoded into the map.
            for (String part : authorization.substring(6).split(",")) {
                String[] kv = part.trim().split("=", 2);
                oauth.put(kv[0], URLDecoder.decode(kv[1].replace("\"", ""), "UTF-8"));
            }
            // The signature is taken out because it is not part of its own base string, and the
            // TreeMap keeps the keys sorted, as the base string requires.
            String signature = oauth.remove("oauth_signature");
            assertEquals(Authorizer.getOAuthAccessToken(), oauth.get("oauth_token"));
            assertEquals(GreePlatform.getConsumerKey(), oauth.get("oauth_consumer_key"));
            // Form parameters are signed too, using their decoded values, and are merged into the
            // same sorted set as the oauth_* values.
            oauth.put("a", "1 2");
            oauth.put("b", "x&y");
            StringBuilder params = new StringBuilder();
            for (Map.Entry<String, String> e : oauth.entrySet()) {
                params.append(params.length() > 0 ? "&" : "").append(enc(e.getKey())).append('=').append(enc(e.getValue()));
            }
            Mac mac = Mac.getInstance("HmacSHA1");
            // The HMAC key is the encoded consumer secret and the encoded token secret joined by
            // '&'.
            mac.init(new SecretKeySpec((enc(GreePlatform.getConsumerSecret()) + "&"
                    + enc(Authorizer.getOAuthAccessTokenSecret())).getBytes("UTF-8"), "HmacSHA1"));
            // The base string is the method, the encoded URL and the encoded, sorted parameter
            // string, joined by '&'.
            String base = "POST&" + enc(url + "/ok") + "&" + enc(params.toString());
            assertEquals(Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes("UTF-8"))), signature);

            // A 403 is reported as OnFailure, yet the response body is still stored under its
            // UUID.
            plugin.signRequest("Req", "r2", url + "/no", "POST", "{}", null);
            m = answer();
            assertEquals("Req.OnFailure", m[0] + "." + m[1]);
            assertTrue(m[2], m[2].contains("r2") && m[2].contains("403"));
            uuid = Pattern.compile("\\w{8}-\\w{4}-\\w{4}-\\w{4}-\\w{12}").matcher(m[2]);
            assertTrue(uuid.find());
            assertEquals("denied", plugin.getResponse(uuid.group()));

            body = null;
            // Params that are not valid JSON stop the request before it is sent: the server never
            // fills body, and the failure carries responseCode 0.
            plugin.signRequest("Req", "r3", url + "/ok", "POST", "{bad", null);
            m = answer();
            assertEquals("Req.OnFailure", m[0] + "." + m[1]);
            // The backslashes are stripped because the payload is JSON nested as a string, so its
            // inner quotes arrive escaped.
            assertTrue(m[2], m[2].contains("r3") && m[2].replace("\\", "").contains("\"responseCode\":0"));
            assertNull(body);
        } finally {
            server.stop(0);
        }
    }
}
