/*
 * Shows a help form whose text is read from the bundled manual resource, with a Back command that
 * returns to the screen given. The text is cached in a static field, so the resource is read once
 * and the same string is reused by every later help screen.
 */
package minovex;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class HelpScreen extends Form
implements CommandListener
{
 private Command backCommand;
 private Display display;
 private Displayable backScreen;
 private static String helpText;

 HelpScreen(Display d,Displayable bs)
 {
  super("Help");
  backCommand=new Command("Back",Command.OK,0);
  display=d;
  backScreen=bs;
  addCommand(backCommand);

  setCommandListener(this);
  loadHelp();
  append(helpText);
  display.setCurrent(this);
 }

 public final void commandAction(Command c,Displayable s)
 {
  if (c==backCommand) display.setCurrent(backScreen);
 }

 // Reads the manual resource once, byte by byte, until end of stream
 private static void loadHelp()
 {
  if (helpText==null)
  {
   try
   {
    // Set to empty before reading, so a failed load leaves a non-null value and later screens do
    // not try again.
    helpText="";
    InputStream is=Class.forName("minovex.HelpScreen").getResourceAsStream("/res/manual.txt");
    DataInputStream dis=new DataInputStream(is);
    // readByte signals the end of the stream by throwing EOFException, which ends the loop. Each
    // byte is converted by AppResources.charOf and appended one at a time.
    try
    {
 while(true) helpText+=AppResources.charOf(dis.readByte());
    }
    catch (EOFException e) { is.close(); }
   } catch (Exception e) { System.out.print(e.getMessage()); }
  }
 }
}
