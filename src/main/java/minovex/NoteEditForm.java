/*
 * Shows an editor with a filename field and a text field, making itself current on construction.
 * Cancel returns to the browser's file list, and Save passes the whole form to the browser's
 * saveNotepad.
 */
package minovex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class NoteEditForm extends Form implements CommandListener
{
    private FileBrowser listener;

    private Command cancelCommand = new Command("Cancel",Command.ITEM,2);
    private Command saveCommand = new Command("Save",Command.ITEM,2);

    NoteEditForm(Display display, FileBrowser listener,String filename,String text)
    {
        super("UTF Notepad");
        this.listener = listener;
        // Append order fixes the item indexes: 0 is the filename, 1 the text.
        append(new TextField("Filename",filename,255,TextField.ANY));
        // MIDP's TextField throws IllegalArgumentException if the initial text is longer than the
        // 255 character maximum.
        append(new TextField("Text",text,255,TextField.ANY));

        addCommand(saveCommand);
        addCommand(cancelCommand);
        this.setCommandListener(this);

        display.setCurrent(this);
    }

    /**
     * Both commands share type and priority, so they are told apart by identity.
     */
    public void commandAction(Command c, Displayable d)
    {
        if(c == cancelCommand)
        {
            listener.showFileList();
        }
        else if(c == saveCommand)
        {
            listener.saveNotepad(this);
        }
    }
}
