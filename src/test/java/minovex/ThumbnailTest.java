/*
 * Checks that list thumbnails are drawn only while the shared thumbnail setting is on, which each
 * Disclaimer press flips. With the setting off, a 64×16 PNG keeps the generic picture icon. After
 * it is turned back on, Goto Folder to /a/ leaves the /a/t12/ browser behind, and that browser
 * still shows the plain icon. Only after Back does its thumbnail appear, scaled to 32×8.
 */
package minovex;

import static minovex.Phone.*;
import static org.junit.jupiter.api.Assertions.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.jupiter.api.Test;

import com.fp.LogoScreen;

/** Its own JVM: Disclaimer flips the shared thumbnail setting. */
class ThumbnailTest {
    @Test
    void thumbnailsOnlyWhileOn() throws Exception {
        file("a/t12/p.png", MediaTest.png(64, 16));
        start("minovex.MinoVex", List.class);
        fire("Disclaimer"); // off
        await(LogoScreen.class);
        ToolsTest.on("Phone explorer");
        ToolsTest.open("t12");
        List l = (List) current();
        // Gives a thumbnail worker time to act, so the icon check cannot pass just by running too
        // early.
        Thread.sleep(300);
        assertSame(AppResources.pictureIcon, l.getImage(0));
        fire("Disclaimer"); // on
        await(LogoScreen.class);
        ToolsTest.on("/a/t12/");
        // Goto Folder lists this folder again behind the new browser: its thumbnails wait for it
        fire("Jump mode");
        ToolsTest.on("Bookmark");
        select("Goto Folder");
        fire("OK");
        ToolsTest.on("Goto Folder:");
        ((TextField) ((Form) current()).get(0)).setString("/a/");
        fire("OK");
        ToolsTest.on("/a/");
        Thread.sleep(1000);
        assertSame(AppResources.pictureIcon, l.getImage(0));
        fire("Back");
        ToolsTest.on("/a/t12/");
        until(() -> l.getImage(0).getWidth() == 32 && l.getImage(0).getHeight() == 8);
    }
}
