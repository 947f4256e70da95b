/*
 * Lists one folder of the file system and dispatches the user's commands on it: opening files by
 * type, copy, move, paste, rename, delete, bookmarks, anchors and jumping within the list.
 * showFolder rebuilds entries (full paths) from the folder listing plus known system folders,
 * sorts folders first and fills fileList so that row i matches entries[i]; commands read entries
 * at the selected index. Submenus are shown through CommandList, whose choice comes back through
 * optOK to commandAction, and MessageBox answers come back through processCommand, which acts on
 * boxAction. The pending copy or move, the anchor history and the bookmarks are static and shared
 * across browsers, and a low-priority worker thread replaces picture icons with thumbnails after
 * each rebuild.
 */
package minovex;

public final class FileBrowser implements javax.microedition.lcdui.CommandListener, com.fp.ProcessListener, Runnable
{
  private javax.microedition.lcdui.Display display;
  private javax.microedition.lcdui.Displayable previous;
  
  private javax.microedition.lcdui.Command backCommand = new javax.microedition.lcdui.Command("Back", javax.microedition.lcdui.Command.BACK, 1);
  /**
   * A separate BACK command, added only to the video and text forms, so commandAction can tell
   * leaving a form apart from leaving the folder.
   */
  private javax.microedition.lcdui.Command backToListCommand = new javax.microedition.lcdui.Command("Back", javax.microedition.lcdui.Command.BACK, 1);
  
  private javax.microedition.lcdui.Command goCommand = new javax.microedition.lcdui.Command("GO", javax.microedition.lcdui.Command.ITEM, 1);
  private javax.microedition.lcdui.Command propertiesCommand = new javax.microedition.lcdui.Command("Properties", javax.microedition.lcdui.Command.SCREEN, 2);
  private javax.microedition.lcdui.Command copyCommand = new javax.microedition.lcdui.Command("Copy", javax.microedition.lcdui.Command.SCREEN, 2);
  private javax.microedition.lcdui.Command pasteCommand = new javax.microedition.lcdui.Command("Paste", javax.microedition.lcdui.Command.SCREEN, 2);
  private javax.microedition.lcdui.Command moveCommand = new javax.microedition.lcdui.Command("Move", javax.microedition.lcdui.Command.SCREEN, 2);
  private javax.microedition.lcdui.Command renameCommand = new javax.microedition.lcdui.Command("Rename", javax.microedition.lcdui.Command.SCREEN, 2);
  private javax.microedition.lcdui.Command deleteCommand = new javax.microedition.lcdui.Command("Delete", javax.microedition.lcdui.Command.SCREEN, 2);
  private javax.microedition.lcdui.Command aboutCommand = new javax.microedition.lcdui.Command("About", javax.microedition.lcdui.Command.SCREEN, 2);
  
  private javax.microedition.lcdui.Command quitCommand = new javax.microedition.lcdui.Command("Quit", javax.microedition.lcdui.Command.SCREEN, 2);
  
  private javax.microedition.lcdui.Command helpCommand = new javax.microedition.lcdui.Command("Help", javax.microedition.lcdui.Command.SCREEN, 2);
  
  private javax.microedition.lcdui.Command bookmarkCommand = new javax.microedition.lcdui.Command("Bookmark", javax.microedition.lcdui.Command.SCREEN, 2);
  
  private javax.microedition.lcdui.Command addBookmarkCommand = new javax.microedition.lcdui.Command("Add bookmark", javax.microedition.lcdui.Command.SCREEN, 2);
  private javax.microedition.lcdui.Command setAnchorCommand = new javax.microedition.lcdui.Command("Set anchor", javax.microedition.lcdui.Command.SCREEN, 2);
  private javax.microedition.lcdui.Command jumpToAnchorCommand = new javax.microedition.lcdui.Command("Jump to anchor", javax.microedition.lcdui.Command.SCREEN, 2);
  
  private javax.microedition.lcdui.Command gotoFolderCommand = new javax.microedition.lcdui.Command("Goto Folder", javax.microedition.lcdui.Command.SCREEN, 2);
  
  private javax.microedition.lcdui.Command disclaimerCommand = new javax.microedition.lcdui.Command("Disclaimer", javax.microedition.lcdui.Command.SCREEN, 2);
  
