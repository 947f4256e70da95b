/*
 * Runs the MinoVex file browser end to end through the Phone helpers. Each test builds its own
 * folder tree under a root letter no other test uses, opens that root from the main list with
 * open(), and drives commands, menus and keys. It then asserts list titles, entries and files on
 * disk. Static state such as the bookmarks, FileBrowser.history and FileBrowser.workerEnabled
 * lives on across tests in the shared JVM, so tests that depend on it reset it first. Folder lists
 * are titled with their full path ending in '/'.
 */
package minovex;

import static minovex.Phone.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 1-6: browser, bookmarks and files. The methods share one JVM, so each has its own root. */
class BrowserTest {
    @BeforeAll
    static void home() throws Exception {
        // "--rms file" keeps records in user.home/.microemulator: here, in a hidden folder of the storage
        System.setProperty("user.home", file(".home/").getPath());
    }

    /**
     * Casts the current screen to List, so it only works while a list is showing.
     */
    static String title() { return ((List) current()).getTitle(); }

    /** Starts MinoVex and opens a root of the main list with the select key. */
    static List open(String root, String... options) throws Exception {
        start("minovex.MinoVex", List.class, options);
        select(root);
        // The root is opened with the select key, and the wait ends only on a List titled with the
        // root itself, such as "/s/".
        key(-5);
        until(() -> current() instanceof List && title().equals(root));
        return (List) current();
    }

    /**
     * The rename and Goto Folder dialogs hold their TextField as item 0 of the current Form.
     */
    static TextField field() { return (TextField) ((Form) current()).get(0); }

    @Test
    void quitSavesSettingsAndNextStartLoadsThem() throws Exception {
        file("s/");
        open("/s/", "--rms", "file");
        boolean thumbs = FileBrowser.workerEnabled;
        menu("Jump mode", "Add bookmark");
        fire("Disclaimer");
        key(35); // closes the disclaimer screen
        until(() -> current() instanceof List);
        fire("Quit");
        // a new start on the phone is a new VM
        BookmarkList.bookmarks.removeAllElements();
        FileBrowser.workerEnabled = thumbs;
        start("minovex.MinoVex", com.fp.LogoScreen.class, "--rms", "file");
        await(List.class);
        // The vector's contents are the failure message, so a missing bookmark shows what was
        // loaded instead.
        assertTrue(BookmarkList.bookmarks.contains("/s/"), "" + BookmarkList.bookmarks);
        assertEquals(!thumbs, FileBrowser.workerEnabled);
    }

    @Test
    void goOnRootListsFoldersFirstWithIcons() throws Exception {
        file("a/mobile/kjava/");
        file("a/Video/");
        file("a/c/");
        file("a/b.txt");
        file("a/Zed.mp3");
        List a = open("/a/");
        // Folders come before files, and each group is in case-sensitive order, so "Video" sorts
        // ahead of "c" and "Zed.mp3" ahead of "b.txt".
        assertEquals("Video,c,mobile,Zed.mp3,b.txt", entries());
        // The folder named Video is expected to get the video icon and the other folders the
        // folder icon. The .txt file gets fileIcon, the same icon iconFor falls back to for text
        // type 5.
        Image[] icons = {AppResources.videoIcon, AppResources.folderIcon, AppResources.folderIcon,
            AppResources.audioIcon, AppResources.fileIcon};
        for (int i = 0; i < icons.length; i++) assertSame(icons[i], a.getImage(i), "" + i);
    }

    @Test
    void goOnFolderOpensItAndBackReturns() throws Exception {
        file("g/h/i.txt");
        List g = open("/g/");
        select("h");
        fire("GO");
        assertEquals("/g/h/", title());
        assertEquals("i.txt", entries());
        fire("Back");
        // Back must return the very same List object, not a rebuilt one.
        assertSame(g, current());
    }

    @Test
    void setPositionSelectsAndOpensParent() throws Exception {
        for (String f : new String[] {"p/q/", "p/1", "p/2", "p/3", "p/4"}) file(f);
        List p = open("/p/");
        menu("Set position", "End");
        // With five entries, End selects index 4 and Midle selects index 2, the middle one.
        assertEquals(4, p.getSelectedIndex());
        menu("Set position", "Midle");
        assertEquals(2, p.getSelectedIndex());
        menu("Set position", "Beginning");
        assertEquals(0, p.getSelectedIndex());
        fire("GO");
        assertEquals("/p/q/", title());
        // "..." opens the parent folder as a new List; at the root "/p/" it has no parent, and the
        // current list stays.
        menu("Set position", "...");
        assertEquals("/p/", title());
        List parent = (List) current();
        assertNotSame(p, parent);
        menu("Set position", "...");
        assertSame(parent, current());
    }

