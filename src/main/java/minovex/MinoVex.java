/*
 * Runs as the MIDlet entry point. It builds the main list of file system roots with a menu of
 * commands, and hands each command to its own screen, such as the file browser, tree view,
 * bookmarks or MP3 player. Bookmarks and the worker flag live in static fields of other classes;
 * they are loaded from the persistent store on first start and saved on destroy. A static instance
 * lets exitApp shut down from elsewhere. Text typed into the goto-folder box comes back through
 * processCommand, which opens a browser and pushes it on the shared history.
 */
package minovex;

import com.fp.FileItem;
import com.fp.LogoScreen;
import com.fp.MessageBox;
import com.fp.PersistentStore;
import com.fp.ProcessListener;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;

public class MinoVex extends MIDlet implements CommandListener, ProcessListener {

    /**
     * Set by the constructor so exitApp can reach the running MIDlet; it stays null until then.
     */
    private static MinoVex instance = null;
    private Display display;
    private List mainList;
    /**
     * Screen that was current when paused. A non-null value tells startApp that this is a resume
     * rather than the first start.
     */
    private Displayable pausedScreen = null;

    private Command cmdQuit = new Command("Quit", Command.CANCEL, 0);
    private Command cmdGo = new Command("GO", Command.OK, 0);
    private Command cmdProperties = new Command("Properties", Command.ITEM, 2);
    private Command cmdMp3Player = new Command("MP3 Player", Command.ITEM, 2);
    private Command cmdGotoFolder= new Command("Goto Folder", Command.ITEM, 2);
    private Command cmdBookmark = new Command("Bookmark", Command.ITEM, 2);
    private Command cmdDisclaimer = new Command("Disclaimer", Command.ITEM, 2);
    private Command cmdSystemInfo = new Command("System Info", Command.ITEM, 2);
    private Command cmdHelp = new Command("Help", Command.ITEM, 2);
    private Command cmdAbout = new Command("About", Command.ITEM, 2);
    private Command cmdTreeView = new Command("Tree View", Command.OK, 0);
    private Vector mp3Files = new Vector();
    /**
     * Root names in the same order as the entries appended to mainList, so a selected list index
     * picks its root directly.
     */
    private String[] roots = null;

    /* true when the device reports supported content types for "file" */
    public static boolean suportType = false;
    
    /**
     * cmdGo is the select command, so choosing a list entry fires it. AppResources is constructed
     * before initRoots, which appends entries with AppResources.rootIcon.
     */
    public MinoVex() {
        instance = this;
        display = Display.getDisplay(this);
        mainList = new List("Phone explorer", List.IMPLICIT);
        mainList.addCommand(cmdQuit);
        mainList.addCommand(cmdTreeView);        
        mainList.addCommand(cmdProperties);
        mainList.addCommand(cmdMp3Player);
        mainList.addCommand(cmdBookmark);
        mainList.addCommand(cmdGotoFolder);
        mainList.addCommand(cmdSystemInfo);        
        mainList.addCommand(cmdDisclaimer);
        mainList.addCommand(cmdHelp);
        mainList.addCommand(cmdAbout);
        mainList.addCommand(cmdQuit);
        mainList.setSelectCommand(cmdGo);
        mainList.setCommandListener(this);

        new AppResources();
        initRoots();
    }

    public final void startApp() {
        // On first start, settings load and the logo screen is shown with mainList passed along.
        // On a resume, the saved screen is simply made current again.
        if (pausedScreen == null) {
            /* load settings */
            loadSettings();
            /* show logo screen */
            LogoScreen.show(display, mainList);
            /* check supported content types */
            String[] s = Manager.getSupportedContentTypes("file");
            // A null or empty array of content types for the file protocol leaves suportType
            // false.
            if (s != null && s.length > 0) {
                suportType = true;
            } else {
                suportType = false;
            }
        } else {
            display.setCurrent(pausedScreen);
        }
    }

    public final void pauseApp() {
        pausedScreen = display.getCurrent();
    }

    public final void destroyApp(boolean unconditional) {
        /* save settings */
        saveSettings();
        // Settings are saved before the display is cleared. saveSettings swallows every exception,
        // so a failed save does not stop shutdown.
        display.setCurrent(null);
    }

    private void initRoots() {
        roots = null;
        roots = FileItem.getRoots();
        // Each root is appended with the root icon, keeping list positions equal to roots indexes.
        for (int i = 0; i < roots.length; i++) {
            mainList.append(roots[i], AppResources.rootIcon);
        }
    }