  /**
   * Opens the parent folder in a new browser; see its branch in commandAction.
   */
  private javax.microedition.lcdui.Command moreCommand = new javax.microedition.lcdui.Command("...", javax.microedition.lcdui.Command.SCREEN, 2);
  
  private javax.microedition.lcdui.Command utfNotepadCommand = new javax.microedition.lcdui.Command("UTF Notepad", javax.microedition.lcdui.Command.SCREEN, 2);
  
  private javax.microedition.lcdui.Command beginningCommand = new javax.microedition.lcdui.Command("Beginning", javax.microedition.lcdui.Command.SCREEN, 2);
  private javax.microedition.lcdui.Command endCommand = new javax.microedition.lcdui.Command("End", javax.microedition.lcdui.Command.SCREEN, 2);
  private javax.microedition.lcdui.Command middleCommand = new javax.microedition.lcdui.Command("Midle", javax.microedition.lcdui.Command.SCREEN, 2);
  
  private javax.microedition.lcdui.Command fileOperationCommand = new javax.microedition.lcdui.Command("File Operation", javax.microedition.lcdui.Command.SCREEN, 2);
  
  private javax.microedition.lcdui.Command setPositionCommand = new javax.microedition.lcdui.Command("Set position", javax.microedition.lcdui.Command.SCREEN, 2);
  
  private javax.microedition.lcdui.Command jumpModeCommand = new javax.microedition.lcdui.Command("Jump mode", javax.microedition.lcdui.Command.SCREEN, 2);
  
  /**
   * Full paths of the shown rows; after showFolder, index i matches row i of fileList.
   */
  public String[] entries = null;
  public String dirName = "";
  public javax.microedition.lcdui.List fileList;
  /**
   * Audio and picture paths in list order, handed to the player and the viewer as their playlist.
   */
  private java.util.Vector pictureEntries = new java.util.Vector();
  private java.util.Vector audioEntries = new java.util.Vector();
  
  FileBrowser(javax.microedition.lcdui.Display display, javax.microedition.lcdui.Displayable previous, String dirName)
  {
    this.display = display;
    this.previous = previous;
    this.dirName = dirName;
    this.fileList = new javax.microedition.lcdui.List(dirName, javax.microedition.lcdui.List.IMPLICIT);
    

    fileList.addCommand(this.backCommand);
    fileList.addCommand(this.goCommand);
    fileList.addCommand(this.propertiesCommand);
    fileList.addCommand(this.fileOperationCommand);
    fileList.addCommand(this.setPositionCommand);
    fileList.addCommand(this.jumpModeCommand);
    
    fileList.addCommand(this.utfNotepadCommand);
    fileList.addCommand(this.disclaimerCommand);
    fileList.addCommand(this.helpCommand);
    fileList.addCommand(this.aboutCommand);
    fileList.addCommand(this.quitCommand);
    

    // Selecting a row fires goCommand, so choosing an item opens it.
    fileList.setSelectCommand(this.goCommand);
    fileList.setCommandListener(this);
    
    display.setCurrent(this.fileList);
    
    // The list is shown before it is filled.
    showFolder();
  }
  
  /**
   * Called back when a choice is made in a CommandList: the list is shown again and the chosen
   * command runs as if it had been picked here; a null command only restores the list.
   */
  public final void optOK(javax.microedition.lcdui.Command c, javax.microedition.lcdui.Displayable d)
  {
    this.display.setCurrent(this.fileList);
    if (c != null) {
      commandAction(c, d);
    }
  }
  
