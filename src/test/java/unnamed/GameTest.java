/*
 * Drives the single-player game through the Phone helper by sending key codes, then reading the
 * game's fields by name and comparing them with what each screen flow should leave behind. The
 * class setup starts Phone once, and the per-test setup puts the canvas back on the display,
 * returns to state 1, calls reset and sets index to 0, so every test begins from the same place.
 * The helpers hold, knife, nudgeLeft and cutDown move the knife by holding or tapping keys until a
 * coordinate crosses a limit, not for a fixed time, so the checks do not rest on frame timing.
 * bodies and player read board and audio state by reflection for the assertions.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The single-player game from the main menu, one test per screen flow, then the rules they
 * rest on. Each test starts on the main menu with a fresh run (progress, level and time reset).
 */
public class GameTest {
    @BeforeClass
    public static void start() throws Exception {
        // Started once for the class; every helper and test below goes through Phone, so this must
        // run before any of them.
        Phone.start();
    }

    @Before
    public void toMenu() throws Exception {
        // A test such as job7 can leave another screen, such as the name form, on the display, so
        // the canvas is put back first for the key and state steps below to act on the game.
        if (Phone.current() != Phone.canvas()) {
            Display.getDisplay(Phone.midlet).setCurrent((Displayable) Phone.canvas());
        }
        // The tests treat state 1 as the main menu; key code 1 goes straight to handleKey only
        // when the game is somewhere else.
        if (Phone.state() != 1) {
            Phone.call(null, "handleKey", Byte.valueOf((byte) 1));
        }
        // reset runs even when already in state 1, and index is set to 0, so menu key counts such
        // as -2,-2,-2,-5 in job6 start from the same cursor in every test.
        Phone.call(null, "reset");
        Phone.set("index", Byte.valueOf((byte) 0));
        Phone.waitState(1);
    }

    /** Holds a key down until the check holds, then lets it go. */
    static void hold(int code, Phone.Check until) throws Exception {
        // The release sits in finally so a failed wait still lets the key go instead of leaving it
        // pressed into later steps; the 60 ms pause gives the game time to see the key-up before
        // the next step.
        Phone.send(code, true);
        try {
            Phone.waitFor("key " + code, until);
        } finally {
            Phone.send(code, false);
        }
        Thread.sleep(60);
    }

    /** Holds a key until the knife's coordinate has passed the limit. */
    static void knife(int code, final String axis, final int limit) throws Exception {
        // The direction is fixed once, from where the knife starts: from knifeX 100 with limit 110
        // the key is held until knifeX >= 110, and from 130 until knifeX <= 110.
        final boolean up = Phone.num(axis) < limit;
        hold(code, new Phone.Check() {
            public boolean ok() throws Exception {
                return up ? Phone.num(axis) >= limit : Phone.num(axis) <= limit;
            }
        });
    }

    /** Main menu → tutorial, skipped → level select → level n → its first frame of play. */
    static void play(int n) throws Exception {
        Phone.key(-5);
        Phone.waitState(16);
        Phone.key(-6);
        Phone.waitState(13);
        // Each -2 press moves the level cursor, which job1 shows at levelIndex 0 on entering level
        // select; job7 calls play(26) to open the last level.
        for (int i = 0; i < n; i++) {
            Phone.key(-2);
        }
        Phone.key(-5);
        Phone.waitState(2);
        Phone.key('1');
        // levelIndex 1 starts with ballInPlay2 true (job2), so pressing '1' must clear it; every
        // test that calls play begins with it cleared.
        assertFalse(Phone.flag("ballInPlay2"));
    }

    /** Puts the ball on a point of the level. */
    static void ballTo(String point) throws Exception {
        short[] p = (short[]) Phone.get(point);
        // The point is in the level's own units; drawn() multiplies body positions by scale for
        // the screen, so no scaling is applied here.
        Phone.call(Phone.get("ballBody"), "setPosition", Float.valueOf(p[0]), Float.valueOf(p[1]));
    }

    /** Taps a key (about one frame of movement) until the knife's x is at most the limit. */
    static void nudgeLeft(int limit) throws Exception {
        // Short taps move the knife in small steps so it stops near the limit instead of running
        // past it as a held key can; if knifeX is already at or below the limit, no key is sent.
        while (Phone.num("knifeX") > limit) {
            Phone.send('4', true);
            Thread.sleep(50);
            Phone.send('4', false);
            Thread.sleep(60);
        }
    }

