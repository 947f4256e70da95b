/*
 * A Form that puts itself on the display in its constructor, so creating one is all show() needs
 * to do. The text goes into a TextField when editable, and otherwise into a read-only StringItem.
 * commandAction reads the field back and passes the box's type, the chosen action and the text to
 * the listener.
 */
package com.fp;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Shows a text, in an editable field when asked. OK answers action 1 with the text as shown or
 * edited; with buttons 2 Cancel is offered too and answers action 0.
 */
public class MessageBox extends Form implements CommandListener {

    private int type;
    private ProcessListener listener;
    private String text;
    private TextField field = null;
    private Command cmdOk = new Command("OK", Command.OK, 1);
    private Command cmdCancel = new Command("Cancel", Command.CANCEL, 1);

    public MessageBox(int type, Display display, ProcessListener listener, String title, String text,
                      int buttons, boolean editable) {
        super(title);
        this.type = type;
        this.listener = listener;
        this.text = text;
        if (editable) {
            // The field's maximum size is 255 characters, so an editable text has to fit within
            // it.
            field = new TextField(null, text, 255, TextField.ANY);
            append(field);
        } else {
            append(new StringItem(null, text));
        }
        addCommand(cmdOk);
        if (buttons == 2) {
            addCommand(cmdCancel);
        }
        setCommandListener(this);
        // Displaying from the constructor means that every new MessageBox replaces the current
        // screen at once.
        display.setCurrent(this);
    }

    public static void show(int type, Display display, ProcessListener listener, String title,
                            String text, int buttons) {
        new MessageBox(type, display, listener, title, text, buttons, false);
    }

    public void commandAction(Command c, Displayable d) {
        if (field != null) {
            text = field.getString();
        }
        // Any command other than cmdOk counts as action 0. type is passed on unchanged, which lets
        // one listener tell several boxes apart.
        listener.processCommand(type, c == cmdOk ? 1 : 0, text);
    }
}