  public final void commandAction(javax.microedition.lcdui.Command c, javax.microedition.lcdui.Displayable d)
  {
    // -1 when nothing is selected; the branches that read entries check for it.
    int nIndexSelected = this.fileList.getSelectedIndex();
    
    if (c == this.jumpModeCommand)
    {
      // Jump mode, Set position and File operation each open a CommandList submenu whose choice
      // returns through optOK.
      java.util.Vector cmdVector = new java.util.Vector();
      cmdVector.addElement(this.bookmarkCommand);
      cmdVector.addElement(this.addBookmarkCommand);
      cmdVector.addElement(this.setAnchorCommand);
      cmdVector.addElement(this.jumpToAnchorCommand);
      cmdVector.addElement(this.gotoFolderCommand);
      
      new CommandList(this.display, this, "Bookmark", cmdVector);
    }
    else if (c == this.setPositionCommand)
    {
      java.util.Vector cmdVector = new java.util.Vector();
      cmdVector.addElement(this.moreCommand);
      cmdVector.addElement(this.beginningCommand);
      cmdVector.addElement(this.middleCommand);
      cmdVector.addElement(this.endCommand);
      
      new CommandList(this.display, this, "Set Position", cmdVector);
    }
    else if (c == this.fileOperationCommand)
    {
      java.util.Vector cmdVector = new java.util.Vector();
      cmdVector.addElement(this.copyCommand);
      cmdVector.addElement(this.pasteCommand);
      cmdVector.addElement(this.moveCommand);
      cmdVector.addElement(this.renameCommand);
      cmdVector.addElement(this.deleteCommand);
      
      new CommandList(this.display, this, "File Operation", cmdVector);
    }
    else if ((c == this.beginningCommand) && (this.fileList.size() > 0))
    {
      this.fileList.setSelectedIndex(0, true);
    }
    else if ((c == this.middleCommand) && (this.fileList.size() > 0))
    {
      // With 7 rows, 7 / 2 selects index 3; with 1 row it selects index 0.
      this.fileList.setSelectedIndex(this.fileList.size() / 2, true);
    }
    else if ((c == this.endCommand) && (this.fileList.size() > 0))
    {
      this.fileList.setSelectedIndex(this.fileList.size() - 1, true);
    }
    else if (c == this.utfNotepadCommand)
    {
      // Only a selected .UTF file is read; any other case opens an empty note named myutf.utf.
      if ((nIndexSelected != -1) && (this.entries[nIndexSelected].toUpperCase().endsWith(".UTF")))
      {
        try
        {
          com.fp.FileItem f = new com.fp.FileItem(this.entries[nIndexSelected]);
          byte[] b = f.bufferFile();
          
          java.io.ByteArrayInputStream bin = new java.io.ByteArrayInputStream(b);
          java.io.DataInputStream din = new java.io.DataInputStream(bin);
          // The file is read as one writeUTF record, as saveNotepad writes it: a two-byte length
          // then modified UTF-8. Any failure here is swallowed and no note opens.
          String data = din.readUTF();
          bin.close();
          new NoteEditForm(this.display, this, AppResources.getFilename(this.entries[nIndexSelected]), data);
        }
        catch (Exception exc) {}
      }
      else
      {
        new NoteEditForm(this.display, this, "myutf.utf", "<empty>");
      }
    }
    else if (c == this.moreCommand)
    {
      // Parent of dirName, which ends in '/': /a/mobile/email/ trims to /a/mobile/email, whose
      // last '/' is at 9, giving /a/mobile/.
      String parentDir = this.dirName.substring(0, this.dirName.length() - 1);
      int last = parentDir.lastIndexOf('/');
      parentDir = parentDir.substring(0, last + 1);
      // From /a/ the result is /, of length 1, so no browser opens above that level.
      if (parentDir.length() >= 3)
      {
        new FileBrowser(this.display, this.fileList, parentDir);
      }
    }
    else if (c == this.addBookmarkCommand)
    {
      // Bookmarks the current folder; duplicates are allowed.
      BookmarkList.bookmarks.addElement(this.dirName);
    }
    else if (c == this.bookmarkCommand)
    {
      new BookmarkList(this.display, this.fileList);
    }
    else if (c == this.disclaimerCommand)
    {
      optProcess(this.display, this.fileList);
    }
    else if (c == this.quitCommand)
    {
      MinoVex.exitApp();
    }
    else if (c == this.setAnchorCommand)
    {
      // Records this browser as an anchor and makes it the current one.
      history.addElement(this);
      historyIndex = history.size() - 1;
    }
    else if (c == this.jumpToAnchorCommand)
    {
      if (history.size() > 0)
      {
        // Cycles to the next anchor, wrapping to 0: with 3 anchors and index 2 the next is 0.
        // Right after setting an anchor, the index is the last one, so the jump goes to the oldest
        // anchor.
        historyIndex += 1;
        if (historyIndex >= history.size()) {
          historyIndex = 0;
        }
        FileBrowser anchor = (FileBrowser)history.elementAt(historyIndex);
        anchor.display.setCurrent(anchor.fileList);
      }
    }
    else if (c == this.helpCommand)
    {
      new HelpScreen(this.display, this.fileList);
    }
    else if (c == this.backCommand)
    {
      // Stops this browser's thumbnail worker before leaving.
      running = false;
      this.display.setCurrent(this.previous);
    }
    else if (c == this.backToListCommand)
    {
      // Leaving the video form closes its player; the text view has none.
      if (this.videoPlayer != null) {
        this.videoPlayer.close();
      }
      this.videoPlayer = null;
      this.display.setCurrent(this.fileList);
    }
    else if (c == this.propertiesCommand)
    {
      if (nIndexSelected != -1) {
        new FileProperties(this.display, this.fileList, this.entries[nIndexSelected]);
      }
    }
    else if (c == this.deleteCommand)
    {
      if (nIndexSelected != -1)
      {
        // boxAction tells processCommand which action the MessageBox answer confirms.
        boxAction = 5;
        String filename = AppResources.getFilename(this.entries[nIndexSelected]);
        // Falls back to the full path when the short name is empty.
        if ((filename.equals("")) || (filename == null)) {
          new com.fp.MessageBox(0, this.display, this, "Are you sure?\n", this.entries[nIndexSelected], 2, false);
        } else {
          new com.fp.MessageBox(0, this.display, this, "Are you sure?\n", filename, 2, false);
        }
      }
    }
    else if (c == this.renameCommand)
    {
      if (nIndexSelected != -1)
      {
        boxAction = 4;
        String filename = AppResources.getFilename(this.entries[nIndexSelected]);
        new com.fp.MessageBox(0, this.display, this, "Rename File:", filename, 2, true);
      }
    }
    else if (c == this.gotoFolderCommand)
    {
      boxAction = 6;
      new com.fp.MessageBox(0, this.display, this, "Goto Folder:", this.dirName, 2, true);
    }
    else if (c == this.copyCommand)
    {
      if (nIndexSelected != -1)
      {
        // Only the path is remembered; nothing is copied until Paste.
        pendingPath = this.entries[nIndexSelected];
        pendingAction = 1;
      }
    }
    else if (c == this.moveCommand)
    {
      if (nIndexSelected != -1)
      {
        pendingPath = this.entries[nIndexSelected];
        pendingAction = 2;
        
        // Redraws the row with the plain file icon in place of its own.
        this.fileList.set(nIndexSelected, this.fileList.getString(nIndexSelected), AppResources.fileIcon);
      }
    }
    else if (c == this.pasteCommand)
    {
      // Works only after a copy or move. The whole source is buffered in memory, and a move
      // deletes the source only after the copy is written, and not when both are the same file.
      if ((pendingPath != "") && ((pendingAction == 1) | (pendingAction == 2)))
      {
        com.fp.FileItem src = new com.fp.FileItem(pendingPath);
        byte[] data = src.bufferFile();
        if (data != null)
        {
          String filename = AppResources.getFilename(pendingPath);
          // The copy keeps the source's name in this folder: /a/x/song.mp3 pasted into /a/y/
          // becomes /a/y/song.mp3.
          com.fp.FileItem dest = new com.fp.FileItem(this.dirName + filename);
          dest.copyFile(data);
          if ((pendingAction == 2) && (!pendingPath.equals(this.dirName + filename)))
          {
            src = new com.fp.FileItem(pendingPath);
            if (!src.delete()) {
              System.out.println("Error when delete file");
            }
          }
          showFolder();
        }
        else
        {
          System.out.println("Error when copy file");
        }
        // The pending operation is cleared after one paste, also when the source could not be
        // read.
        pendingPath = "";
        pendingAction = 0;
      }
    }
    else if (c == this.aboutCommand)
    {
      MinoVex.showLogo(this.display, this.fileList);
    }
    else if (c == this.goCommand)
    {
      // Frees memory before a player, viewer or form loads the file.
      System.gc();
      if (nIndexSelected != -1)
      {
        String filename = this.entries[nIndexSelected];
        String shortFilename = AppResources.getFilename(filename);
        
        // Type 3 goes to the player, 2 to the picture viewer, 4 to a video form and 5 to a text
        // form; other names are checked by their endings.
        if (AppResources.typeOf(filename) == 3)
        {
          PlayerScreen ps = PlayerScreen.create(this.display, this.fileList, filename);
          ps.playlist = this.audioEntries;
          // The player gets this folder's audio list and starts at this file's index, found by
          // comparing paths.
          for (int i = 0; i < this.audioEntries.size(); i++)
          {
            String entry = "" + this.audioEntries.elementAt(i);
            if (entry.equals(filename))
            {
              ps.playlistIndex = i;
              break;
            }
          }
        }
        else if (AppResources.typeOf(filename) == 2)
        {
          PictureViewer pv = new PictureViewer(this.display, this.fileList, filename);
          pv.files = this.pictureEntries;
          for (int i = 0; i < this.pictureEntries.size(); i++)
          {
            String entry = "" + this.pictureEntries.elementAt(i);
            if (entry.equals(filename))
            {
              pv.fileIndex = i;
              break;
            }
          }
          // initial is called only after files and fileIndex are set.
          pv.initial();
        }
        else if (AppResources.typeOf(filename) == 4)
        {
          try
          {
            javax.microedition.media.Player p = javax.microedition.media.Manager.createPlayer("file:/" + filename);
            this.videoPlayer = p;
            
            // realize comes before getControl, so the VideoControl can be obtained.
            p.realize();
            

            javax.microedition.media.control.VideoControl vc = (javax.microedition.media.control.VideoControl)p.getControl("VideoControl");
            // Without a VideoControl the player still starts, but no form is shown.
            if (vc != null)
            {
              javax.microedition.lcdui.Form f = new javax.microedition.lcdui.Form(AppResources.getFilename(filename));
              
              // On LCDUI, USE_GUI_PRIMITIVE returns an Item that can be appended to a Form.
              f.append((javax.microedition.lcdui.Item)vc.initDisplayMode(javax.microedition.media.control.VideoControl.USE_GUI_PRIMITIVE, null));
              f.addCommand(this.backToListCommand);
              f.setCommandListener(this);
              
              this.display.setCurrent(f);
            }
            p.start();
          }
          catch (Exception exc)
          {
            // Any failure closes the player and shows the exception message in a MessageBox over
            // this browser.
            if (this.videoPlayer != null) {
              this.videoPlayer.close();
            }
            this.videoPlayer = null;
            String err = "VideoControl fail: " + exc.getMessage();
            com.fp.MessageBox.show(1, this.display, this, "Video Player", err, 0);
          }
        }
        else if (filename.toUpperCase().endsWith("UTF"))
        {
          // A name ending in UTF that matched none of the earlier types opens in the notepad
          // through the same branch as the command.
          commandAction(this.utfNotepadCommand, d);
        }
        else if (AppResources.typeOf(filename) == 5)
        {
          javax.microedition.lcdui.Form f = new javax.microedition.lcdui.Form(shortFilename);
          f.setCommandListener(this);
          f.addCommand(this.backToListCommand);
          com.fp.FileItem fi = new com.fp.FileItem(filename);
          byte[] buffer = fi.bufferFile();
          // An unreadable file leaves the list shown.
          if (buffer == null) {
            return;
          }
          String tmp = "";
          // Every byte except 10 (line feed) is turned into a character by AppResources.charOf and
          // appended.
          for (int i = 0; i < buffer.length; i++)
          {
            byte b = buffer[i];
            if (b != 10) {
              tmp = tmp + String.valueOf(AppResources.charOf(b));
            }
          }
          f.append(tmp);
          this.display.setCurrent(f);
        }
        else if (filename.toUpperCase().endsWith("/"))
        {
          // A path ending in '/' is a folder and opens in a new browser whose Back returns to this
          // list.
          new FileBrowser(this.display, this.fileList, filename);
        }
      }
    }
  }
  
