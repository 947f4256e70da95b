/*
 * Custom form item that paints an icon and caption on a filled background and adds a dotted red
 * border while it has focus. Every instance reports the shared static itemWidth and itemHeight as
 * both its minimum and preferred size. Key releases and focus changes are passed to the owning
 * TreeView through onEvent.
 */
package minovex;

import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;

public final class IconButton extends CustomItem
{
 /**
  * Shared by all instances and zero until assigned, so items laid out before then have no size.
  */
 public static int itemWidth=0,itemHeight=0;

 public int itemId,iconOffset;
 public String path,caption;
 public Image icon;
 public boolean highlighted=false;
 private TreeView listener;

 public IconButton(TreeView lis,int id,String path,String cap,Image ico,int ioff)
 {
  super(null);
  listener=lis;
  itemId=id;
  this.path=path;
  caption=cap;
  icon=ico;
  iconOffset=ioff;
  setLayout(Item.LAYOUT_LEFT);
 }

 public final int getMinContentWidth() { return itemWidth; }

 public final int getMinContentHeight() { return itemHeight; }

 public final int getPrefContentWidth(int w) { return itemWidth; }

 public final int getPrefContentHeight(int h) { return itemHeight; }

 public final void paint(Graphics g,int w,int h)
 {
  g.setStrokeStyle(Graphics.SOLID);
  g.setColor(0x3232ff);
  g.fillRect(0,0,w,h);
  g.drawImage(icon,iconOffset,0,0);
  g.setColor(0x32ff32);
  // The caption starts 16 pixels after the icon offset, leaving that column for the icon.
  g.drawString(caption,iconOffset+16,0,0);
  if (highlighted)
  {
   g.setStrokeStyle(Graphics.DOTTED);
   g.setColor(0xff0000);
   // Drawn at width and height minus one because drawRect covers one pixel more than its
   // arguments, which keeps the border inside the item.
   g.drawRect(0,0,w-1,h-1);
  }
 }
 
 public final void keyReleased(int key) { listener.onEvent(this,key); }
 
 public final boolean traverse(int dir,int w,int h,int[] vis)
 {
  highlighted=true;
  repaint();
  listener.onEvent(this,0);
  // Returning false asks for no internal traversal, so the next navigation key moves focus to
  // another item.
  return false;
 }
 
 public final void traverseOut()
 {
  highlighted=false;
  repaint();
  // Gaining and losing focus both report key 0; the listener tells them apart by the highlighted
  // flag.
  listener.onEvent(this,0);
 }
}