    /** With the knife in cut mode: 5 marks A here, the knife goes down past y 205, 5 marks B. */
    static void cutDown() throws Exception {
        Phone.key('5');
        // The first mark must register as dragCount 1 before the knife moves down, or the move
        // would happen with no start point.
        Phone.waitNum("dragCount", 1);
        knife('8', "knifeY", 205);
        Phone.key('5');
    }

    static int bodies() throws Exception {
        // Tests read this before and after a cut; a finished cut adds one body and a restart
        // removes it.
        return ((Number) Phone.call(Phone.field(Phone.get("board"), "bodies").get(Phone.get("board")), "size")).intValue();
    }

    static int player() throws Exception {
        Object midi = Phone.get("audioHandler");
        // These are the MIDP Player state constants: job6 expects 400 (STARTED) while music plays
        // and 300 (PREFETCHED) when it is stopped.
        return ((Number) Phone.call(Phone.field(midi, "player").get(midi), "getState")).intValue();
    }

    @Test
    public void job1TutorialPagesThenLevelSelect() throws Exception {
        Phone.key(-5);
        Phone.waitState(16);
        Phone.keys(-5, -7, -4, 54);
        assertEquals(4, Phone.num("tutorialIndex"));
        Phone.keys(-3, 52);
        assertEquals(2, Phone.num("tutorialIndex"));
        // From page 2, six -4 presses stop at 7 rather than 8, so the tutorial cannot go past page
        // 7.
        Phone.keys(-4, -4, -4, -4, -4, -4);
        assertEquals(7, Phone.num("tutorialIndex"));
        Phone.key(-5);
        Phone.waitState(13);
        assertEquals(0, Phone.num("levelIndex"));
        Phone.key(-7);
        Phone.waitState(1);
        Phone.key(-5);
        Phone.waitState(16);
        // Entering the tutorial again starts from page 0, and -6 skips straight to level select.
        assertEquals(0, Phone.num("tutorialIndex"));
        Phone.key(-6);
        Phone.waitState(13);
    }

    @Test
    public void job2LevelSelectMovesAndStartsTheLevel() throws Exception {
        Phone.key(-5);
        Phone.waitState(16);
        Phone.key(-6);
        Phone.waitState(13);
        Phone.keys(-2, -4, 54, -3, -1, -1);
        assertEquals(4, Phone.num("levelIndex"));
        Phone.keys(-4, -4, -4, -4, -4, -4);
        assertEquals(26, Phone.num("levelIndex"));
        assertEquals(20, Phone.num("bonusCount"));
        Phone.keys(-3, -3, -3, -3, -3, -3, -2);
        assertEquals(1, Phone.num("levelIndex"));
        Phone.key(-5);
        // State 11 is seen straight after -5 and before state 2, so starting a level passes
        // through state 11.
        assertEquals(11, Phone.state());
        Phone.waitState(2);
        assertTrue(Phone.flag("ballInPlay2"));
        // levelIndex 1 loads two fixed rows and allows one cut.
        assertEquals(2, ((short[][]) Phone.get("UiUtil.levelGridCopy")).length);
        assertEquals(1, Phone.num("cutsLeft"));
    }

    @Test
    public void job3PlayCutsThePlankAndTheBallReachesTheGoal() throws Exception {
        play(0);
        Phone.key('#');
        assertTrue(Phone.flag("cutMode"));
        knife('4', "knifeX", 110);
        assertEquals(160, Phone.num("knifeY"));
        knife(-4, "knifeX", 120);
        knife('2', "knifeY", 150);
        knife(-1, "knifeY", 140);
        knife(-2, "knifeY", 160);
        // '9' and '1' must keep x - y unchanged, so they move along one diagonal; '3' and '7' keep
        // x + y unchanged, the other diagonal.
        int diff = Phone.num("knifeX") - Phone.num("knifeY");
        knife('9', "knifeX", 126);
        knife('1', "knifeX", 118);
        assertEquals(diff, Phone.num("knifeX") - Phone.num("knifeY"));
        int sum = Phone.num("knifeX") + Phone.num("knifeY");
        knife('3', "knifeX", 126);
        knife('7', "knifeX", 118);
        assertEquals(sum, Phone.num("knifeX") + Phone.num("knifeY"));
        Phone.key('5');
        Phone.waitNum("dragCount", 1);
        assertEquals(Phone.num("knifeX"), ((int[]) Phone.get("ballPos"))[0]);
        // '0' drops the mark, bringing dragCount back to 0.
        Phone.key('0');
        assertEquals(0, Phone.num("dragCount"));
        Phone.key('5');
        Phone.waitNum("dragCount", 1);
        knife('8', "knifeY", 205);
        int before = bodies();
        // -5 ends the cut here instead of a second '5': cutsLeft drops to 0, cut mode ends and the
        // board gains one body.
        Phone.key(-5);
        Phone.waitNum("cutsLeft", 0);
        assertFalse(Phone.flag("cutMode"));
        assertEquals(before + 1, bodies());
        // After the cut the ball reaches the goal with no further keys, and state 5 arrives with
        // levelsDone[0] set.
        Phone.waitState(5);
        assertTrue(((boolean[]) Phone.get("UiUtil.levelsDone"))[0]);
        // -2 moves the confirm cursor to 1; -1 then -5 lead through state 11 into levelIndex 1,
        // the next level.
        Phone.key(-2);
        assertEquals(1, Phone.num("confirmIndex"));
        Phone.keys(-1, -5);
        Phone.waitState(11);
        Phone.waitState(2);
        assertEquals(1, Phone.num("levelIndex"));
    }