  /**
   * Static, so it is shared by every browser: a copy or move started in one folder can be pasted
   * in another. The shown codes are 0 none, 1 copy and 2 move.
   */
  private static int pendingAction = 0;
  /**
   * Full path of the file to copy or move; empty when none is pending.
   */
  private static String pendingPath = "";
  /** What a MessageBox answer acts on: 4 rename, 5 delete or 6 goto folder. */
  private int boxAction = 0;
  /** The player of the video form, closed when the form is left. */
  private javax.microedition.media.Player videoPlayer = null;
  
  /**
   * Splits entries into folders (ending in '/') and files, sorts each part and writes the folders
   * back first: b.txt, z/, a.txt, c/ becomes c/, z/, a.txt, b.txt.
   */
  private void sortFoldersFirst()
  {
    if (this.entries == null) {
      return;
    }
    String[] folders = new String[this.entries.length];
    String[] files = new String[this.entries.length];
    
    int fi = 0;int ff = 0;
    for (int i = 0; i < this.entries.length; i++) {
      if (this.entries[i].toUpperCase().endsWith("/"))
      {
        folders[fi++] = this.entries[i];
      }
      else
      {
        files[ff++] = this.entries[i];
      }
    }
    if (fi > 0) {
      sortRange(folders, 0, fi - 1);
    }
    for (int i = 0; i < fi; i++) {
      this.entries[i] = folders[i];
    }
    if (ff > 0) {
      sortRange(files, 0, ff - 1);
    }
    for (int i = 0; i < ff; i++) {
      this.entries[fi + i] = files[i];
    }
  }
  
