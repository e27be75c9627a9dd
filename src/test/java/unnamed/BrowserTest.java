package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Scanner;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;


import com.sun.net.httpserver.HttpServer;

/**
 * Upload, browse, download, play, vote on and delete stages against the level server
 * stand-in, which the emulator's HTTP reaches as its proxy. The tests run in name order on one
 * MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BrowserTest {
    static final String API = "http://levels.example/physics/out/interface.action?";
    static HttpServer levels;
    static String port;

    @BeforeClass
    public static void start() throws Exception {
        levels = server.LevelServer.start(0);
        port = Integer.toString(levels.getAddress().getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        Phone.start();
    }

    @AfterClass
    public static void stop() {
        levels.stop(0);
    }

    /** The answer of the stand-in, asked directly. */
    static String http(String query) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + port + "/physics/out/interface.action?" + query).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** The pointNo on the first line of a query's answer. */
    static String first(int type, int search) throws Exception {
        String rows = http("method=query&pointType=" + type + "&pointSearch=" + search);
        return rows.substring(0, rows.indexOf('\t'));
    }

    static Object browser() throws Exception {
        return Phone.get("stageCanvas");
    }

    static Object browser(String field) throws Exception {
        return Phone.field(browser(), field).get(browser());
    }

    /** Keys on the browser, each waited for until its own thread has handled it. */
    static void browserKeys(int... codes) throws Exception {
        for (int code : codes) {
            Phone.keys(code);
            Phone.waitFor("key " + code, () -> ((Number) browser("lastKey")).intValue() == 0);
        }
    }

    /** Waits for the main menu, shown again and taking keys. */
    static void mainMenu() throws Exception {
        Phone.waitState(1);
        Phone.waitFor("menu shown", () -> Phone.flag("initialized"));
    }

    static Object newHttpTask(String url, int type) throws Exception {
        return Phone.cls("unnamed.HttpTask").getConstructor(String.class, int.class).newInstance(url, type);
    }

    static int storedCount() throws Exception {
        Object store = Phone.cls("unnamed.RmsStore").getConstructor(String.class).newInstance("stageStore");
        Object all = Phone.call(store, "loadAll");
        return ((Number) Phone.field(all, "size").get(all)).intValue();
    }

    /** Fills the upload form and presses its OK command. */
    static void upload(String name, String uploader, String description) throws Exception {
        Object form = Phone.get("helpScreen");
        ((TextField) Phone.field(form, "nameField").get(form)).setString(name);
        ((TextField) Phone.field(form, "uploaderField").get(form)).setString(uploader);
        ((TextField) Phone.field(form, "descriptionField").get(form)).setString(description);
        Phone.call(form, "commandAction", Phone.field(form, "okCommand").get(form), Phone.current());
    }

    /** Dismisses the "press any key" pause a level starts with. */
    static void startPlay() throws Exception {
        Phone.waitFor("start pause", () -> Phone.flag("ballInPlay2"));
        Phone.keys('0');
    }

    /** Keys on the editor, each waited for until its screen stands still. */
    static void editorKeys(int... codes) throws Exception {
        for (int code : codes) {
            Phone.keys(code);
            Phone.waitState(19);
        }
    }

    @Test
    public void job1UploadATestedSlot() throws Exception {
        Phone.keys(-6);
        // Slot 1; ball at (120,160), goal 70 below it, star to the left; then Test.
        editorKeys(-5, '1', '1', '1', -5, '1', -2, -2, -2, -2, -2, -2, -2, -5, '1', '1', '1', -3, -3, -3, -3, -3, -3, -5, -7, -5);
        startPlay();
        Phone.waitFor("test passed", () -> Phone.num("cursor") == 4);
        Phone.keys(-2, -5);
        Phone.waitFor("upload form", () -> Phone.current() == Phone.field(Phone.get("helpScreen"), "screen").get(Phone.get("helpScreen")));
        upload("Hop", "Ann", "Ball drops");
        Phone.waitFor("uploaded flag", () -> ((boolean[]) Phone.get("UiUtil.slotUploaded"))[0]);
        assertEquals("1\tHop\tAnn\n", http("method=query&pointType=0&pointSearch=1"));
        assertEquals("Ball drops", http("method=getPoint&pointNo=1").split("\n", 2)[1]);
        Phone.waitFor("editor", () -> Phone.current() == Phone.canvas());
        // Back, then the editor menu's last entry (exit) and its confirmation, then the main menu.
        editorKeys(-7, -7, -2, -2, -2, -2, -5, -5);
        Phone.keys(-7);
        Phone.waitState(1);
    }

    /** Stage 12's name and description: with them its stored header takes 137 bytes in UTF-8. */
    static final String NAME12 = "星光关卡";
    static final String DESC12 = "球从上面落下来，先切开左边的木块 & 再切右边的木块，让它慢慢滚到红色的终点里去吧";

    @Test
    public void job2BrowseAndPage() throws Exception {
        String body = http("method=getPoint&pointNo=1").split("\n")[0];
        for (int i = 2; i <= 11; i++) {
            http("method=upload&pointType=0&pointName=S" + i + "&userName=u" + i + "&pointDesc=d" + i + "&pointData=" + body);
        }
        http("method=upload&pointType=0&pointName=" + URLEncoder.encode(NAME12, "UTF-8") + "&userName=u12&pointDesc=" + URLEncoder.encode(DESC12, "UTF-8") + "&pointData=" + body);
        Phone.keys(-7);
        Phone.waitState(20);
        browserKeys(-5, -5);
        Phone.waitFor("list", () -> Phone.get("StageCanvas.stageNames") != null);
        assertEquals(NAME12, ((String[]) Phone.get("StageCanvas.stageNames"))[0]);
        assertEquals(12, Phone.num("StageCanvas.stageCount"));
        browserKeys(-4);
        assertEquals(9, ((Number) browser("pageOffset")).intValue());
        browserKeys(-4);
        assertEquals(9, ((Number) browser("pageOffset")).intValue());
        browserKeys(-3);
        assertEquals(0, ((Number) browser("pageOffset")).intValue());
    }

    @Test
    public void job3DownloadAndSave() throws Exception {
        browserKeys(-5);
        Phone.waitFor("preview", () -> DESC12.equals(Phone.get("StageCanvas.selectedComment")));
        browserKeys(-6);
        Phone.waitFor("save result", () -> Phone.current() instanceof Alert);
        assertEquals("保存成功", ((Alert) Phone.current()).getString());
        Phone.waitFor("browser again", () -> Phone.current() == browser());
        assertEquals(1, storedCount());
        browserKeys(-7, -7, -7, -7);
        mainMenu();
        Phone.keys(-7);
        // The stored header, non-ASCII, over 127 bytes and with an '&' in the description, loads
        // as it was saved.
        Phone.waitState(21);
        assertEquals(NAME12, ((String[]) Phone.get("StageCanvas.stageNames"))[0]);
        assertEquals("u12", ((String[]) Phone.get("StageCanvas.uploaderNames"))[0]);
        assertEquals(DESC12, ((String[]) browser("stageComments"))[0]);
        assertEquals(12, ((int[]) browser("stagePointNos"))[0]);
    }

    /** The run's time (ms) before a stored stage is played. */
    static long runTime;

    @Test
    public void job4PlayASavedStageAndReturn() throws Exception {
        runTime = ((Number) Phone.get("timeLimit")).longValue();
        browserKeys(-5, -5);
        Phone.waitState(2);
        assertTrue(Phone.current() == Phone.canvas());
        // Left while the ball falls, then played again to the goal: either way the run's time,
        // which record 1 saves, stays as it was.
        startPlay();
        Phone.keys(-7);
        Phone.waitFor("browser", () -> Phone.current() == browser() && Phone.state() == 21);
        assertEquals(runTime, ((Number) Phone.get("timeLimit")).longValue());
        browserKeys(-5);
        startPlay();
        Phone.waitState(5);
        Phone.keys(-7);
        Phone.waitFor("browser", () -> Phone.current() == browser() && Phone.state() == 21);
        assertEquals(runTime, ((Number) Phone.get("timeLimit")).longValue());
    }

    @Test
    public void job5VotesMoveTheRecommendedOrder() throws Exception {
        // Up-votes lead the order; a tie goes to fewer down-votes, then to the newest.
        browserKeys(-1);
        Phone.waitFor("up-vote", () -> "12".equals(first(0, 3)));
        http("method=vote&pointNo=1&pointEva=0");
        assertEquals("12", first(0, 3));
        browserKeys(-2);
        Phone.waitFor("down-vote", () -> "1".equals(first(0, 3)));
    }

    @Test
    public void job6DeleteASavedStage() throws Exception {
        // A second copy of the stored stage and the cursor on it; the online list opened from
        // here starts at its top, so OK there takes its first stage.
        Object store = browser("stageStore");
        Phone.call(store, "addRecord", Phone.call(Phone.call(store, "loadAll"), "get", 0));
        Phone.call(browser(), "loadStages");
        browserKeys(-7, -2, -7, -5, -5);
        Phone.waitFor("list", () -> Phone.num("StageCanvas.stageCount") == 12);
        browserKeys(-5);
        assertEquals(NAME12, browser("selectedStageName"));
        browserKeys(-7, -7, -7, -7);
        mainMenu();
        Phone.keys(-7);
        Phone.waitState(21);
        browserKeys('*');
        assertEquals(1, Phone.num("StageCanvas.stageCount"));
        browserKeys('*');
        assertEquals(0, Phone.num("StageCanvas.stageCount"));
        assertEquals(0, storedCount());
    }

    @Test
    public void job7BuiltInLevelsAfterASavedStage() throws Exception {
        browserKeys(-7, -7);
        mainMenu();
        Phone.keys(-5);
        Phone.waitState(16);
        Phone.keys(-6);
        Phone.waitState(13);
        Phone.keys(-5);
        Phone.waitState(2);
        // The board is built-in level 1's, as a fresh load of its file gives it.
        short[][] grid = (short[][]) Phone.get("UiUtil.levelGrid");
        short[] ball = ((short[]) Phone.get("UiUtil.ballPosition")).clone();
        Phone.call(null, "loadStageInfo");
        assertTrue(Arrays.deepEquals(grid, (short[][]) Phone.get("UiUtil.levelGrid")));
        assertArrayEquals(ball, (short[]) Phone.get("UiUtil.ballPosition"));
        assertFalse(((boolean[]) Phone.get("UiUtil.levelsDone"))[0]);
        startPlay();
        Phone.waitFor("clock", () -> ((Number) Phone.get("timeUsed")).longValue() > 0);
        Phone.keys(-7);
        Phone.waitState(17);
        // The clock shows the seconds the run had before the stored stage.
        assertEquals(runTime / 1000, ((Number) Phone.get("timeLimit")).longValue(), 2);
        Phone.keys(-1, -5);
        mainMenu();
    }

    @Test
    public void job8FailedConnectionLeavesTheScreensUsable() throws Exception {
        System.setProperty("http.proxyPort", "1");
        try {
            Phone.keys(-7);
            Phone.waitState(20);
            browserKeys(-5, -5);
            Phone.waitFor("empty list", () -> Phone.get("StageCanvas.stageNames") != null);
            assertEquals(0, Phone.num("StageCanvas.stageCount"));
            browserKeys(-5);
            assertEquals(2, ((Number) browser("menuState")).intValue());
            browserKeys(-7, -7, -7);
            mainMenu();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void job9KeysBeforeAnAnswerArrives() throws Exception {
        // A server that takes the connection and never answers, until it closes: OK on the list
        // and Save on the preview wait for their answers, and a download that failed saves
        // nothing.
        Phone.keys(-7);
        Phone.waitState(20);
        browserKeys(-5, -5);
        Phone.waitFor("list", () -> Phone.get("StageCanvas.stageNames") != null);
        browserKeys(-7);
        try (ServerSocket stall = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", Integer.toString(stall.getLocalPort()));
            browserKeys(-5, -5);
            assertEquals(2, ((Number) browser("menuState")).intValue());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        Phone.waitFor("empty list", () -> Phone.get("StageCanvas.stageNames") != null);
        browserKeys(-7, -5);
        Phone.waitFor("list", () -> Phone.num("StageCanvas.stageCount") == 12);
        try (ServerSocket stall = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", Integer.toString(stall.getLocalPort()));
            browserKeys(-5, -6);
            assertTrue(Phone.current() == browser());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        Phone.waitFor("failed download", () -> "".equals(Phone.get("StageCanvas.selectedComment")));
        browserKeys(-6);
        Phone.waitFor("save result", () -> Phone.current() instanceof Alert);
        assertEquals("保存失败", ((Alert) Phone.current()).getString());
        assertEquals(0, storedCount());
        Phone.waitFor("browser again", () -> Phone.current() == browser());
        browserKeys(-7, -7, -7, -7);
        mainMenu();
    }

    @Test
    public void rule1ResponsesParseAndAFailedRequestReadsEmpty() throws Exception {
        // Rows split at tabs and line ends, texts in UTF-8, the body in hex, and a description
        // that keeps its own line break.
        http("method=upload&pointType=1&pointName=%E6%98%9F&userName=%E6%9C%88&pointDesc=a%0Ab&pointData=00ff7f80");
        Phone.set("StageCanvas.stageNames", null);
        newHttpTask(API + "method=query&pointType=1&pointSearch=1&pageSize=50&appId=1", 0);
        Phone.waitFor("list", () -> Phone.get("StageCanvas.stageNames") != null);
        assertArrayEquals(new String[]{"星"}, (String[]) Phone.get("StageCanvas.stageNames"));
        assertArrayEquals(new String[]{"月"}, (String[]) Phone.get("StageCanvas.uploaderNames"));
        assertArrayEquals(new int[]{13}, (int[]) Phone.get("StageCanvas.pointNos"));
        assertEquals(1, Phone.num("StageCanvas.stageCount"));
        Phone.set("StageCanvas.stageData", null);
        newHttpTask(API + "method=getPoint&pointNo=13", 3);
        Phone.waitFor("stage", () -> Phone.get("StageCanvas.stageData") != null);
        assertArrayEquals(new byte[]{0, -1, 127, -128}, (byte[]) Phone.get("StageCanvas.stageData"));
        assertEquals("a\nb", Phone.get("StageCanvas.selectedComment"));

        String down = "http://127.0.0.1:1/physics/out/interface.action?method=";
        Phone.set("StageCanvas.stageNames", null);
        newHttpTask(down + "query&pointType=1&pointSearch=1", 0);
        Phone.waitFor("list", () -> Phone.get("StageCanvas.stageNames") != null);
        assertEquals(0, ((String[]) Phone.get("StageCanvas.stageNames")).length);
        assertEquals(0, Phone.num("StageCanvas.stageCount"));
        Phone.set("StageCanvas.stageData", null);
        newHttpTask(down + "getPoint&pointNo=13", 3);
        Phone.waitFor("stage", () -> Phone.get("StageCanvas.stageData") != null);
        assertEquals(0, ((byte[]) Phone.get("StageCanvas.stageData")).length);
        assertEquals("", Phone.get("StageCanvas.selectedComment"));
    }

    @Test
    public void rule2RecordHeaderLayoutAndItsLimit() throws Exception {
        // The upload form's longest texts in 3-byte characters, the three '&' and a 10-digit
        // stage number fit in 127 bytes, so the length byte of a header uploaded here has its
        // top bit clear.
        Object form = Phone.get("helpScreen");
        int chars = 0;
        for (String field : new String[]{"nameField", "uploaderField", "descriptionField"}) {
            chars += ((TextField) Phone.field(form, field).get(form)).getMaxSize();
        }
        assertTrue(3 * chars + 3 + 10 <= 127);

        // [length byte][name&uploader&description&number][body]: a 127-byte header loads.
        String name = "名名名名名名名名";
        String comment = "述述述述述述述述述述述述述述述述述述述述";
        byte[] header = (name + "&" + name + "&" + comment + "&" + "0000000000000042").getBytes("UTF-8");
        assertEquals(127, header.length);
        byte[] record = new byte[1 + header.length + 2];
        record[0] = (byte) header.length;
        System.arraycopy(header, 0, record, 1, header.length);
        record[record.length - 1] = 9;
        Object store = browser("stageStore");
        Phone.call(store, "addRecord", record);
        assertTrue((Boolean) Phone.call(browser(), "loadStages"));
        assertEquals(name, ((String[]) Phone.get("StageCanvas.stageNames"))[0]);
        assertEquals(name, ((String[]) Phone.get("StageCanvas.uploaderNames"))[0]);
        assertEquals(comment, ((String[]) browser("stageComments"))[0]);
        assertEquals(42, ((int[]) browser("stagePointNos"))[0]);
        assertArrayEquals(new byte[]{0, 9}, ((byte[][]) browser("stageBodies"))[0]);
        Phone.call(store, "deleteRecord", 0);
        assertEquals(0, storedCount());
    }

    @Test
    public void rule3SortOrders() throws Exception {
        // Stages 14 to 16 of difficulty 1 (13 is there from rule 1); at most pageSize rows.
        for (int no = 14; no <= 16; no++) {
            http("method=upload&pointType=1&pointName=n&userName=u&pointDesc=d&pointData=00");
        }
        http("method=getPoint&pointNo=14");
        http("method=getPoint&pointNo=14");
        http("method=getPoint&pointNo=15");
        http("method=vote&pointNo=15&pointEva=0");
        http("method=vote&pointNo=13&pointEva=0");
        http("method=vote&pointNo=15&pointEva=1");
        assertEquals("[16, 15, 14, 13]", order(1, 9));
        assertEquals("[14, 13, 15, 16]", order(2, 9));
        assertEquals("[13, 15, 16, 14]", order(3, 9));
        assertEquals("[16, 15]", order(1, 2));
    }

    static String order(int search, int pageSize) throws Exception {
        java.util.List<String> nos = new java.util.ArrayList<>();
        for (String row : http("method=query&pointType=1&pointSearch=" + search + "&pageSize=" + pageSize).split("\n")) {
            nos.add(row.substring(0, row.indexOf('\t')));
        }
        return nos.toString();
    }
}
