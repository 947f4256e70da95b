/*
 * Drives the MenuChanger MIDlet through the Phone test helpers. Before each test, menu files are
 * written under a/mobile/system of the test storage, the MIDlet is started on its List, and
 * mma_ucp_new is selected. Each test fires a command, then checks the screen that follows and the
 * files on disk. Where the list is expected to be rebuilt, assertNotSame against the first List
 * proves that a new one replaced it.
 */
import static minovex.Phone.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MenuChangerTest {
    List list;

    @BeforeEach
    void startOnMenuFiles() throws Exception {
        // The two menu files differ in content, so Apply can be checked by reading mma_ucp
        // afterwards; "new menu" is 8 bytes, the size Properties must report.
        file("a/mobile/system/mma_ucp", "old".getBytes());
        file("a/mobile/system/mma_ucp_new", "new menu".getBytes());
        // A file with another name and the folder mma_ucp_dir/ exist only so the listing can be
        // shown to leave them out.
        file("a/mobile/system/other");
        file("a/mobile/system/mma_ucp_dir/");
        list = start("MenuChanger", List.class);
        select("mma_ucp_new");
    }

    @Test
    void startListsOnlyMenuFiles() throws Exception {
        String[] files = entries().split(",");
        java.util.Arrays.sort(files);
        assertEquals("[mma_ucp, mma_ucp_new]", java.util.Arrays.toString(files));
        assertEquals("[Properties, Apply, Delete, Exit]", commands());
    }

    @Test
    void propertiesShowSizeDateAndAttributes() throws Exception {
        fire("Properties");
        Form f = await(Form.class);
        assertEquals("mma_ucp_new", f.getTitle());
        assertEquals("8 bytes", ((StringItem) f.get(0)).getText());
        assertTrue(((StringItem) f.get(1)).getText().matches("\\d+:\\d+:\\d+, \\d+\\.\\d+\\.\\d{4}"));
        ChoiceGroup attributes = (ChoiceGroup) f.get(2);
        // For this freshly written file, the first two attribute choices are expected checked and
        // the third unchecked.
        assertTrue(attributes.isSelected(0) && attributes.isSelected(1) && !attributes.isSelected(2));
        fire("Back");
        assertNotSame(list, await(List.class));
    }

    @Test
    void propertiesOfAGoneFileShowError() throws Exception {
        // Deleting on disk after the list was built leaves the selected entry pointing at a
        // missing file.
        new File(root, "a/mobile/system/mma_ucp_new").delete();
        fire("Properties");
        assertEquals("Error!", await(Alert.class).getTitle());
    }

    @Test
    void applyReplacesMenuFile() throws Exception {
        fire("Apply");
        assertEquals("new menu", new String(Files.readAllBytes(new File(root, "a/mobile/system/mma_ucp").toPath())));
        assertNotSame(list, await(List.class));
    }

    @Test
    void failedApplyShowsErrorOverList() throws Exception {
        new File(root, "a/mobile/system/mma_ucp_new").delete();
        fire("Apply");
        // No await here: the Alert must already be current when fire returns, and OK then leads to
        // a rebuilt list.
        assertEquals("Error!", ((Alert) current()).getTitle());
        fire("OK");
        assertNotSame(list, await(List.class));
    }

    @Test
    void fileCommandsOnEmptyFolderDoNothing() throws Exception {
        // Restarting after removing both menu files gives an empty list, and every file command
        // must leave that same List current.
        new File(root, "a/mobile/system/mma_ucp").delete();
        new File(root, "a/mobile/system/mma_ucp_new").delete();
        list = start("MenuChanger", List.class);
        fire("Properties");
        fire("Apply");
        fire("Delete");
        assertSame(list, current());
    }

    @Test
    void deleteRemovesFileAndRelists() throws Exception {
        fire("Delete");
        // Delete changes the screen on its own time, so the test waits for the list to change
        // before checking the disk and the new entries.
        until(() -> current() != list);
        assertFalse(new File(root, "a/mobile/system/mma_ucp_new").exists());
        assertFalse(entries().contains("mma_ucp_new"));
    }

    @Test
    void failedDeleteShowsTicker() throws Exception {
        new File(root, "a/mobile/system/mma_ucp_new").delete();
        fire("Delete");
        until(() -> current() != list);
        assertTrue(((List) current()).getTicker().getString().startsWith("Error! "));
    }

    @Test
    void exitEndsMidlet() throws Exception {
        fire("Exit");
        // A null MIDlet context means Exit has ended the MIDlet.
        assertNull(org.microemu.MIDletBridge.getMIDletContext(midlet));
    }
}