    @Test
    public void job4RestartAndZoom() throws Exception {
        play(0);
        int before = bodies();
        Phone.key('#');
        knife('4', "knifeX", 90);
        nudgeLeft(70);
        cutDown();
        Phone.waitNum("cutsLeft", 0);
        assertEquals(before + 1, bodies());
        // -6 restarts the level: cutsLeft returns to 1, the extra body is gone and ballInPlay2 is
        // set again.
        Phone.key(-6);
        Phone.waitNum("cutsLeft", 1);
        assertEquals(before, bodies());
        assertTrue(Phone.flag("ballInPlay2"));
        // A restart also works from cut mode with a mark placed, and it clears dragCount.
        Phone.keys('1', '#', '5', -6);
        Phone.waitFor("restart from cut mode", new Phone.Check() {
            public boolean ok() throws Exception {
                return Phone.flag("ballInPlay2");
            }
        });
        assertEquals(0, Phone.num("dragCount"));
        // '*' toggles scaleIndex between 0 and 1, and index 1 gives scale 2.0 here.
        Phone.keys('1', '*');
        assertEquals(1, Phone.num("scaleIndex"));
        assertEquals(2.0f, ((Float) Phone.get("scale")).floatValue(), 0f);
        Phone.key('*');
        assertEquals(0, Phone.num("scaleIndex"));
        Phone.key(-7);
        Phone.waitState(17);
        // The fourth pause entry also toggles zoom, from 0 to 1.
        Phone.keys(-2, -2, -2, -5);
        assertEquals(1, Phone.num("scaleIndex"));
        Phone.key(-7);
        Phone.waitState(2);
    }

    /** A level started from level select after a zoom draws the star and the goal on their bodies. */
    @Test
    public void starAndGoalPlacesAfterZoomAndLevelSelect() throws Exception {
        play(0);
        Phone.key('*');
        assertEquals(1, Phone.num("scaleIndex"));
        Phone.key(-7);
        Phone.waitState(17);
        Phone.keys(-2, -2, -2, -2, -5);
        Phone.waitState(13);
        Phone.key(-5);
        Phone.waitState(2);
        float scale = ((Float) Phone.get("scale")).floatValue();
        // After going through level select the scale is 1.5, not the 2.0 seen right after '*' in
        // job4, and the star and goal are checked at that scale.
        assertEquals(1.5f, scale, 0f);
        assertEquals(drawn("star", "x", scale), Phone.num("starX"));
        assertEquals(drawn("star", "y", scale), Phone.num("starY"));
        // The expected goalX never goes below 13.
        assertEquals(Math.max(13, drawn("goal", "x", scale)), Phone.num("goalX"));
        assertEquals(drawn("goal", "y", scale), Phone.num("goalY"));
    }

    /** A body's coordinate on the screen at the scale. */
    static int drawn(String body, String axis, float scale) throws Exception {
        Object b = Phone.get(body);
        Object p = Phone.field(b, "position").get(b);
        // Truncates toward zero after scaling: x 50 at scale 1.5 gives 75, and x 51 gives 76 (76.5
        // truncated).
        return (int) (Phone.field(p, axis).getFloat(p) * scale);
    }

