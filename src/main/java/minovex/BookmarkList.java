/*
 * Shows the shared bookmark folder paths as a list screen and lets the user delete one or open it
 * in a new FileBrowser. The static vector is the store: FileBrowser appends to it, the constructor
 * copies it into the List, and a deletion removes the same index from both so they stay aligned.
 */
package minovex;

public final class BookmarkList implements javax.microedition.lcdui.CommandListener
{
  /**
   * Shared by all screens; holds folder path strings in the order they were added, and its indexes
   * must match the List rows.
   */
  public static java.util.Vector bookmarks = new java.util.Vector();
  private javax.microedition.lcdui.Display display;
  private javax.microedition.lcdui.Displayable previous;
  private javax.microedition.lcdui.List bookmarkList;
  private javax.microedition.lcdui.Command backCommand = new javax.microedition.lcdui.Command("Back", javax.microedition.lcdui.Command.BACK, 1);
  
  private javax.microedition.lcdui.Command gotoBookmarkCommand = new javax.microedition.lcdui.Command("Goto bookmark", javax.microedition.lcdui.Command.ITEM, 1);
  
  private javax.microedition.lcdui.Command deleteCommand = new javax.microedition.lcdui.Command("Delete", javax.microedition.lcdui.Command.SCREEN, 2);
  
  BookmarkList(javax.microedition.lcdui.Display display, javax.microedition.lcdui.Displayable previous)
  {
    this.display = display;
    this.previous = previous;
    this.bookmarkList = new javax.microedition.lcdui.List("Bookmark", javax.microedition.lcdui.List.IMPLICIT);
    
    this.bookmarkList.addCommand(this.backCommand);
    this.bookmarkList.addCommand(this.gotoBookmarkCommand);
    this.bookmarkList.addCommand(this.deleteCommand);
    
    this.bookmarkList.setCommandListener(this);
    
    display.setCurrent(this.bookmarkList);
    
    // Rows are appended after the list is already current, so they appear on the screen being
    // shown.
    loadBookmarks();
  }
  
  private void loadBookmarks()
  {
    for (int i = 0; i < bookmarks.size(); i++) {
      this.bookmarkList.append("" + bookmarks.elementAt(i), null);
    }
  }
  
  public final void commandAction(javax.microedition.lcdui.Command c, javax.microedition.lcdui.Displayable d)
  {
    // -1 when the list is empty or nothing is selected.
    int nIndexSelected = this.bookmarkList.getSelectedIndex();
    if (c == this.deleteCommand)
    {
      if (nIndexSelected != -1)
      {
        // Both removals use the same index so the vector and the List stay in step.
        bookmarks.removeElementAt(nIndexSelected);
        this.bookmarkList.delete(nIndexSelected);
      }
    }
    else if (c == this.backCommand)
    {
      this.display.setCurrent(this.previous);
    }
    else if ((c == this.gotoBookmarkCommand) && 
      (nIndexSelected != -1))
    {
      // The previous screen is made current first, and the new FileBrowser then replaces it with
      // its own list; that browser's Back returns to the previous screen, not to this bookmark
      // list.
      this.display.setCurrent(this.previous);
      new FileBrowser(this.display, this.previous, this.bookmarkList.getString(nIndexSelected));
    }
  }
}
