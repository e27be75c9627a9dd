package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet main.BTB in MicroEmulator in this JVM, as the emulator loads a suite (its own
 * class loader, so resources load as on a phone), and reaches the game's state by reflection.
 * Keys go to whatever the display shows, as the emulator's keypad sends them.
 */
final class Phone {
    static MIDlet midlet;

    /** Starts the MIDlet once per JVM (surefire forks one JVM per test class) and waits for the main menu. */
    static synchronized void start() throws Exception {
        if (midlet == null) {
            Thread t = new Thread(new Runnable() {
                public void run() {
                    Headless.main(new String[]{"--device", "org/microemu/device/large/device.xml",
                            "--rms", "memory", "--appclasspath", "target/classes", "main.BTB"});
                }
            });
            t.setDaemon(true);
            t.start();
            waitFor("the MIDlet", new Check() { public boolean ok() { return (midlet = (MIDlet) MIDletBridge.getCurrentMIDlet()) != null; } });
            waitFor("main menu", new Check() { public boolean ok() throws Exception { return canvas() != null && state() == 1; } });
        }
    }

    interface Check {
        boolean ok() throws Exception;
    }

    static void waitFor(String what, Check c) throws Exception {
        for (int i = 0; i < 300; i++) {
            if (c.ok()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    static Class<?> cls(String name) throws Exception {
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    /** A field of the game canvas (instance or static), or "Class.field" for another class's static field. */
    static Object get(String name) throws Exception {
        Object owner = canvas();
        int dot = name.indexOf('.');
        if (dot > 0) {
            owner = cls("unnamed." + name.substring(0, dot));
            name = name.substring(dot + 1);
        }
        return field(owner, name).get(owner instanceof Class ? null : owner);
    }

    static void set(String name, Object value) throws Exception {
        Object owner = canvas();
        int dot = name.indexOf('.');
        if (dot > 0) {
            owner = cls("unnamed." + name.substring(0, dot));
            name = name.substring(dot + 1);
        }
        field(owner, name).set(owner instanceof Class ? null : owner, value);
    }

    static Field field(Object owner, String name) throws Exception {
        for (Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Calls a method of the object (or of the game canvas when target is null) by name and argument count. */
    static Object call(Object target, String name, Object... args) throws Exception {
        Object owner = target == null ? canvas() : target;
        Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    return m.invoke(owner instanceof Class ? null : owner, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    static Object canvas() throws Exception {
        return field(midlet, "bc").get(midlet);
    }

    /** A numeric field as get names it, as an int. */
    static int num(String name) throws Exception {
        return ((Number) get(name)).intValue();
    }

    static boolean flag(String name) throws Exception {
        return ((Boolean) get(name)).booleanValue();
    }

    static void waitNum(final String name, final int value) throws Exception {
        waitFor(name + " " + value, new Check() {
            public boolean ok() throws Exception {
                return num(name) == value;
            }
        });
    }

    static int state() throws Exception {
        return ((Number) field(cls("unnamed.GameCanvas"), "screenState").get(null)).intValue();
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /**
     * Presses or releases a key through the emulator's display, as its keypad does, and waits
     * until the display's event thread has handled it.
     */
    static void send(int code, boolean down) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        if (down) {
            display.keyPressed(code);
        } else {
            display.keyReleased(code);
        }
        final boolean[] handled = {false};
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                handled[0] = true;
            }
        });
        waitFor("key " + code, new Check() {
            public boolean ok() { return handled[0]; }
        });
    }

    /** Presses and releases a key. */
    static void key(int code) throws Exception {
        send(code, true);
        send(code, false);
        Thread.sleep(60);
    }

    static void keys(int... codes) throws Exception {
        for (int code : codes) {
            key(code);
        }
    }

    /** Waits until the game shows the state, after a screen's slide has ended. */
    static void waitState(final int s) throws Exception {
        waitFor("state " + s, new Check() {
            public boolean ok() throws Exception {
                return state() == s && !flag("animating");
            }
        });
    }
}
