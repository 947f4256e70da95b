/*
 * Starts the MIDlet from its logo screen and checks that the main list shows both storage roots,
 * /e/ and the /a/ that start creates, in either order.
 */
package minovex;

import static minovex.Phone.*;
import static org.junit.jupiter.api.Assertions.*;

import javax.microedition.lcdui.List;

import org.junit.jupiter.api.Test;

class MinoVexTest {
    @Test
    void startListsRoots() throws Exception {
        file("e/");
        start("minovex.MinoVex", com.fp.LogoScreen.class);
        List main = await(List.class);
        assertEquals("Phone explorer", main.getTitle());
        String roots = entries();
        assertTrue(roots.equals("/a/,/e/") || roots.equals("/e/,/a/"), roots);
    }
}
