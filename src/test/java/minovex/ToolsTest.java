/*
 * Drives the main list's commands and a file browser's commands as a user would, and checks each
 * screen they open by its title and its form text. The helpers join a form's items into one
 * '|'-separated string, wait for a screen title, and walk from the main list into /a/<name>/. Each
 * test writes its files under its own folder, t7 to t11, so the tests do not collide on the
 * storage they share.
 */
package minovex;

import static minovex.Phone.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;

import javax.microedition.lcdui.*;

import org.junit.jupiter.api.Test;

import com.fp.LogoScreen;

class ToolsTest {
    static final String MAIN = "Phone explorer";

    /** The texts of the current form's items, each followed by '|'. */
    static String text() {
        // The cast fails unless the current screen is a Form, and any item that is not a
        // StringItem is read as a TextField.
        Form f = (Form) current();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < f.size(); i++) {
            Item it = f.get(i);
            sb.append(it instanceof StringItem ? ((StringItem) it).getText() : ((TextField) it).getString()).append('|');
        }
        return sb.toString();
    }

    /**
     * Polls the title and fails after about five seconds, which is 100 polls of 50 ms.
     */
    static void on(String title) throws Exception { until(() -> title.equals(current().getTitle())); }

    /** Opens the folder a/name from the main list, as GO on /a/ and then on name would. */
    static void open(String name) throws Exception {
        select("/a/");
        // Key -5 acts as GO here, as open's doc says. Each title wait lets the next list appear
        // before select reads it.
        key(-5);
        on("/a/");
        select(name);
        key(-5);
        on("/a/" + name + "/");
    }

    @Test
    void mainListTools() throws Exception {
        file("a/t7/x.txt");
        start("minovex.MinoVex", List.class);
        fire("Goto Folder");
        on("GO");
        ((TextField) ((Form) current()).get(0)).setString(" a/t7 ");
        fire("OK");
        on("/a/t7/");
        assertEquals("x.txt", entries());
        fire("Back");
        on(MAIN);
        fire("Bookmark");
        on("Bookmark");
        fire("Back");
        on(MAIN);
        select("/a/");
        fire("Properties");
        on("Properties");
        assertTrue(text().contains("/a/") && text().contains("Folder size:"), text());
        fire("Back");
        on(MAIN);
        fire("System Info");
        on("About");
        assertTrue(text().matches("(?s)Phone Memory:.*Total memory:\\d+ bytes.*Free memory: \\d+ bytes.*"), text());
        fire("OK");
        on(MAIN);
        fire("Help");
        on("Help");
        // Help shows the bundled manual as one item, hence exactly one trailing '|'.
        assertEquals(new String(java.nio.file.Files.readAllBytes(new File(getClass().getResource("/res/manual.txt").toURI()).toPath())) + "|", text());
        fire("Back");
        on(MAIN);
        fire("About");
        LogoScreen about = await(LogoScreen.class);
        assertEquals("iPhone Explorer", about.titleLines[0]);
        assertEquals("by Alex Doe", about.authorLines[0]);
        key(-5);
        on(MAIN);
        // Disclaimer flips the static thumbnail flag, so the old value is kept to check the
        // toggle.
        boolean thumbs = FileBrowser.workerEnabled;
        fire("Disclaimer");
        await(LogoScreen.class);
        assertEquals(!thumbs, FileBrowser.workerEnabled);
        // The logo must still be up after two seconds, and the main list must then return with no
        // key pressed.
        Thread.sleep(2000);
        assertTrue(current() instanceof LogoScreen);
        on(MAIN);
    }

    @Test
    void properties() throws Exception {
        // The 1500-byte file shows as 1 kb. Folder d holds 700 bytes itself and 900 bytes in e, so
        // its 1 Kb (1600/1024) shows that nested files are counted.
        file("a/t8/f.txt", new byte[1500]);
        file("a/t8/d/g.txt", new byte[700]);
        file("a/t8/d/e/h.txt", new byte[900]);
        start("minovex.MinoVex", List.class);
        open("t8");
        select("f.txt");
        fire("Properties");
        on("Properties");
        assertTrue(text().matches("(?s).*/a/t8/f.txt.*File size:.\\|1 kb.*Read.\\|Write.\\|Last updated:.\\|\\d\\d\\.\\d\\d\\.\\d{4} .*Total:.\\|\\d+ kb.*"), text());
        fire("Back");
        on("/a/t8/");
        select("d");
        fire("Properties");
        on("Properties");
        assertTrue(text().contains("Folder size:\n|1 Kb"), text());
    }

    @Test
    void textView() throws Exception {
        file("a/t9/r.txt", "Hi there".getBytes());
        start("minovex.MinoVex", List.class);
        open("t9");
        select("r.txt");
        key(-5);
        on("r.txt");
        assertEquals("Hi there|", text());
        fire("Back");
        on("/a/t9/");
    }

    @Test
    void utfNotepad() throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // writeUTF puts a two-byte length before the text, which is the format the notepad reads
        // and, after Save, writes.
        new DataOutputStream(b).writeUTF("caf\u00e9");
        file("a/t10/n.utf", b.toByteArray());
        file("a/t10/z.txt");
        start("minovex.MinoVex", List.class);
        open("t10");
        select("n.utf");
        key(-5);
        on("UTF Notepad");
        assertEquals("n.utf|caf\u00e9|", text());
        ((TextField) ((Form) current()).get(0)).setString("m.utf");
        ((TextField) ((Form) current()).get(1)).setString("new note");
        fire("Save");
        on("/a/t10/");
        assertEquals("m.utf,n.utf,z.txt", entries());
        assertEquals("new note", new DataInputStream(new FileInputStream(new File(root, "a/t10/m.utf"))).readUTF());
        select("z.txt");
        fire("UTF Notepad");
        on("UTF Notepad");
        // For a file not in that format, the notepad offers a default name and an <empty> body.
        assertEquals("myutf.utf|<empty>|", text());
        fire("Cancel");
        on("/a/t10/");
    }

    @Test
    void treeView() throws Exception {
        file("a/t11/b/c/");
        start("minovex.MinoVex", List.class);
        fire("Tree View");
        TreeView tree = await(TreeView.class);
        IconButton node = null;
        for (int i = 0; i < tree.size(); i++) {
            IconButton n = (IconButton) tree.get(i);
            if (n.path.equals("/a/t11/b/")) node = n;
        }
        // /a/ comes first in the tree, and a node's caption is only its last path segment framed
        // by slashes.
        assertEquals("/a/", ((IconButton) tree.get(0)).caption);
        assertEquals("/b/", node.caption);
        assertEquals(32, node.iconOffset);
        // MicroEmulator's Form never focuses a CustomItem nor passes it key releases: act as the handset does
        node.traverse(Canvas.DOWN, 100, 100, new int[4]);
        // Traversing onto the node puts its full path in the tree's ticker.
        assertEquals("/a/t11/b/", tree.getTicker().getString());
        // Releasing key -20 on the focused node opens its folder, whose only entry is c.
        node.keyReleased(-20);
        on("/a/t11/b/");
        assertEquals("c", entries());
        fire("Back");
        await(TreeView.class);
        // Back returns to the same tree, and Select opens the still-focused node again.
        fire("Select");
        on("/a/t11/b/");
    }
}
