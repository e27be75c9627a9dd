package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The level editor (screen 19) — slots, editing, forms, save, test play with the knife. */
public class EditorTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    /** Every test starts on the slot list. */
    @Before
    public void slotList() throws Exception {
        if (Phone.state() == 1) {
            assertEquals(10, Phone.num("hintIndexA"));
            Phone.keys(-6);
        } else {
            Phone.set("cursor", (byte) 0);
            Phone.set("confirmShown", false);
            Phone.set("saveResult", (byte) -1);
        }
        Phone.waitState(19);
    }

    @Test
    public void job1MainMenuOpensSlotListAndAnEmptySlot() throws Exception {
        assertEquals(0, Phone.num("cursor"));
        // seven slots: the cursor stops at the last and the first
        Phone.keys(-2, -2, -2, -2, -2, -2, -2, -2);
        assertEquals(6, Phone.num("selectedLevel"));
        Phone.keys(-1, -1, -1, -1, -1, -1, -1, -1);
        assertEquals(0, Phone.num("selectedLevel"));
        Phone.keys(-5);
        assertEquals(1, Phone.num("cursor"));
        // an empty slot holds the three walls only
        assertEquals(0, bodies().size());
        assertEquals(3, ((Number) Phone.field(list(), "size").get(list())).intValue());
    }

    @Test
    public void job2EditShapesMoveFormsPickUpAndDelete() throws Exception {
        open(1);
        // 1 cycles box, circle, star, ball, goal; 3 cycles static, plain, cuttable
        Phone.keys(49, 49, 49, 49);
        assertEquals(4, Phone.num("aimIndex"));
        Phone.keys(49, 51);
        assertEquals(0, Phone.num("aimIndex"));
        assertEquals(1, Phone.num("aimSub"));
        // arrows and 2/4/6/8 move by the step 10, in doubled units: world (65, 85)
        Phone.keys(51, 51, -4, 54, -2, 56, -3, -1);
        assertEquals(0, Phone.num("aimSub"));
        Phone.keys(-5);
        assertEquals(Arrays.asList("StaticBody BoxShape 8957756 65,85 20,20"), bodies());
        assertEquals(120, layout()[0]);
        // the '#' form gives position and size, the '*' form step, density and cuts
        Phone.keys(51);
        form(35, "60", "100", "20", "60");
        Phone.keys(-5);
        assertTrue(bodies().contains("Body BoxShape 5476048 30,50 10,30 d1000"));
        form(42, "5", "500", "3");
        assertEquals(3, layout()[6]);
        Phone.keys(-4, 51, -5);
        assertTrue(bodies().contains("Body ConvexPolygon 11566911 62,80 -10,-10,10,-10,10,10,-10,10 d500"));
        // the left soft key picks up body #3 (values to the cursor); again: puts it back, takes the next
        Phone.keys(-6);
        assertEquals(2, bodies().size());
        assertEquals(130, layout()[0]);
        assertEquals(170, layout()[1]);
        Phone.keys(-6);
        assertEquals(2, bodies().size());
        assertTrue(bodies().contains("StaticBody BoxShape 8957756 65,85 20,20"));
        // 9 deletes body #3 (the polygon) and drops the held plain box
        Phone.keys(57);
        assertEquals(Arrays.asList("StaticBody BoxShape 8957756 65,85 20,20"), bodies());
    }

    @Test
    public void job3SaveShowsSavedAndTheSlotLoadsFromItsRecord() throws Exception {
        open(2);
        // a static box and a plain circle; no ball, so the menu starts on Save
        Phone.keys(-5, 51, 49, -4, -4, -4, -4, -5);
        List<String> before = bodies();
        Phone.keys(-7);
        assertEquals(1, Phone.num("index"));
        Phone.keys(-5);
        assertEquals(0, Phone.num("saveResult"));
        Phone.keys(48);
        assertEquals(-1, Phone.num("saveResult"));
        assertTrue(((RecordStore) Phone.get("ScoreStore.recordStore")).getRecordSize(4) > 0);
        // Exit (up from Save skips Test), yes: the slot list shows data in slot 3
        Phone.keys(-1, -5, -5);
        assertEquals(0, Phone.num("cursor"));
        assertTrue(((boolean[]) Phone.get("UiUtil.slotSaved"))[2]);
        Phone.set("UiUtil.levelGrid", new short[0][]);
        Phone.set("UiUtil.levelGridCopy", new short[0][]);
        open(2);
        assertEquals(before, bodies());
    }

    @Test
    public void job4TestPlayCutsTheBridgeAndTheBallReachesTheGoal() throws Exception {
        open(3);
        // two static supports, a cuttable bridge on them, the star below, the ball on top, the goal on the floor
        Phone.keys(-3, -3, -3, -3, -3, -3, -3, -2, -5, -4, -4, -4, -4, -4, -4, -4, -2, -5, 51, 51);
        form(35, "120", "140", "120", "20");
        Phone.keys(-5, 49, 49, -2, -2, -2, -2, -2, -2, -5, 49, -1, -1, -1, -1, -1, -1, -5, 49);
        Phone.keys(-2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -5, -7);
        assertEquals(0, Phone.num("index"));
        Phone.keys(-5);
        assertEquals(3, Phone.num("cursor"));
        // any key starts, '#' takes the knife, fire marks A under the bridge, up, fire marks B above it
        Phone.keys(48, 35, -5);
        waitInt("dragCount", 1);
        Phone.send(-1, true);
        Phone.waitFor("the knife above the bridge", new Phone.Check() {
            public boolean ok() throws Exception {
                return Phone.num("knifeY") < 125;
            }
        });
        Phone.send(-1, false);
        Thread.sleep(100);
        int y = Phone.num("knifeY");
        Thread.sleep(200);
        assertEquals("the knife stops when the key is released", y, Phone.num("knifeY"));
        Phone.keys(-5);
        waitInt("cutsLeft", 0);
        waitInt("cursor", 4);
        assertTrue(((boolean[]) Phone.get("UiUtil.slotTested"))[3]);
        assertTrue(((boolean[]) Phone.get("UiUtil.slotSaved"))[3]);
    }

    @Test
    public void job5DeleteASlotAndTheEditorHelp() throws Exception {
        open(4);
        // place, save, close the result, Help
        Phone.keys(-5, -7, -5, 48, -2, -5);
        assertEquals(5, Phone.num("cursor"));
        Phone.keys(-7);
        assertEquals(2, Phone.num("cursor"));
        // Exit, yes; then '*' and yes on the slot list
        Phone.keys(-2, -2, -5, -5);
        assertEquals(0, Phone.num("cursor"));
        assertTrue(((boolean[]) Phone.get("UiUtil.slotSaved"))[4]);
        Phone.keys(42, -5);
        assertFalse(((boolean[]) Phone.get("UiUtil.slotSaved"))[4]);
        open(4);
        assertEquals(0, bodies().size());
    }

    /** Every kind, the ball, goal, star and cut count come back from the record; also after a restart. */
    @Test
    public void slotExportAndReloadKeepEveryBody() throws Exception {
        open(5);
        // static box and circle, plain box and circle, cuttable box; star, ball, goal
        Phone.keys(-5, 49, -3, -3, -5, 49, 49, 49, 49, 51, -4, -4, -5, 49, -1, -1, -5, 49, 49, 49, 49, 51, -2, -2, -5);
        Phone.keys(49, 49, -4, -4, -4, -4, -1, -1, -1, -1, -5, 49, -3, -3, -3, -3, -1, -1, -1, -1, -5, 49, -2, -2, -2, -2, -2, -2, -5);
        form(42, "10", "800", "2");
        List<String> before = bodies();
        assertEquals(8, before.size());
        save();
        open(5);
        assertEquals(before, bodies());
        assertEquals("[1, 2, 2, 0, 1, 1, 1]", Arrays.toString((byte[]) Phone.get("counters")));
        assertEquals(2, layout()[6]);
        // a slot without a ball, opened after a restart (no ball body yet) and after a slot with one
        open(6);
        Phone.keys(-5);
        save();
        Phone.set("ballBody", null);
        Phone.set("ballX", 0);
        open(6);
        assertEquals(1, bodies().size());
        assertEquals("the ruler marks the floor", 232, Phone.num("ballX"));
        open(5);
        open(6);
        assertEquals(1, bodies().size());
    }

    /** Limits {2 cuttable, 2 plain dynamic, 4 static, 1 ball, 1 goal, 1 star}; a cuttable circle is no kind. */
    @Test
    public void aBodyPastItsKindsLimitIsNotPlaced() throws Exception {
        open(0);
        Phone.keys(51, 51, -5, -5, -5);
        assertEquals(2, bodies().size());
        Phone.keys(51, -5, -5, -5, -5, -5);
        assertEquals(6, bodies().size());
        Phone.keys(51, -5, -5, -5, 49, -5);
        assertEquals(8, bodies().size());
        // a circle of the cuttable variant
        Phone.keys(49, 49, 49, 49, 51, 49, -5);
        assertEquals(8, bodies().size());
        for (int kind = 0; kind < 3; kind++) {
            Phone.keys(49, -5, -5);
        }
        assertEquals(11, bodies().size());
        assertEquals("[2, 2, 4, 0, 1, 1, 1]", Arrays.toString((byte[]) Phone.get("counters")));
    }

    /** Test is offered only with one ball, goal and star; it gets the "cut:" count and a centred knife. */
    @Test
    public void testPlayIsGatedAndGetsTheCutCount() throws Exception {
        open(0);
        Phone.keys(-7);
        assertEquals(1, Phone.num("index"));
        Phone.keys(-1);
        assertEquals(4, Phone.num("index"));
        Phone.keys(-2);
        assertEquals(1, Phone.num("index"));
        // ball and goal but no star: still no Test
        Phone.keys(-7, 49, 49, 49, -5, 49, -2, -2, -5, -7);
        assertEquals(1, Phone.num("index"));
        Phone.keys(-7, 49, 49, 49, -1, -1, -5);
        form(42, "10", "1000", "3");
        Phone.keys(-7);
        assertEquals(0, Phone.num("index"));
        Phone.keys(-5);
        assertEquals(3, Phone.num("cursor"));
        assertEquals(3, Phone.num("cutsLeft"));
        assertEquals(120, Phone.num("knifeX"));
        assertEquals(160, Phone.num("knifeY"));
        Phone.keys(48, -7);
        assertEquals(1, Phone.num("cursor"));
    }

    private static void open(int slot) throws Exception {
        if (Phone.num("cursor") != 0) {
            Phone.set("cursor", (byte) 0);
        }
        Phone.keys(-1, -1, -1, -1, -1, -1);
        for (int i = 0; i < slot; i++) {
            Phone.keys(-2);
        }
        Phone.keys(-5);
        assertEquals(1, Phone.num("cursor"));
    }

    /** Editor menu → Save, then the result dialog is closed. */
    private static void save() throws Exception {
        Phone.keys(-7);
        while (Phone.num("index") != 1) {
            Phone.keys(-2);
        }
        Phone.keys(-5);
        assertEquals(0, Phone.num("saveResult"));
        Phone.keys(48, -7);
        Phone.set("cursor", (byte) 0);
    }

    /** Opens a form with its key, types the values into its fields in order and presses OK. */
    private static void form(int k, String... values) throws Exception {
        Phone.key(k);
        Phone.waitFor("the form", new Phone.Check() {
            public boolean ok() {
                return Phone.current() instanceof Form;
            }
        });
        final Form f = (Form) Phone.current();
        for (int i = 0; i < values.length; i++) {
            ((TextField) f.get(i)).setString(values[i]);
        }
        ((CommandListener) Phone.midlet).commandAction((Command) Phone.field(Phone.midlet, "okCommand").get(Phone.midlet), f);
        Phone.waitFor("the canvas", new Phone.Check() {
            public boolean ok() throws Exception {
                return Phone.current() != f;
            }
        });
        Phone.keys(48);
        assertEquals(19, Phone.state());
    }

    private static Object list() throws Exception {
        Object board = Phone.get("board");
        Object bodies = Phone.field(board, "bodies").get(board);
        return Phone.field(bodies, "items").get(bodies);
    }

    /** The editor's bodies (after the three walls) as "class shape colour x,y size [density]", sorted. */
    private static List<String> bodies() throws Exception {
        Object list = list();
        int n = ((Number) Phone.field(list, "size").get(list)).intValue();
        Object[] items = (Object[]) Phone.field(list, "items").get(list);
        List<String> out = new ArrayList<String>();
        for (int i = 3; i < n; i++) {
            Object b = items[i];
            Object shape = Phone.field(b, "shape").get(b);
            String s = b.getClass().getSimpleName() + " " + shape.getClass().getSimpleName() + " " + Phone.field(b, "fillColor").get(b)
                    + " " + xy(Phone.field(b, "position").get(b)) + " ";
            if (shape.getClass().getSimpleName().equals("BoxShape")) {
                s += xy(Phone.field(shape, "halfExtent").get(shape));
            } else if (shape.getClass().getSimpleName().equals("CircleShape")) {
                s += Math.round((Float) Phone.field(shape, "radius").get(shape));
            } else {
                Object[] v = (Object[]) Phone.field(shape, "vertices").get(shape);
                for (int j = 0; j < v.length; j++) {
                    s += (j > 0 ? "," : "") + xy(v[j]);
                }
            }
            if (b.getClass().getSimpleName().equals("Body")) {
                s += " d" + Math.round((Float) Phone.field(b, "density").get(b));
            }
            out.add(s);
        }
        Collections.sort(out);
        return out;
    }

    private static String xy(Object v) throws Exception {
        return Math.round((Float) Phone.field(v, "x").get(v)) + "," + Math.round((Float) Phone.field(v, "y").get(v));
    }

    private static int[] layout() throws Exception {
        return (int[]) Phone.get("defaultLayout");
    }

    /** Waits up to three times Phone's timeout: the ball's fall runs at the game's frame rate. */
    private static void waitInt(final String field, final int value) throws Exception {
        for (int i = 0; Phone.num(field) != value; i++) {
            try {
                Phone.waitFor(field + " " + value, new Phone.Check() {
                    public boolean ok() throws Exception {
                        return Phone.num(field) == value;
                    }
                });
            } catch (AssertionError e) {
                if (i == 2) {
                    throw e;
                }
            }
        }
    }
}