  // Quicksort of names[a..b] in string order.
  private static void sortRange(String[] names, int a, int b)
  {
    int i = a;
    int j = b;
    
    // The middle element is the pivot; compareTo orders by character codes, so uppercase names
    // sort before lowercase ones.
    String x = names[(i + j) / 2];
    do
    {
      while (names[i].compareTo(x) < 0) {
        i++;
      }
      while (names[j].compareTo(x) > 0) {
        j--;
      }
      if (i <= j)
      {
        String tmp = names[i];
        names[i] = names[j];
        names[j] = tmp;
        i++;
        j--;
      }
    } while (i < j);
    // After the partition, names[a..j] hold values not above x and names[i..b] values not below
    // it, so each part is sorted on its own.
    if (j > a) {
      sortRange(names, a, j);
    }
    if (i < b) {
      sortRange(names, i, b);
    }
  }
  
  // Adds the existing known system folders directly below this folder, which the listing does not return.
  private void addSystemFolders()
  {
    // Copies the listed entries into a vector so found folders can be appended and checked for
    // duplicates with indexOf.
    java.util.Vector list = new java.util.Vector();
    if (this.entries != null) {
      for (int i = 0; i < this.entries.length; i++) {
        list.addElement(this.entries[i]);
      }
    }
    String sPath = null;
    for (int i = 0; i < systemFolderPaths.length; i++)
    {
      // The comparison ignores case and surrounding spaces, and the current folder itself is
      // skipped.
      String curDir = systemFolderPaths[i].toUpperCase().trim();
      String sParent = this.dirName.toUpperCase().trim();
      if ((curDir.startsWith(sParent)) && (!sParent.equals(curDir)))
      {
        // Only the first segment after dirName is kept: in /a/ the path /a/mobile/email/ leaves
        // mobile/email/, whose first segment gives /a/mobile/, added once.
        sPath = systemFolderPaths[i].substring(this.dirName.length());
        if ((sPath != null) && (sPath != ""))
        {
          String tmp = sPath.substring(0, sPath.indexOf('/'));
          sPath = this.dirName + tmp + "/";
          if (list.indexOf(sPath) == -1)
          {
            com.fp.FileItem f = new com.fp.FileItem(sPath);
            // Only folders that exist on the device are added.
            if (f.exists()) {
              list.addElement(sPath);
            }
          }
        }
      }
    }
    // A null listing becomes an array holding just the system folders found.
    this.entries = null;
    this.entries = new String[list.size()];
    for (int i = 0; i < list.size(); i++) {
      this.entries[i] = "" + list.elementAt(i);
    }
  }
  
