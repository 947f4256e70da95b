/*
 * Plays media through the MinoVex screens and checks the players' state by reflection. get reads a
 * private field of any object, and at reads one from the current screen and gives null when it
 * cannot. player, height and state build on at and fall back to null or -1. mp3, wav and png make
 * small media files in memory whose sizes fix the durations and picture sizes the tests assert.
 * Each test starts the MIDlet behind its LogoScreen, reaches a screen from the main list or a
 * folder, and drives it with key codes and commands, using until to poll for changes made on other
 * threads.
 */
package minovex;

import static minovex.Phone.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashSet;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.jupiter.api.Test;

/** The media jobs, on the stand-in media engine; only the first test makes .mp3 files. */
class MediaTest {
    static Object get(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static Object at(String name) {
        // Any reflection failure, such as a current screen without that field, gives null, so
        // until conditions can poll safely while screens change.
        try { return get(current(), name); } catch (Exception e) { return null; }
    }

    static Player player() { return (Player) at("player"); }

    static int height() { Image i = (Image) at("picture"); return i == null ? -1 : i.getHeight(); }

    static int state() { return player() == null ? -1 : player().getState(); }

    /** MPEG-2 Layer III frames at 8 kbit/s: 1000 bytes a second. */
    static byte[] mp3(int seconds) {
        // Only the first three bytes are set and the rest stay zero. At 1000 bytes a second,
        // mp3(60) is 60000 bytes lasting 60 s, the 60000000 µs duration asserted later.
        byte[] b = new byte[1000 * seconds];
        b[0] = (byte) 0xFF; b[1] = (byte) 0xF3; b[2] = 0x10;
        return b;
    }

    /** 8000 bytes a second. */
    static byte[] wav(int n) {
        // A 44-byte RIFF/WAVE header for mono 8-bit PCM at 8000 Hz, followed by n zero data bytes.
        // wav(24000) lasts 24000 / 8000 = 3 s, which is 3000000 µs.
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF chunk size 36 + n counts everything after its own first 8 bytes: the 36
        // remaining header bytes plus the data.
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
            .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
            .put("data".getBytes()).putInt(n);
        return b.array();
    }

    static byte[] png(int w, int h) throws Exception {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // A new BufferedImage starts with all pixels zero, so this is a black PNG of the given
        // size.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", o);
        return o.toByteArray();
    }

    /** Opens the root's folder from the main list. */
    static void browse(String root) throws Exception {
        start("minovex.MinoVex", com.fp.LogoScreen.class);
        await(List.class);
        select(root);
        key(-5); // the host's select key
        until(() -> root.equals(current().getTitle()));
    }

    static void go(String name) throws Exception {
        select(name);
        fire("GO");
    }

    @Test
    void mp3PlayerPlaysEveryMp3() throws Exception {
        file("e/");
        start("minovex.MinoVex", com.fp.LogoScreen.class);
        List main = await(List.class);
        // With only the empty folder e/, no mp3 exists anywhere, so MP3 Player must leave the main
        // list current.
        fire("MP3 Player");
        assertSame(main, current());
        file("a/m/long.mp3", mp3(60));
        file("e/Short.MP3", mp3(2));
        fire("MP3 Player");
        PlayerScreen ps = await(PlayerScreen.class);
        // The playlist is compared as a set, so the test does not depend on the order in which the
        // files are found across roots.
        assertEquals(new HashSet<>(Arrays.asList("/a/m/long.mp3", "/e/Short.MP3")), new HashSet<>(ps.playlist));
        // from Short.MP3, its end moves on
        until(() -> "/a/m/long.mp3".equals(at("filePath")) && state() == Player.STARTED);
        Player p = player();
        assertEquals(60000000, p.getDuration());
        VolumeControl v = (VolumeControl) at("volume");
        int level = v.getLevel();
        // 42, 35 and 48 to 57 are the MIDP Canvas codes for '*', '#' and the digits. '*' then '2'
        // must mute and lower the level by 10, clamped at 0; '#' unmutes and raises it by 10,
        // clamped at 100, so a level of 5 goes to 0 and then to 10.
        key(42);
        key(50);
        until(() -> v.isMuted() && v.getLevel() == Math.max(level - 10, 0));
        key(35);
        until(() -> !v.isMuted() && v.getLevel() == Math.min(Math.max(level - 10, 0) + 10, 100));
        long t = p.getMediaTime();
        // '6' must seek at least 6 s forward, and '4' must bring the media time back below t plus
        // 3 s.
        key(54);
        until(() -> p.getMediaTime() >= t + 6000000);
        key(52);
        until(() -> p.getMediaTime() < t + 3000000);
        key(-6);
        until(() -> p.getState() == Player.PREFETCHED);
        key(-1);
        key(53);
        until(() -> p.getState() == Player.STARTED && at("backlightOn") == Boolean.FALSE);
        key(-22);
        // Moving on must create a new Player for the next file and leave the old one CLOSED.
        until(() -> player() != p && state() == Player.STARTED);
        assertEquals(Player.CLOSED, p.getState());
        key(-5);
        until(() -> "/e/Short.MP3".equals(at("filePath")));
        key(-2);
        until(() -> "/a/m/long.mp3".equals(at("filePath")));
        // '0' returns to the same main List, and a second MP3 Player builds the playlist again
        // with both files.
        key(48);
        until(() -> current() == main);
        fire("MP3 Player");
        assertEquals(2, await(PlayerScreen.class).playlist.size());
    }

    @Test
    void goOnAudioPlaysTheFolder() throws Exception {
        file("w/b.wav", wav(24000));
        file("w/a.wav", wav(8000));
        // The empty bad.wav and the text file check the playlist: it holds the sorted .wav files,
        // bad.wav included, leaves out c.txt, and starts at index 1 because b.wav was chosen.
        file("w/bad.wav");
        file("w/c.txt");
        browse("/w/");
        go("b.wav");
        PlayerScreen ps = await(PlayerScreen.class);
        assertEquals(Arrays.asList("/w/a.wav", "/w/b.wav", "/w/bad.wav"), ps.playlist);
        assertEquals(1, ps.playlistIndex);
        until(() -> state() == Player.STARTED);
        assertEquals(3000000, player().getDuration());
        // its end moves on to bad.wav, which can't be played; the keys still work
        await(javax.microedition.lcdui.Alert.class);
        await(PlayerScreen.class);
        key(42);
        key(-5);
        until(() -> "/w/a.wav".equals(at("filePath")) && state() == Player.STARTED);
    }

    @Test
    void goOnVideo() throws Exception {
        file("v/bad.3gp");
        file("v/clip.3gp", "\0\0\0\24ftyp3gp4\0\0\0\0".getBytes());
        browse("/v/");
        go("bad.3gp");
        // A video that cannot be played shows a MessageBox titled "Video Player", and OK returns
        // to the folder list.
        assertEquals("Video Player", await(com.fp.MessageBox.class).getTitle());
        fire("OK");
        await(List.class);
        go("clip.3gp");
        until(() -> "clip.3gp".equals(current().getTitle()));
        StringItem item = (StringItem) ((Form) current()).get(0);
        String shown = item.getText();
        // The first item's text must change while the clip plays, so the test waits for any text
        // other than the first one shown.
        until(() -> !item.getText().equals(shown));
        fire("Back");
        await(List.class);
    }

    @Test
    void pictureViewerKeys() throws Exception {
        file("p/big.png", png(300, 400));
        file("p/bad.png");
        file("p/small.png", png(40, 20));
        browse("/p/");
        go("big.png");
        PictureViewer pv = await(PictureViewer.class);
        // The 300 x 400 picture fitted to a height of 220 keeps its aspect ratio: 300 * 220 / 400
        // = 165 pixels wide.
        assertEquals(165, ((Image) get(pv, "picture")).getWidth());
        key(-1);
        key(56);
        key(56);
        key(35);
        // 300 x 400 in 320 x 240 gives 180 x 240: 10 below the screen's 220
        until(() -> height() == 240 && (int) at("offsetY") == 10);
        // After those keys the orientation index is 1, and '5' must bring it back to 0 with the
        // picture 220 high and no vertical offset.
        assertEquals(1, at("orientationIndex"));
        key(53);
        until(() -> height() == 220 && (int) at("offsetY") == 0);
        assertEquals(0, at("orientationIndex"));
        key(-23);
        String info = ((StringItem) await(ImageInfoForm.class).get(0)).getText();
        assertTrue(info.contains("300"), info);
        fire("BACK");
        await(PictureViewer.class);
        key(-5);
        key(-5);
        until(() -> at("imageLoaded") == Boolean.FALSE);
        // After two select presses the picture is no longer marked as loaded, and its width must
        // equal the viewer's width.
        assertEquals(pv.getWidth(), ((Image) at("picture")).getWidth());
        key(-2);
        until(() -> "/p/small.png".equals(at("fileName")));
        key(-5);
        key(-5);
        key(-1);
        // The viewer must come back to big.png and show it 240 pixels high again.
        until(() -> "/p/big.png".equals(at("fileName")) && height() == 240);
        key(-21);
        List l = await(List.class);
        // Closing the viewer returns to the folder list with the last picture shown, big.png,
        // selected.
        assertEquals("big.png", l.getString(l.getSelectedIndex()));
    }
}
