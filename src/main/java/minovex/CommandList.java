/*
 * Shows a list of command labels and reports the chosen command back to a FileBrowser through
 * optOK. The constructor appends labels in vector order, so a list index equals the vector index
 * of its command. It also makes itself the current screen at once.
 */
package minovex;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class CommandList extends List
	implements CommandListener	
{
	private FileBrowser listener;
	private Command cmdCancel = new Command("Cancel", Command.CANCEL, 1);
	private Command cmdOk = new Command("OK", Command.OK, 1);
	private Vector commands;

	CommandList(Display display, FileBrowser listener, String caption, Vector commands) {
		super(caption, List.IMPLICIT);
		this.listener = listener;
		this.commands = commands;
		
		for (int i=0; i<commands.size(); i++) {
			Command cmd = (Command) commands.elementAt(i);
			append(cmd.getLabel(), null);
		}
		
		addCommand(cmdCancel);
		addCommand(cmdOk);
		setSelectCommand(cmdOk);
		
		setCommandListener(this);
		display.setCurrent(this);
	}

	public final void commandAction(Command c, Displayable d) {
        // Cancel reports a null command and a null screen. OK reports the command at the selected
        // index, or a null command when nothing is selected (index -1).
        int index = getSelectedIndex();
		if (c == cmdCancel) {
			listener.optOK(null, null);
		} 
		else if (c == cmdOk) {
			Command cmd = null;
			if (index != -1) 
				cmd = (Command) commands.elementAt(index);
			listener.optOK(cmd, d);
		} 
	}

}
