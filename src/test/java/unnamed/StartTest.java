package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The MIDlet's start, pause and resume, "more games", and exit with progress saved. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void a_mainMenuSelectorMovesAndWraps() throws Exception {
        assertEquals(1, Phone.state());
        Phone.key(-2);
        assertEquals(1, Phone.num("index"));
        Phone.keys(-1, -1);
        assertEquals(5, Phone.num("index"));
        Phone.key(-2);
        assertEquals(0, Phone.num("index"));
    }

    @Test
    public void b_hidingTheCanvasPausesAndAKeyReturns() throws Exception {
        Phone.keys(-2, -5);
        Phone.waitState(9);
        final Displayable canvas = Phone.current();
        final Display display = Display.getDisplay(Phone.midlet);
        display.setCurrent((Displayable) Phone.field(Phone.midlet, "formCreateStep").get(Phone.midlet));
        Phone.waitFor("paused", new Phone.Check() { public boolean ok() throws Exception { return Phone.state() == 18; } });
        display.setCurrent(canvas);
        Phone.waitFor("shown", new Phone.Check() { public boolean ok() throws Exception { return Phone.flag("initialized"); } });
        Phone.key(-4);
        Phone.waitState(9);
        Phone.key(-7);
        Phone.waitState(1);
    }

    @Test
    public void c_moreGamesRequestsTheLinkAndShowsConnecting() throws Exception {
        Phone.set("index", Byte.valueOf((byte) 4));
        Phone.key(-5);
        assertTrue(Phone.flag("connecting"));
        assertEquals(1, Phone.state());
    }

    @Test
    public void d_exitSavesProgressThatTheNextStartLoads() throws Exception {
        ((boolean[]) Phone.get("UiUtil.levelsDone"))[0] = true;
        Phone.set("index", Byte.valueOf((byte) 5));
        Phone.key(-5);
        assertTrue(Phone.flag("exitDialogShown"));
        Phone.key(-7);
        assertFalse("-7 on the first page cancels", Phone.flag("exitDialogShown"));
        Phone.keys(-5, -6);
        assertTrue(Phone.flag("moreGamesShown"));
        org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(-7);
        Phone.waitFor("the MIDlet to end", new Phone.Check() {
            public boolean ok() { return org.microemu.MIDletBridge.getCurrentMIDlet() != Phone.midlet; }
        });
        ((boolean[]) Phone.get("UiUtil.levelsDone"))[0] = false;
        Phone.cls("unnamed.ScoreStore").newInstance();
        assertTrue(((boolean[]) Phone.get("UiUtil.levelsDone"))[0]);
    }
}
