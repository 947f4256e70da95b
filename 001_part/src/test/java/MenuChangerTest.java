import static minovex.Phone.*;
import static org.junit.jupiter.api.Assertions.*;

import javax.microedition.lcdui.List;

import org.junit.jupiter.api.Test;

class MenuChangerTest {
    @Test
    void startListsOnlyMenuFiles() throws Exception {
        file("a/mobile/system/mma_ucp");
        file("a/mobile/system/mma_ucp_old");
        file("a/mobile/system/other");
        file("a/mobile/system/mma_ucp_dir/");
        start("MenuChanger", List.class);
        String[] files = entries().split(",");
        java.util.Arrays.sort(files);
        assertEquals("[mma_ucp, mma_ucp_old]", java.util.Arrays.toString(files));
    }
}