  private void showFolder()
  {
    // Clears the per-type lists and the rows before rebuilding, so indexes stay in step with
    // entries.
    this.pictureEntries.setSize(0);
    this.audioEntries.setSize(0);
    this.entries = null;
    this.fileList.deleteAll();
    com.fp.FileItem folder = new com.fp.FileItem(this.dirName);
    this.entries = folder.list();
    addSystemFolders();
    sortFoldersFirst();
    if (this.entries != null) {
      for (int i = 0; i < this.entries.length; i++)
      {
        String path = this.entries[i];
        int type = AppResources.typeOf(path);
        if (type == 3) {
          this.audioEntries.addElement(path);
        } else if (type == 2) {
          this.pictureEntries.addElement(path);
        }
        // Type 0 is shown as a folder: the trailing '/' is cut to get its last name, so
        // /a/mobile/audio/ gives audio and the audio icon.
        if (type == 0)
        {
          path = path.substring(0, path.length() - 1);
          int start = path.lastIndexOf('/');
          String folderName = path.substring(start + 1);
          javax.microedition.lcdui.Image img = AppResources.folderIcon;
          String s = folderName.toUpperCase();
          if (s.equals("AUDIO")) {
            img = AppResources.audioIcon;
          } else if (s.equals("PICTURE")) {
            img = AppResources.pictureIcon;
          } else if (s.equals("VIDEO")) {
            img = AppResources.videoIcon;
          }
          this.fileList.append(AppResources.labelFor(folderName), img);
        }
        else
        {
          String filename = AppResources.getFilename(path);
          
          javax.microedition.lcdui.Image img = AppResources.iconFor(path);
          
          this.fileList.append(filename, img);
        }
      }
    }
    // At the lowest priority, thumbnail loading yields to the UI.
    if (workerEnabled)
    {
      // Each rebuild starts a new worker; an older one sees that worker has changed and stops.
      this.worker = new Thread(this);
      this.worker.setPriority(Thread.MIN_PRIORITY);
      this.worker.start();
    }
  }
  
