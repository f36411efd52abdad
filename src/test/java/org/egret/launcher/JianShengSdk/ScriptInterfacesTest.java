/*
 * Calls each interface the game script uses and checks two outputs. One is the answers the
 * launcher logs back to the script, read with answers. The other is the calls that reach the
 * QuickSDK stubs, logged under the QuickSDK tag with the role and order objects printed by their
 * toString. Role and payment messages are JSON whose fields are renamed into GameRoleInfo and
 * OrderInfo, so the expected strings pin each mapping. The update test serves a zip from a local
 * HTTP server and checks that it is unpacked into the launcher's preload folder, and the last two
 * tests call QuickService directly instead of through the script.
 */
package org.egret.launcher.JianShengSdk;

import static org.egret.launcher.JianShengSdk.StartTest.answers;
import static org.egret.launcher.JianShengSdk.StartTest.idle;
import static org.egret.launcher.JianShengSdk.StartTest.logged;
import static org.egret.launcher.JianShengSdk.StartTest.script;
import static org.egret.launcher.JianShengSdk.StartTest.startedMainActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The game script's calls, the SDK's answers to them and QuickService's own calls. */
@RunWith(RobolectricTestRunner.class)
public class ScriptInterfacesTest {

    /**
     * The first four GameRoleInfo fields as its toString prints them, shared by the role and
     * payment expectations.
     */
    private static final String ROLE = "serverID=1, serverName=Zone One, gameRoleName=hero, gameRoleID=u9";

    /** The role fields of a payment message, and the role that reaches Payment.pay from them. */
    private static final String PAY_ROLE = "\"zoneId\":\"1\",\"zoneName\":\"Zone One\",\"role\":\"hero\",\"uid\":\"u9\",\"level\":\"30\",\"vip\":\"2\"";
    /**
     * The leading space matches the Payment stub, which logs the order and role separated by one.
     * Balance, party and create time stay null because a payment message carries none, while level
     * and vip become gameUserLevel and vipLevel.
     */
    private static final String PAID_ROLE = " GameRoleInfo{" + ROLE + ", gameBalance=null, vipLevel=2, gameUserLevel=30, partyName=null, roleCreateTime=null}";

    @Test
    public void metaDataInterfacesAnswerTheManifestValues() throws Exception {
        MainActivity main = startedMainActivity();
        script(main, "tishen", "");
        script(main, "getXmlData", "");
        assertEquals(List.of("off"), answers("tishen"));
        assertEquals("top", new JSONObject(answers("getXmlData").get(0)).getString("showbh_top"));
    }

    @Test
    public void loginAnswersTheSdkUserAndTheChannel() throws Exception {
        MainActivity main = startedMainActivity();
        // The User stub makes up a random uid and token, so the test reads them back from the
        // answer and matches them against the second MainActivity log line.
        script(main, "login", "");
        JSONObject answer = new JSONObject(answers("login").get(0));
        JSONObject data = answer.getJSONObject("data");
        assertEquals("onLoginSuccess:user: " + data.getString("uid") + "|" + data.getString("token"), logged("MainActivity").get(1));
        assertEquals("1", data.getString("state"));
        assertEquals("quick", answer.getString("leguChannel"));
        assertEquals("quicksdk", answer.getString("sdkname"));
        assertEquals("channel01", answer.getString("channelId"));
        assertEquals("legu", answer.getString("owner"));
    }

    @Test
    public void uploadRoleInfoCreatesOnlyForDatatypeFive() {
        MainActivity main = startedMainActivity();
        String role = "\"serverId\":\"1\",\"serverName\":\"Zone One\",\"username\":\"hero\",\"uid\":\"u9\","
                + "\"userRoleBalance\":\"50\",\"vipLevel\":\"2\",\"userRoleLevel\":\"30\",\"partyName\":\"clan\",\"createRoleTime\":\"1700\"";
        // datatype 5 reports a new role (create=true) and datatype 3 an update, while a message
        // that is not JSON never reaches the SDK, which is why only two lines are logged.
        // serverId, username, uid, userRoleBalance, userRoleLevel and createRoleTime arrive as
        // serverID, gameRoleName, gameRoleID, gameBalance, gameUserLevel and roleCreateTime.
        script(main, "uploadRoleInfo", "{\"datatype\":\"5\"," + role + "}");
        script(main, "uploadRoleInfo", "{\"datatype\":\"3\"," + role + "}");
        script(main, "uploadRoleInfo", "{not json");
        String sent = "setGameRoleInfo GameRoleInfo{" + ROLE + ", gameBalance=50, vipLevel=2, gameUserLevel=30, "
                + "partyName=clan, roleCreateTime=1700}";
        assertEquals(List.of(sent + " create=true", sent + " create=false"), logged("QuickSDK"));
    }

