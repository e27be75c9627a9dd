/*
 * Checks game rules by calling the game's methods and fields directly through Phone, not only by
 * keys: LevelLoader.loadLevel fills UiUtil's level arrays from a level resource, recordScore keeps
 * a sorted table of five, and a sound choice made from the menu carries into the first level.
 * Phone is started once for the class. No per-test reset runs here, so each test sets only the
 * fields it reads.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Game rules on a MIDlet of their own: a built-in level as LevelLoader reads it, the
 * leaderboard order kept by recordScore, and a sound choice made before the first game.
 */
public class LevelRulesTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void builtInLevelFileFillsTheLevelArrays() throws Exception {
        Class<?> loader = Phone.cls("unnamed.LevelLoader");
        // loadLevel returns true for level 0 and false for 27, an index past the last level.
        assertEquals(Boolean.TRUE, Phone.call(loader, "loadLevel", "/stageInfo/0.btb"));
        short[][] dynamic = (short[][]) Phone.get("UiUtil.levelGrid");
        assertEquals(1, dynamic.length);
        // Moving rows hold eight shorts and fixed rows five, and this level has no pieces.
        assertArrayEquals(new short[]{0, 50, 96, 4, 1000, 0, 80, 8}, dynamic[0]);
        short[][] fixed = (short[][]) Phone.get("UiUtil.levelGridCopy");
        assertEquals(2, fixed.length);
        assertArrayEquals(new short[]{0, 11, 124, 20, 48}, fixed[0]);
        assertArrayEquals(new short[]{0, 89, 124, 20, 48}, fixed[1]);
        assertEquals(0, ((short[][]) Phone.get("UiUtil.pieceGrid")).length);
        assertArrayEquals(new short[]{50, 85}, (short[]) Phone.get("UiUtil.ballPosition"));
        assertArrayEquals(new short[]{50, 124}, (short[]) Phone.get("UiUtil.goalPosition"));
        assertArrayEquals(new short[]{50, 108}, (short[]) Phone.get("UiUtil.starPosition"));
        assertEquals(1, Phone.num("UiUtil.cutCount"));
        assertEquals(Boolean.FALSE, Phone.call(loader, "loadLevel", "/stageInfo/27.btb"));
    }

    @Test
    public void levelFileRowWithOnlyItsTypeAddsNoBody() throws Exception {
        // Level 0 with a type-0 row first whose other slots are all unused (999), written for
        // this run where the emulator finds the game's resources.
        byte[] level = Files.readAllBytes(Paths.get("src/main/resources/stageInfo/0.btb"));
        // The length prefix counts the bytes after itself: level.length - 2 for the level's own
        // data, plus 30 for the new row's 15 shorts, type 0 followed by fourteen 999s.
        ByteBuffer file = ByteBuffer.allocate(level.length + 30).putShort((short) (level.length - 2 + 30)).putShort((short) 0);
        for (int i = 1; i < 15; i++) {
            file.putShort((short) 999);
        }
        // Copies the level after its own 2-byte length, so its rows follow the new row unchanged.
        file.put(level, 2, level.length - 2);
        // Written under target/classes so it loads as the resource /emptyRow.btb; the finally
        // deletes it even when loading fails.
        Path path = Paths.get("target/classes/emptyRow.btb");
        Files.write(path, file.array());
        try {
            assertEquals(Boolean.TRUE, Phone.call(Phone.cls("unnamed.LevelLoader"), "loadLevel", "/emptyRow.btb"));
        } finally {
            Files.delete(path);
        }
        short[][] dynamic = (short[][]) Phone.get("UiUtil.levelGrid");
        assertEquals(1, dynamic.length);
        // The arrays match plain level 0, so the added row made no body.
        assertArrayEquals(new short[]{0, 50, 96, 4, 1000, 0, 80, 8}, dynamic[0]);
        assertEquals(2, ((short[][]) Phone.get("UiUtil.levelGridCopy")).length);
    }

    static void record(String name, long time) throws Exception {
        Phone.call(Phone.field(Phone.midlet, "tfTopScore").get(Phone.midlet), "setString", name);
        // recordScore files timeLimit under the name in tfTopScore.
        Phone.set("timeLimit", Long.valueOf(time));
        Phone.call(null, "recordScore");
    }

    @Test
    public void leaderboardKeepsTheFiveBestInOrder() throws Exception {
        ((boolean[]) Phone.get("UiUtil.levelsDone"))[3] = true;
        record("a", 300);
        // recordScore also clears levelsDone and puts timeLimit back to 500900.
        assertFalse(((boolean[]) Phone.get("UiUtil.levelsDone"))[3]);
        assertEquals(500900L, ((Long) Phone.get("timeLimit")).longValue());
        record("b", 500);
        record("c", 400);
        record("d", 100);
        record("e", 200);
        // Higher times rank first, and currentScore is the lowest one kept, 100.
        assertArrayEquals(new int[]{500, 400, 300, 200, 100}, (int[]) Phone.get("bestScores"));
        assertArrayEquals(new String[]{"b", "c", "a", "e", "d"}, (String[]) Phone.get("scoreLabels"));
        assertEquals(100, Phone.num("currentScore"));
        record("f", 350);
        record("g", 150);
        record("h", 600);
        assertEquals(5, Phone.num("scoreCount"));
        // The table keeps five: 350 goes between 400 and 300, 150 is dropped, 600 goes on top, and
        // currentScore becomes 300, the new lowest.
        assertArrayEquals(new int[]{600, 500, 400, 350, 300}, (int[]) Phone.get("bestScores"));
        assertArrayEquals(new String[]{"h", "b", "c", "f", "a"}, (String[]) Phone.get("scoreLabels"));
        assertEquals(300, Phone.num("currentScore"));
    }

    @Test
    public void soundChoiceBeforeTheFirstGameHolds() throws Exception {
        Phone.keys(-2, -2, -2, -5);
        assertEquals(23, Phone.state());
        // Sound is turned off from the menu before any game, and these keys end on the tutorial,
        // state 16.
        Phone.keys(-2, -5, -1, -1, -1, -5);
        Phone.waitState(16);
        Phone.key(-6);
        Phone.waitState(13);
        Phone.key(-5);
        Phone.waitState(2);
        assertFalse(Phone.flag("hasBgm"));
        Object midi = Phone.get("audioHandler");
        // The player must not be in state 400 (STARTED), so the choice holds into the first level.
        assertNotEquals(400, Phone.call(Phone.field(midi, "player").get(midi), "getState"));
    }
}
