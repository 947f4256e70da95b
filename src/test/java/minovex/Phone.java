package minovex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.cldc.file.FileSystem;

/** Test helper: a headless MicroEmulator on a temp storage, with a user's commands and keys. */
public final class Phone {
    public static File root;
    public static MIDlet midlet;

    /** Writes a file (or a folder, for a name ending in '/') under the storage, e.g. "a/x.txt". */
    public static File file(String name, byte[] data) throws Exception {
        if (root == null) root = Files.createTempDirectory("fs").toFile();
        File f = new File(root, name);
        if (name.endsWith("/")) f.mkdirs();
        else { f.getParentFile().mkdirs(); Files.write(f.toPath(), data); }
        return f;
    }

    public static File file(String name) throws Exception { return file(name, name.getBytes()); }

    /** Starts the MIDlet on the storage, with any more emulator options, and waits for a screen of the given class. */
    public static <T> T start(String midletClass, Class<T> screen, String... options) throws Exception {
        file("a/");
        Map<String, String> m = new HashMap<>();
        m.put("fsRoot", root.getPath());
        new FileSystem().registerImplementation(m);
        String[] args = new String[options.length + 2];
        args[0] = "--usesystemclassloader";
        System.arraycopy(options, 0, args, 1, options.length);
        args[args.length - 1] = midletClass;
        Headless.main(args);
        midlet = MIDletBridge.getCurrentMIDlet();
        return await(screen);
    }

    public static Displayable current() { return Display.getDisplay(midlet).getCurrent(); }

    public static void until(BooleanSupplier cond) throws Exception {
        for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(cond.getAsBoolean(), "timed out");
    }

    public static <T> T await(Class<T> screen) throws Exception {
        until(() -> screen.isInstance(current()));
        return screen.cast(current());
    }

    private static DisplayAccess access() { return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess(); }

    /** Fires the command with this label on the current screen, as its menu would. */
    public static void fire(String label) throws Exception {
        Displayable d = current();
        for (Object c : commandsOf(d)) {
            if (((Command) c).getLabel().equals(label)) { access().commandAction((Command) c, d); sync(); return; }
        }
        throw new AssertionError("no command " + label + " on " + d);
    }

    private static Vector<?> commandsOf(Displayable d) throws Exception {
        java.lang.reflect.Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        return (Vector<?>) m.invoke(d);
    }

    /** The labels of the current screen's commands, such as "[Back, GO]". */
    public static String commands() throws Exception {
        java.util.List<String> labels = new java.util.ArrayList<>();
        for (Object c : commandsOf(current())) labels.add(((Command) c).getLabel());
        return labels.toString();
    }

    /** Selects the entry with this text in the current list. */
    public static void select(String text) {
        List l = (List) current();
        for (int i = 0; i < l.size(); i++) if (l.getString(i).equals(text)) { l.setSelectedIndex(i, true); return; }
        throw new AssertionError("no entry " + text);
    }

    /** Picks an entry of a menu list, such as fire("File Operation") then pick("Copy"). */
    public static void menu(String command, String entry) throws Exception {
        fire(command);
        select(entry);
        fire("OK");
    }

    public static void key(int code) {
        access().keyPressed(code);
        access().keyReleased(code);
    }

    /** The texts of the current list. */
    public static String entries() {
        List l = (List) current();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < l.size(); i++) sb.append(i == 0 ? "" : ",").append(l.getString(i));
        return sb.toString();
    }

    /** Waits until the screen changes queued so far (Display.setCurrent is queued) have happened. */
    public static void sync() throws Exception {
        if (MIDletBridge.getMIDletContext(midlet) == null) return; // destroyed, e.g. by Quit
        boolean[] done = {false};
        Display.getDisplay(midlet).callSerially(() -> done[0] = true);
        until(() -> done[0]);
    }
}