    @Test
    void copyMoveRenameDelete() throws Exception {
        file("f/src/x.txt");
        file("f/src/y.txt");
        file("f/dst/");
        File src = new File(root, "f/src"), dst = new File(root, "f/dst");
        open("/f/");
        select("src");
        fire("GO");
        select("x.txt");
        menu("File Operation", "Copy");
        fire("Back");
        select("dst");
        fire("GO");
        menu("File Operation", "Paste");
        assertEquals("x.txt", entries());
        // The pasted copy must hold the text "f/src/x.txt", the content file() gave the source
        // when called without data. The source stays, since this was a copy.
        assertEquals("f/src/x.txt", new String(Files.readAllBytes(new File(dst, "x.txt").toPath())));
        assertTrue(new File(src, "x.txt").exists());
        fire("Back");
        select("src");
        fire("GO");
        select("y.txt");
        menu("File Operation", "Move");
        fire("Back");
        select("dst");
        fire("GO");
        menu("File Operation", "Paste");
        assertEquals("x.txt,y.txt", entries());
        assertFalse(new File(src, "y.txt").exists());
        select("x.txt");
        menu("File Operation", "Move");
        // Moving x.txt and pasting it into its own folder must leave the file in place.
        menu("File Operation", "Paste");
        assertTrue(new File(dst, "x.txt").exists());
        select("y.txt");
        menu("File Operation", "Rename");
        assertEquals("y.txt", field().getString());
        // Spaces around the new name are trimmed, so " z.txt " renames the file to z.txt.
        field().setString(" z.txt ");
        fire("OK");
        assertEquals("x.txt,z.txt", entries());
        select("z.txt");
        menu("File Operation", "Rename");
        // A name of only spaces leaves the entry as it was.
        field().setString(" ");
        fire("OK");
        assertEquals("x.txt,z.txt", entries());
        select("z.txt");
        menu("File Operation", "Delete");
        // The confirmation form's title ends in a newline, and Cancel must keep the file.
        assertEquals("Are you sure?\n", ((Form) current()).getTitle());
        fire("Cancel");
        assertTrue(new File(dst, "z.txt").exists());
        menu("File Operation", "Delete");
        fire("OK");
        assertEquals("x.txt", entries());
        assertEquals("[x.txt]", java.util.Arrays.toString(dst.list()));
    }

    @Test
    void jumpModeBookmarksAnchorsAndGotoFolder() throws Exception {
        file("j/k/");
        file("j/r/s/");
        // The history is static and shared between tests, so it is cleared to keep earlier tests'
        // jumps from affecting the ones below.
        FileBrowser.history.removeAllElements();
        List j = open("/j/");
        menu("Jump mode", "Add bookmark");
        menu("Jump mode", "Set anchor");
        select("k");
        fire("GO");
        List k = (List) current();
        menu("Jump mode", "Set anchor");
        // With anchors set at /j/ and then /j/k/, each Jump to anchor moves to the other one,
        // first to j and then back to k, reusing both List objects.
        menu("Jump mode", "Jump to anchor");
        assertSame(j, current());
        menu("Jump mode", "Jump to anchor");
        assertSame(k, current());
        menu("Jump mode", "Bookmark");
        select("/j/");
        fire("Goto bookmark");
        assertEquals("/j/", title());
        // Goto bookmark builds a fresh List for the folder instead of reusing the one opened
        // earlier.
        assertNotSame(j, current());
        menu("Jump mode", "Bookmark");
        select("/j/");
        fire("Delete");
        assertFalse(entries().contains("/j/"));
        assertFalse(BookmarkList.bookmarks.contains("/j/"));
        fire("Back");
        menu("Jump mode", "Goto Folder");
        // The typed path " j/r " is trimmed and completed to "/j/r/", the folder that holds s.
        field().setString(" j/r ");
        fire("OK");
        assertEquals("/j/r/", title());
        assertEquals("s", entries());
    }
}
