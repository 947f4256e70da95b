/*
 * Builds a form, titled with the file's short name, that lists the picture size passed in by the
 * caller and the size of the scaled image actually shown. It makes itself current as soon as it is
 * constructed, and its single BACK command puts the given canvas back on the display.
 */
package minovex;

import com.hellomoto.fullscreen.FullCn;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

public final class ImageInfoForm
extends Form
implements CommandListener
{
    private Display display;
    private FullCn canvas;

    ImageInfoForm(Display display, FullCn canvas, String filename,Image img,int w,int h)
    {
        super(AppResources.getFilename(filename));
        this.canvas = canvas;
        this.display = display;
        // w and h come from the caller (PictureViewer passes the loader's reported size), while
        // the next two lines measure the displayed image.
        this.append("Picture width : "+w+"\n");
        this.append("Picture height: "+h+"\n");
        this.append("Display  width: "+img.getWidth()+"\n");
        this.append("Display height: "+img.getHeight()+"\n");
        
        // BACK is typed OK, and commandAction tests that type rather than this object.
        this.addCommand(new Command("BACK", Command.OK, 1));
        this.setCommandListener(this);
        display.setCurrent(this);
    }

    public void commandAction(Command c, Displayable d)
    {
    	if(c.getCommandType()==Command.OK)
    	{
            display.setCurrent(canvas);
    	}
    }
}