  /**
   * Receives MessageBox answers; only type 0 with code 1 acts, using the boxAction set when the
   * box was opened, and the folder is rebuilt after any of them.
   */
  public final void processCommand(int type, int code, String detail)
  {
    this.display.setCurrent(this.fileList);
    if ((type == 0) && (code == 1))
    {
      switch (boxAction)
      {
      case 4: 
        // A blank new name is ignored; the name is trimmed and joined to dirName.
        if (detail.trim().length() > 0)
        {
          com.fp.FileItem f = new com.fp.FileItem(this.entries[this.fileList.getSelectedIndex()]);
          detail = detail.trim();
          f.rename(this.dirName + detail);
          // The entry and row are updated in place before showFolder below rebuilds them.
          this.entries[this.fileList.getSelectedIndex()] = (this.dirName + detail);
          this.fileList.set(this.fileList.getSelectedIndex(), detail, AppResources.iconFor(detail));
        }
        break;
      case 5: 
        com.fp.FileItem f = new com.fp.FileItem(this.entries[this.fileList.getSelectedIndex()]);
        if (!f.delete()) {
          System.out.println("Error when delete file!");
        }
        break;
      case 6: 
        // Going to a folder also records this browser as an anchor, so Jump to anchor can return
        // here.
        history.addElement(this);
        historyIndex = history.size() - 1;
        detail = detail.trim();
        // The typed path is made absolute with a trailing '/': a/mobile becomes /a/mobile/.
        if (!detail.endsWith("/")) {
          detail = detail + "/";
        }
        if (!detail.startsWith("/")) {
          detail = "/" + detail;
        }
        new FileBrowser(this.display, this.fileList, detail);
      }
      showFolder();
    }
  }
  
  public static final String[] systemFolderPaths = { "/a/mobile/audio/vavr/", "/a/mobile/certs/root/x509/kjava/", "/a/mobile/certs/root/x509/ssl/", "/a/mobile/email/", "/a/mobile/kjava/", "/a/mobile/licenses/", "/a/mobile/mib/cache/", "/a/mobile/mib/cookies/", "/a/mobile/mib/gen/", "/a/mobile/mib/offline/", "/a/mobile/mib/pcf/", "/a/mobile/mixedmedia/", "/a/mobile/mms/mmstemplate/", "/a/mobile/partial/", "/a/mobile/ringtone/", "/a/mobile/settings/", "/a/mobile/settings/", "/a/mobile/skins/", "/a/mobile/system/", "/a/mobile/wvim/" };
  /**
   * Browsers saved as anchors, shared by all instances; historyIndex is the one last set or jumped
   * to, -1 when none.
   */
  public static java.util.Vector history = new java.util.Vector();
  public static int historyIndex = -1;
  /**
   * The thread allowed to make thumbnails; volatile because run reads it from another thread.
   */
  private volatile Thread worker = null;
  private volatile boolean running = true;
  /**
   * Toggled by optProcess; while false, showFolder starts no worker.
   */
  public static boolean workerEnabled = true;
  
