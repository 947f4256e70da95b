/*
 * Lists every folder under each root as an indented IconButton row in a form, walking the tree
 * depth-first at construction. onEvent takes a row and a key code: code 0 stores that row's path
 * and shows it in a ticker, and code -20 opens it. The Select command also opens the stored path,
 * in a FileBrowser that uses this form as its return screen.
 */
package minovex;

import com.fp.FileItem;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Ticker;

public final class TreeView extends Form
                            implements CommandListener {
    
    private Display display;
    private Displayable returnScreen;
    
    private Command cmdBack = new Command("Back", Command.CANCEL, 0);
    private Command cmdSelect = new Command("Select", Command.OK, 0);

    /**
     * Indent given to each new row. It grows by indentStep for each level during recursion and is
     * restored on return.
     */
    private int indent;
    /**
     * Running number given to each row in creation order, starting at 1.
     */
    private int nodeCount;
    private String selectedPath = "";
    
    public TreeView(Display display, Displayable returnScreen) {
        super(null);
        this.display = display;
        this.returnScreen = returnScreen;

        addCommand(cmdBack);
        addCommand(cmdSelect);
        setCommandListener(this);

        buildTree();
        
        // Static sizes shared by every row: the full form width and the height of one line in the
        // default font.
        IconButton.itemWidth = getWidth();
        IconButton.itemHeight = Font.getDefaultFont().getHeight();
        
        display.setCurrent(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == cmdBack) {
            display.setCurrent(returnScreen);
        } else if (c == cmdSelect) {
            openSelected();
        }
    }

    public final void onEvent(IconButton src, int keyCode) {
        if (keyCode == 0) {
            selectedPath = src.path;
            setTicker(new Ticker(selectedPath));
        } else if (keyCode == -20) {
            openSelected();
        }
    }

    private void openSelected() {
        Runtime.getRuntime().gc();
        new FileBrowser(display, this, selectedPath);
    }
    
    public static int indentStep = 16;

    /**
     * Merges the listed entries with system folder paths lying under curDir. For each such path it
     * adds only the next segment below curDir, and only when that folder exists and is not already
     * present. Example: curDir /a/ with system path /a/b/c/ leaves b/c/, cuts at the first slash
     * and adds /a/b/.
     */
    private static String[] findChildFolders(String curDir, String[] paths) {
        Vector vf = new Vector();
        if (paths != null) {
            for (int i=0; i<paths.length; i++) {
                vf.addElement(paths[i]);
            }
        }

        /* add from system folders */
        for (int i=0; i<FileBrowser.systemFolderPaths.length; i++) {
            String s1 = FileBrowser.systemFolderPaths[i].toUpperCase().trim();
            String s2 = curDir.toUpperCase().trim();
            // The prefix test ignores case, but the substring below keeps the original case.
            if (!s1.startsWith(s2) || 
                s2.equals(s1))  continue;
            s1 = FileBrowser.systemFolderPaths[i].substring(curDir.length());
            if (s1==null || s1=="")   continue;
            int j = s1.indexOf('/');
            String path = curDir + s1.substring(0,j) + "/";
            if (vf.indexOf(path) == -1 &&
                new FileItem(path).exists()) {
                vf.addElement(path);
            }
        }
        /* convert vector to array */
        String[] s = new String[vf.size()];
        for (int i=0; i<vf.size(); i++) {
            s[i] = vf.elementAt(i)+"";
        }
        return s;
    }

    private void appendFolder(String parentDir, String curDir) {
        // Add current dir to the list
        String curDirName = curDir;
        // A child's label drops the parent path except its final slash: parent /a/ and child /a/b/
        // give /b/. Roots keep their full path.
        if (!parentDir.equals(""))
            curDirName = curDirName.substring(parentDir.length()-1);

        append(new IconButton(this, nodeCount, curDir, curDirName, AppResources.folderIcon, indent));
        nodeCount += 1;

        // Search sub folders
        FileItem f = new FileItem(curDir);
        String[] subDirs = findChildFolders(curDir, f.list());

        // If there is folder, expand
        indent += indentStep;
            // Only entries that are directories recurse, so files in the listing add no rows.
            if (subDirs != null)
                for (int i=0; i<subDirs.length; i++) {
                    FileItem sf = new FileItem(subDirs[i]);
                    if (sf.isDir()) appendFolder(curDir, subDirs[i]);
                }
        indent -= indentStep;
    }

    private void buildTree() {
        // The count starts at 1 and indent resets to 0 for each root, so every root is a top-level
        // row.
        nodeCount = 1;
        String[] paths = FileItem.getRoots();
        for (int i=0; i<paths.length; i++) {
            indent = 0;
            appendFolder("", paths[i]);
        }

    }
}