    @Test
    public void payHandsTheOrderAndRoleToTheSdkWhichAnswersUnpaid() {
        MainActivity main = startedMainActivity();
        script(main, "pay", "{\"cpOrderNo\":\"cp1\",\"money\":650,\"proid\":\"gold6\",\"pname\":\"Gems\"," + PAY_ROLE + "}");
        script(main, "pay", "{\"cpOrderNo\":\"cp2\",\"money\":3000,\"proid\":\"card\",\"pname\":\"Month card\"," + PAY_ROLE + "}");
        // money 650 gives amount 6, matching 650 / 100 with the fraction dropped, and for gold6 a
        // count of 65 (650 / 10) under the name 钻石. money 3000 gives amount 30, while the month
        // card keeps its own pname and a count of 1.
        assertEquals(List.of(
                "pay OrderInfo{cpOrderID=cp1, amount=6, goodsID=gold6, goodsName=钻石, count=65, extrasParams=cp1}" + PAID_ROLE,
                "pay OrderInfo{cpOrderID=cp2, amount=30, goodsID=card, goodsName=Month card, count=1, extrasParams=cp2}" + PAID_ROLE),
                logged("QuickSDK"));
        // The Payment stub answers every order through onFailed, so QuickService logs one pay fail
        // per order.
        assertEquals(List.of("pay fail", "pay fail"), logged("QuickService"));
    }