  // Replaces picture icons with thumbnails, waiting while the list is not shown.
  public final void run()
  {
    if (this.entries != null)
    {
      javax.microedition.lcdui.Image img = null;
      for (int i = 0; i < this.entries.length; i++)
      {
        // Waits while another screen is current, until the list comes back or Back stops this
        // browser.
        while ((this.display.getCurrent() != this.fileList) && (this.running)) {}
        // A newer worker, started when the list was rebuilt, takes over.
        if ((!this.running) || (this.worker != Thread.currentThread())) {
          break;
        }
        if (AppResources.typeOf(this.entries[i]) == 2)
        {
          // Pictures are opened at 32 by 32, and the result replaces the icon only if it fits in
          // that size.
          LogoImage logoImg = AppResources.openImage(this.entries[i], 32, 32);
          img = logoImg.image;
          if ((img != null) && (img.getWidth() <= 32) && (img.getHeight() <= 32))
          {
            this.fileList.set(i, this.fileList.getString(i), img);
          }
        }
      }
    }
    // Clears worker only if no newer thread has replaced it.
    if (this.worker == Thread.currentThread()) {
      this.worker = null;
    }
  }
  
  /**
   * Flips workerEnabled on each call and shows a text screen that closes by itself after 2500 ms.
   */
  public static void optProcess(javax.microedition.lcdui.Display display, javax.microedition.lcdui.Displayable previous)
  {
    String title;
    
    workerEnabled = !workerEnabled;
    if (workerEnabled)
    {
      title = "work best with PCMMOD MP";
    }
    else
    {
      title = "work best with PCMMOD MP";
    }
    
    com.fp.LogoScreen ui = new com.fp.LogoScreen(display, previous);
    ui.text = "";
    ui.autoClose = true;
    ui.timeout = 2500;
    ui.intColor = 255;
    ui.lines = new String[] { " ", " ", "You are freely to use", "or distribute this program", "w/o any permission", "this program is", title };
    
    ui.show();
  }
  
  /**
   * Shows the list again without rebuilding it.
   */
  public final void showFileList()
  {
    this.display.setCurrent(this.fileList);
  }
  
  /**
   * Saves the note as one writeUTF record: item 1 of the form holds the text and item 0 the file
   * name in this folder. On success the list is shown and rebuilt so the new file appears.
   */
  public final void saveNotepad(NoteEditForm note)
  {
    try
    {
      String data = ((javax.microedition.lcdui.TextField)note.get(1)).getString();
      java.io.ByteArrayOutputStream bout = new java.io.ByteArrayOutputStream();
      java.io.DataOutputStream dout = new java.io.DataOutputStream(bout);
      // writeUTF takes at most 65535 encoded bytes and throws UTFDataFormatException, an
      // IOException, beyond that, which the catch shows as an alert.
      dout.writeUTF(data);
      byte[] b = bout.toByteArray();
      

      com.fp.FileItem f = new com.fp.FileItem(this.dirName + ((javax.microedition.lcdui.TextField)note.get(0)).getString());
      if (!f.copyFile(b)) {
        throw new java.io.IOException("Can not write " + ((javax.microedition.lcdui.TextField)note.get(0)).getString());
      }
      bout.close();
    }
    catch (java.io.IOException exc)
    {
      // The note stays open behind the error, so its text is not lost.
      this.display.setCurrent(new javax.microedition.lcdui.Alert("UTF Notepad", exc.getMessage(), null, javax.microedition.lcdui.AlertType.ERROR), note);
      return;
    }
    this.display.setCurrent(this.fileList);
    showFolder();
  }
}
