/*
 * Builds a read-only properties form for one path and shows it as soon as the constructor runs.
 * The constructor gathers every value through a FileItem and appends one line per label or value,
 * with labels on the left and values on the right. Folders get a size line, while files get a size
 * line plus read, write and hidden flags. Each group of values sits in its own try block, so a
 * failure cuts that group short but later groups still appear. The Back command returns to the
 * screen passed in.
 */
package minovex;

import com.fp.FileItem;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;

public final class FileProperties
implements CommandListener
{
 private Command backCommand=new Command("Back",Command.CANCEL,1);
 private Display display;
 private Displayable backScreen;
 private Form form;

 public FileProperties(Display d,Displayable bs,String path)
 {
  String tmp;
  display=d;
  backScreen=bs;
  form=new Form("Properties");
  FileItem fi=new FileItem(path);

  form.addCommand(backCommand);

  addLine("Location:",Item.LAYOUT_LEFT);
  addLine("  "+path,Item.LAYOUT_LEFT);
  addLine("---------:",Item.LAYOUT_LEFT);
  
  // Starts as false so that if isDir throws, the path is shown as a file.
  boolean isdir=false;
  
  try
  {
   isdir=fi.isDir();
  } catch (Exception e) {}
  
  if (isdir)  //Папка
  {
   try
   {
    addLine("Folder information",Item.LAYOUT_LEFT);
    addLine("Folder size:",Item.LAYOUT_LEFT);
    long len_in_bytes=fi.dirSize(true);
    // Integer division truncates: 1500 bytes gives 1 and shows "1 Kb", while 800 bytes gives 0 and
    // falls through to "800 bytes".
    long len_kb=len_in_bytes / 1024;
    if (len_kb!=0) tmp=len_kb+" Kb";
    else tmp=len_in_bytes+" bytes";
    addLine(tmp,Item.LAYOUT_RIGHT);
   } catch (Exception e) {}
  }
  else  //Файл
  {
   try
   {
    addLine("File information",Item.LAYOUT_LEFT);
    addLine("File size:",Item.LAYOUT_LEFT);
    long len_in_bytes=fi.fileSize();
    long len_kb=len_in_bytes / 1024;
    if (len_kb!=0) tmp=len_kb+" kb";
    else tmp=len_in_bytes+" bytes";
    addLine(tmp,Item.LAYOUT_RIGHT);
   } catch (Exception e) {}

   addLine("File Atributes:",Item.LAYOUT_LEFT);
   try
   {
    if (fi.canRead())
     addLine("Read",Item.LAYOUT_RIGHT);
    if (fi.canWrite())
     addLine("Write",Item.LAYOUT_RIGHT);
    if (fi.isHidden())
     addLine("Hidden",Item.LAYOUT_RIGHT);
   } catch (Exception e) {}
  }
  addLine("Last updated:",Item.LAYOUT_LEFT);
  // Outside any try block, so an exception here leaves the constructor before the form is made
  // current.
  addLine(AppResources.dateToString(fi.lastModified()),Item.LAYOUT_RIGHT);
  addLine("Disk information:\n",Item.LAYOUT_CENTER);
  try
  {
   addLine("Total:",Item.LAYOUT_LEFT);
   // Disk figures are whole kilobytes, truncated; anything under 1024 bytes shows as "0 kb".
   addLine((fi.totalSize()/1024)+" kb",Item.LAYOUT_RIGHT);
   addLine("Used:",Item.LAYOUT_LEFT);
   addLine((fi.usedSize()/1024)+" kb",Item.LAYOUT_RIGHT);
   addLine("Available:",Item.LAYOUT_LEFT);
   addLine((fi.availSize()/1024)+" kb",Item.LAYOUT_RIGHT);
  } catch (Exception e) {}
  
  form.setCommandListener(this);
  display.setCurrent(form);
 }

 public final void commandAction(Command c,Displayable s)
 {
  if (c==backCommand) display.setCurrent(backScreen);
 }

 // Appends a text line to the form with the given layout and returns its index
 private int addLine(String str,int lpos)
 {
  // The trailing newline makes each append start its own row; the returned index is used to reach
  // the new item and set its layout.
  int  i  = form.append(str+"\n");
  form.get(i).setLayout(lpos);
  return i;
 }
}