    public static void exitApp() {
        if (instance != null) {
            instance.destroyApp(false);
            instance.notifyDestroyed();
        }
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == cmdTreeView) {
            new TreeView(display, mainList);    

        } else if (c == cmdSystemInfo) {
            // A collection is requested first, so the totals are read after it.
            Runtime.getRuntime().gc();
            String s = "";
            s += "Phone Memory:\n";
            s += "Total memory:" + Runtime.getRuntime().totalMemory() + " bytes\n";
            s += "Free memory: " + Runtime.getRuntime().freeMemory() + " bytes\n";            
            // Type 1 only shows the text; processCommand acts only on type 2 with action 1.
            new MessageBox(1,
                           display, this,
                           "About", s, 0, false);

        } else if (c == cmdQuit) {
            destroyApp(false);
            notifyDestroyed();

        } else if (c == cmdHelp) {
            new HelpScreen(display, mainList);
        } else if (c == cmdGo) {
            // Index -1 means no entry is selected, so nothing opens.
            int a = mainList.getSelectedIndex();
            if (a == -1) {
                return;
            }
            new FileBrowser(display, mainList, roots[ a]);
        } else if (c == cmdProperties) {
            int a = mainList.getSelectedIndex();
            if (a == -1) {
                return;
            }
            new FileProperties(display, mainList, roots[ a]);

        } else if (c == cmdMp3Player) {
            playAllMp3();
        } else if (c == cmdGotoFolder) {
            // Its result comes back to processCommand with type 2, where a confirmed entry opens
            // that folder.
            new MessageBox(2,
                           display, this,
                           "GO", "",
                           2, true);
            
        } else if (c == cmdDisclaimer) {
            FileBrowser.optProcess(display, mainList);
        } else if (c == cmdBookmark) {
            new BookmarkList(display, mainList);
        } else if (c == cmdAbout) {
            MinoVex.showLogo(display, mainList);
        }
    }

    public final void processCommand(int type, int action, String data) {
        // mainList is shown first for any result, so a cancelled box also returns to the list.
        display.setCurrent(mainList);
        /* confirmed input of the goto folder box */
        if (action == 1 && type == 2) {
            // The path is made to start and end with a slash. For example, " docs/music " trims to
            // "docs/music", gains "/" at the end and then at the start, giving "/docs/music/".
            data = data.trim();
            if (!data.endsWith("/"))
                data += "/";
            if (!data.startsWith("/"))
                data = "/" + data;
            FileBrowser fb = new FileBrowser(display, mainList, data);
            // The new browser is pushed onto the shared history and becomes its current entry.
            FileBrowser.history.addElement(fb);
            FileBrowser.historyIndex = FileBrowser.history.size() - 1;
        }
    }

    /*
        Show Logo
    */
    public static void showLogo(Display display, Displayable returnScreen) {
        // Builds a fresh logo screen on each call; About uses it to redisplay the logo over
        // mainList.
        LogoScreen ls = new LogoScreen(display, returnScreen);
        ls.autoClose = true;
        ls.timeout   = 30000;
        ls.imagePath = "/res/logo.png";
        ls.intColor = 100;
        ls.titleLines = new String[] { "iPhone Explorer", "Compiled on 22/10/2005" };
        ls.authorLines = new String[] { "by Alex Doe", "www.explorer-app.example" };
        ls.show();
    }

    /**
     * Depth-first walk that uses each listed name as the path of the next FileItem. Directories
     * recurse, and files ending in .MP3 are added to mp3Files. A null listing ends that branch.
     */
    private void scanFolder(String path) {
        FileItem fi = new FileItem(path);
        String[] files = fi.list();
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            fi = new FileItem(files[i]);
            if (fi.isDir()) {
                scanFolder(files[i]);
            } else if (files[i].toUpperCase().endsWith(".MP3")) {
                mp3Files.addElement(files[i]);
            }
        }
    }

    private void playAllMp3() {
        // Cleared first so a new scan does not keep results from an earlier one.
        mp3Files.removeAllElements();
        // The roots are read again here instead of using the roots field.
        String[] roots = FileItem.getRoots();
        for (int i = 0; i < roots.length; i++) {
            scanFolder(roots[i]);
        }
        // If no MP3 is found, nothing opens and mainList stays current.
        if (mp3Files.size() == 0) {
            return;
        }
        // Playback starts on the first file found. The player then receives this same Vector as
        // its playlist, not a copy, with index 0.
        PlayerScreen ps = PlayerScreen.create(display, mainList, mp3Files.elementAt(0) + "");
        ps.playlist = mp3Files;
        ps.playlistIndex = 0;
    }

    /* save and load data from persistent store */
    private static void saveSettings() {
        // Bookmarks go to the FAVORITES store as strings in list order. The worker flag goes to
        // SETTINGS as the single string "true" or "false". Any exception abandons the rest
        // silently, so a failure while saving bookmarks also skips the flag.
        try {
            /* save bookmarks */
            PersistentStore ps = new PersistentStore("FAVORITES");
            String[] data = new String[BookmarkList.bookmarks.size()];
            for (int i = 0; i < BookmarkList.bookmarks.size(); i++) {
                data[ i] = BookmarkList.bookmarks.elementAt(i) + "";
            }
            ps.save(data);

            /* save worker enabled setting */
            ps = new PersistentStore("SETTINGS");
            String[] s = new String[1];
            if (FileBrowser.workerEnabled)
                s[0] = "true";
            else    s[0] = "false";
            ps.save(s);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Loaded bookmarks are appended to whatever BookmarkList already holds. A null bookmark array
     * throws at data.length into the catch, which skips the flag as well. A missing or empty
     * SETTINGS entry leaves workerEnabled unchanged, and any text other than "true" sets it false.
     */
    private static void loadSettings() {
        try {
            /* load bookmarks */
            PersistentStore ps = new PersistentStore("FAVORITES");
            String[] data = ps.load();
            for (int i = 0; i < data.length; i++) {
                BookmarkList.bookmarks.addElement(data[ i]);
            }

            /* load worker enabled setting */
            ps = new PersistentStore("SETTINGS");
            String[] s = ps.load();
            if (s != null && s.length != 0) {
                if (s[0].equals("true"))
                    FileBrowser.workerEnabled = true;
                else    FileBrowser.workerEnabled = false;
            }
        } catch (Exception e) {
            // do nothing
        }
    }
}
