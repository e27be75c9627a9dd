package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Issue 2: the MIDlet starts on the main menu and the selector moves and wraps. */
public class StartTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void mainMenuSelectorMovesAndWraps() throws Exception {
        assertEquals(1, Phone.state());
        Phone.key(-2);
        assertEquals(1, ((Number) Phone.get("index")).intValue());
        Phone.keys(-1, -1);
        assertEquals(5, ((Number) Phone.get("index")).intValue());
        Phone.key(-2);
        assertEquals(0, ((Number) Phone.get("index")).intValue());
    }
}