    @Test
    public void updateDownloadsAndUnpacksTheGameOrAnswersError() throws Exception {
        MainActivity main = startedMainActivity();
        // A message that is not JSON and one with an empty packageUrl each answer updateerror with
        // an empty value.
        script(main, "update", "not json");
        script(main, "update", "{\"version\":\"2\",\"packageUrl\":\"\"}");
        assertEquals(List.of("", ""), answers("updateerror"));

        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // The zip holds a directory entry and one file under it, so unpacking has to create js/
        // before writing main.js.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("js/"));
            out.putNextEntry(new ZipEntry("js/main.js"));
            out.write("start();".getBytes(StandardCharsets.UTF_8));
        }
        // Port 0 lets the system pick a free port, read back below to build the URLs; only
        // /game.zip is served, so a request for /missing.zip fails.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.zip", exchange -> {
            exchange.sendResponseHeaders(200, zip.size());
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(zip.toByteArray());
            }
        });
        server.start();
        // These paths lie on the file system of the machine running the test, under the launcher's
        // preload path; the finally block removes them.
        File gameDir = new File("/sdcard/.a-egret/com.legu.jsgj_100/http/cdn.example/client/native/");
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        String message = "{\"version\":\"2\",\"packageUrl\":\"" + url + "/game.zip\"}";
        try {
            // An empty version answers updateover without writing _version.json.
            script(main, "update", "{\"version\":\"\",\"packageUrl\":\"" + url + "/game.zip\"}");
            waitFor(() -> answers("updateover").size() == 1);
            assertFalse(new File(gameDir, "_version.json").exists());

            script(main, "update", "{\"version\":\"2\",\"packageUrl\":\"" + url + "/missing.zip\"}");
            // The failed download is reported by a toast, not by an answer to the script, so the
            // wait polls the toast.
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("网络连接出现问题，请退出重试", ShadowToast.getTextOfLatestToast());

            // A _version.json whose text differs from the message makes the stored version differ
            // from the one offered, so the download goes ahead. Clearing the log keeps the earlier
            // updateover answer from ending the wait too early.
            Files.writeString(new File(gameDir, "_version.json").toPath(), message + " and more of an older version");
            ShadowLog.clear();
            script(main, "update", message);
            waitFor(() -> !answers("updateover").isEmpty() && !answers("download").isEmpty());
            // Progress is answered under download and ends at 100.0. Afterwards main.js is
            // unpacked, _version.json holds exactly the message, and the zip itself is gone.
            assertEquals("100.0", answers("download").get(answers("download").size() - 1));
            assertEquals("start();", Files.readString(new File(gameDir, "js/main.js").toPath()));
            assertEquals(message, Files.readString(new File(gameDir, "_version.json").toPath()));
            assertFalse(new File(gameDir, "game.zip").exists());
        } finally {
            server.stop(0);
            File written = new File("/sdcard/.a-egret/com.legu.jsgj_100");
            if (written.exists()) {
                // Walking in reverse order deletes each file before the folder holding it, since
                // File.delete does not remove a folder that still has entries; the two parents
                // below are then removed only if they are empty.
                Files.walk(written.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
            new File("/sdcard/.a-egret").delete();
            new File("/sdcard").delete();
        }
    }

    /** Runs the main thread until done holds, for at most ten seconds. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            // Fails with timed out once ten seconds pass; the sleep gives the download thread
            // time, and idle runs what it posted to the main thread.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            idle();
        }
    }

    @Test
    public void logoutFromTheSdkAnswersTheScript() {
        startedMainActivity();
        // doLogout goes through the User stub, whose logout success QuickService passes on to the
        // script as the answer logout.
        QuickService.getInstance().doLogout();
        assertEquals(List.of("logout"), answers("logout"));
    }

    @Test
    public void quickServicePayAndRoleCallsReachTheSdk() throws Exception {
        startedMainActivity();
        // doPay reads unitPrice and callBackInfo instead of money and cpOrderNo. 680 gives amount
        // 6 and, for gold68, count 68 under the name 钻石, while 1980 for zhanling198 gives amount
        // 19, the name 战令198 and count 1.
        QuickService.getInstance().doPay(new JSONObject("{\"callBackInfo\":\"cb1\",\"unitPrice\":680,\"proid\":\"gold68\"," + PAY_ROLE + "}"));
        QuickService.getInstance().doPay(new JSONObject("{\"callBackInfo\":\"cb2\",\"unitPrice\":1980,\"proid\":\"zhanling198\"," + PAY_ROLE + "}"));
        // val is itself JSON held in a string, hence the escaped quotes; roleName, roleId,
        // balance, roleLevel and roleCTime map to gameRoleName, gameRoleID, gameBalance,
        // gameUserLevel and roleCreateTime.
        String val = "{\\\"zoneId\\\":\\\"1\\\",\\\"zoneName\\\":\\\"Zone One\\\",\\\"roleName\\\":\\\"hero\\\",\\\"roleId\\\":\\\"u9\\\","
                + "\\\"balance\\\":\\\"50\\\",\\\"vip\\\":\\\"2\\\",\\\"roleLevel\\\":\\\"30\\\",\\\"partyName\\\":\\\"clan\\\",\\\"roleCTime\\\":\\\"1700\\\"}";
        // createrole reports a new role (create=true) and levelup an update (create=false).
        QuickService.getInstance().setData(new JSONObject("{\"key\":\"createrole\",\"val\":\"" + val + "\"}"));
        QuickService.getInstance().setData(new JSONObject("{\"key\":\"levelup\",\"val\":\"" + val + "\"}"));
        String setRole = "setGameRoleInfo GameRoleInfo{" + ROLE + ", gameBalance=50, vipLevel=2, gameUserLevel=30, partyName=clan, roleCreateTime=1700}";
        assertEquals(List.of(
                "pay OrderInfo{cpOrderID=cb1, amount=6, goodsID=gold68, goodsName=钻石, count=68, extrasParams=cb1}" + PAID_ROLE,
                "pay OrderInfo{cpOrderID=cb2, amount=19, goodsID=zhanling198, goodsName=战令198, count=1, extrasParams=cb2}" + PAID_ROLE,
                setRole + " create=true",
                setRole + " create=false"),
                logged("QuickSDK"));
    }
}