    @Test
    public void job5PauseMenu() throws Exception {
        play(0);
        // '#' then -7 pauses while in cut mode; resuming with -5 keeps cut mode and leaves the
        // ball out of play.
        Phone.keys('#', -7);
        Phone.waitState(17);
        Phone.key(-5);
        Phone.waitState(2);
        assertFalse(Phone.flag("ballInPlay2"));
        assertTrue(Phone.flag("cutMode"));
        Phone.key(-7);
        Phone.waitState(17);
        Phone.keys(-2, -5);
        // States 24 and 3 are reached, and -7 returns to 17, without waiting, so these pause
        // screens change at once.
        assertEquals(24, Phone.state());
        Phone.key(-7);
        assertEquals(17, Phone.state());
        Phone.keys(-2, -5);
        assertEquals(3, Phone.state());
        Phone.key(-7);
        Phone.waitState(17);
        assertEquals(2, Phone.num("index"));
        Phone.keys(-2, -2, -5);
        Phone.waitState(13);
        // 500900 is the timeLimit that the level select reset leaves, as recordScore does in
        // LevelRulesTest.
        assertEquals(500900L, ((Long) Phone.get("timeLimit")).longValue());
        Phone.key(-5);
        Phone.waitState(2);
        // Starting a level from level select clears cut mode.
        assertFalse(Phone.flag("cutMode"));
        Phone.keys('1', -7);
        Phone.waitState(17);
        Phone.keys(-1, -5);
        Phone.waitState(1);
    }

    @Test
    public void job6SoundFromTheMenuAndThePause() throws Exception {
        Phone.keys(-2, -2, -2, -5);
        assertEquals(23, Phone.state());
        // These keys leave the menu's sound screen with hasBgm true, so music plays once the level
        // starts.
        Phone.keys(-1, -5, -1, -1, -1);
        Phone.waitState(1);
        assertTrue(Phone.flag("hasBgm"));
        play(0);
        assertEquals(400, player());
        Phone.key(-7);
        Phone.waitState(17);
        Phone.keys(-2, -5, -2, -5);
        assertEquals(17, Phone.state());
        assertFalse(Phone.flag("hasBgm"));
        assertEquals(300, player());
        // The pause sound entry toggles music both ways, and leaving to the menu stops the player
        // again.
        Phone.keys(-5, -1, -5);
        assertTrue(Phone.flag("hasBgm"));
        assertEquals(400, player());
        Phone.keys(-1, -1, -5);
        Phone.waitState(1);
        assertEquals(300, player());
        Phone.keys(-2, -2, -2, -5, -2, -5);
        Phone.waitState(1);
        assertFalse(Phone.flag("hasBgm"));
        Phone.keys(-1, -1, -1);
        play(0);
        // With hasBgm off from the menu, the next game starts with the player not playing.
        assertEquals(300, player());
    }

    @Test
    public void job7AllLevelsLeaderboardAndName() throws Exception {
        boolean[] done = (boolean[]) Phone.get("UiUtil.levelsDone");
        // The shared array is written in place, so the game sees levels 0 to 25 as done before
        // level 26 opens.
        for (int i = 0; i < 26; i++) {
            done[i] = true;
        }
        play(26);
        // With every earlier level done, reaching the goal shows formTopScore instead of returning
        // to the canvas.
        ballTo("UiUtil.goalPosition");
        final Object form = Phone.field(Phone.midlet, "formTopScore").get(Phone.midlet);
        Phone.waitFor("name form", new Phone.Check() {
            public boolean ok() {
                return Phone.current() == form;
            }
        });
        // timeLimit is read before OK, since recording the score resets it, as the 500900 check
        // below shows.
        int time = ((Long) Phone.get("timeLimit")).intValue();
        Phone.call(Phone.field(Phone.midlet, "tfTopScore").get(Phone.midlet), "setString", "ann");
        // Submits the name as pressing OK on the form would, by calling commandAction with
        // okCommand.
        Phone.call(Phone.midlet, "commandAction", Phone.field(Phone.midlet, "okCommand").get(Phone.midlet), form);
        Phone.waitFor("the game", new Phone.Check() {
            public boolean ok() throws Exception {
                return Phone.current() == Phone.canvas() && Phone.flag("initialized");
            }
        });
        Phone.key('1');
        Phone.waitState(3);
        assertEquals(1, Phone.num("scoreCount"));
        assertEquals("ann", ((String[]) Phone.get("scoreLabels"))[0]);
        assertEquals(time, ((int[]) Phone.get("bestScores"))[0]);
        // Saving the score also clears progress and resets timeLimit.
        assertFalse(((boolean[]) Phone.get("UiUtil.levelsDone"))[0]);
        assertEquals(500900L, ((Long) Phone.get("timeLimit")).longValue());
        Phone.key(-6);
        assertEquals(15, Phone.state());
        // -6 from the score screen leads to state 15, and -5 there clears the table back to
        // scoreCount 0.
        Phone.key(-5);
        assertEquals(3, Phone.state());
        assertEquals(0, Phone.num("scoreCount"));
        Phone.key(-7);
        Phone.waitState(1);
    }

    @Test
    public void job8HelpScrollsAndAbout() throws Exception {
        Phone.keys(-2, -5);
        Phone.waitState(9);
        Phone.keys(-2, -2, -1);
        // Each scroll step is 8: two downs and one up give 8.
        assertEquals(8, Phone.num("helpScroll"));
        int last = -1;
        // Presses down until helpScroll stops changing, which finds the bottom of the help text.
        while (Phone.num("helpScroll") != last) {
            last = Phone.num("helpScroll");
            Phone.key(-2);
        }
        assertTrue(last > 200);
        Phone.keys(-1, -1);
        assertEquals(last - 16, Phone.num("helpScroll"));
        Phone.key(-7);
        Phone.waitState(1);
        Phone.keys(-2, -5);
        Phone.waitState(14);
        Phone.key(-7);
        Phone.waitState(1);
    }

    @Test
    public void cutCountCutModeTimeAndStar() throws Exception {
        play(0);
        Phone.key('#');
        knife('2', "knifeY", 110);
        Phone.key('5');
        Phone.waitNum("dragCount", 1);
        // Marking and moving the knife along x then marking again uses no cut: dragCount goes back
        // to 0, cutsLeft stays 1 and cut mode stays on.
        knife('4', "knifeX", 80);
        Phone.key('5');
        Phone.waitNum("dragCount", 0);
        assertEquals(1, Phone.num("cutsLeft"));
        assertTrue(Phone.flag("cutMode"));
        long spent = ((Long) Phone.get("timeUsed")).longValue();
        Thread.sleep(1200);
        // timeUsed does not change over 1.2 s while in cut mode.
        assertEquals(spent, ((Long) Phone.get("timeUsed")).longValue());
        knife(-2, "knifeY", 160);
        nudgeLeft(70);
        cutDown();
        Phone.waitNum("cutsLeft", 0);
        Phone.key('#');
        assertFalse(Phone.flag("cutMode"));
        final int time = Phone.num("timeLimit");
        ballTo("UiUtil.starPosition");
        Phone.waitNum("starsLeft", 0);
        Phone.waitFor("the star's 10 s", new Phone.Check() {
            public boolean ok() throws Exception {
                // Accepts a rise of 9 or 10 in timeLimit after the star, since the read before it
                // can land on either side of a tick.
                return Phone.num("timeLimit") >= time + 9;
            }
        });
        assertTrue(Phone.num("timeLimit") <= time + 10);
        Phone.waitState(5);
        assertEquals(1, ((byte[]) Phone.get("UiUtil.starsEarned"))[0]);
    }

    @Test
    public void progressFlagsAndTimeAcrossLevelSelect() throws Exception {
        play(1);
        ballTo("UiUtil.goalPosition");
        Phone.waitState(5);
        assertTrue(((boolean[]) Phone.get("UiUtil.levelsDone"))[1]);
        assertEquals(0, ((byte[]) Phone.get("UiUtil.starsEarned"))[1]);
        long time = ((Long) Phone.get("timeLimit")).longValue();
        // level 1 is finished with a time above 400 and at most 500, and with no star.
        assertTrue(time > 400 && time <= 500);
        Phone.keys(-2, -5);
        Phone.waitState(13);
        // At level select timeLimit holds the same time times 1000, and starting the level turns
        // it back into seconds within 1.
        assertEquals(time * 1000, ((Long) Phone.get("timeLimit")).longValue());
        Phone.key('*');
        // '*' at level select opens state 15, and -2,-5 there goes back to 13 with progress kept.
        assertEquals(15, Phone.state());
        Phone.keys(-2, -5);
        assertEquals(13, Phone.state());
        assertTrue(((boolean[]) Phone.get("UiUtil.levelsDone"))[1]);
        Phone.key(-5);
        Phone.waitState(2);
        Phone.key('1');
        Phone.waitFor("time in seconds", new Phone.Check() {
            public boolean ok() throws Exception {
                return Phone.num("timeLimit") < 1000;
            }
        });
        assertEquals(time, Phone.num("timeLimit"), 1);
        Phone.key(-7);
        Phone.waitState(17);
        Phone.keys(-2, -2, -2, -2, -5);
        Phone.waitState(13);
        // From the pause menu's fifth entry, '*' then -5 at level select clears progress,
        // levelIndex and timeLimit.
        Phone.keys('*', -5);
        assertEquals(13, Phone.state());
        assertFalse(((boolean[]) Phone.get("UiUtil.levelsDone"))[1]);
        assertEquals(0, Phone.num("levelIndex"));
        assertEquals(500900L, ((Long) Phone.get("timeLimit")).longValue());
    }
}
