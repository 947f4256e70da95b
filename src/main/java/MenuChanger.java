import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;

/**
 * Replaces the mma_ucp file with a selected mma_ucp* file.
 */

public class MenuChanger extends MIDlet implements CommandListener {

	// Commands
	private Command apply = new Command("Apply",Command.ITEM,2);
	private Command delete = new Command("Delete",Command.ITEM,3);
	private Command creatOK = new Command("OK", Command.OK,1);
	private Command prop = new Command("Properties", Command.ITEM,2);
	private Command back = new Command("Back", Command.BACK,2);
	private Command exit = new Command("Exit", Command.EXIT,3);
	private List browser;
	private static final String[] attrList = new String[] {"Read","Write","Hidden"};

	private String currDirName = "a/mobile/system/";
	private static final String MEGA_ROOT = "/";

	private Image fileIcon;

	private Image[] iconList;

	public MenuChanger() {
		// Create the icons
		try {
			fileIcon = Image.createImage("/icons/file.png");
		} catch (IOException ioe) {
			// The icon should be present.
			fileIcon = null;
		}
		// fileIcon may be null here; List.append then shows the entry as text only.
		iconList = new Image[] { fileIcon };
	}
	
	public void startApp() {
		try {
			showCurrDir();
		} catch (SecurityException se) {
			// No access to the API
			final Alert ALERT = new Alert("Error"// title
					, "You are not authorized to access the restricted API" // text
					, null // Image
					, AlertType.ERROR // Alert type
			);
			// The alert stays until dismissed, then the form with Exit is shown.
			ALERT.setTimeout(Alert.FOREVER);
	
			// Add a 'Quit' command
			Form f = new Form("Cannot access FileConnection"); // title
			f.append(new StringItem(null, se.getMessage())); // message
	
			f.addCommand(exit);
			f.setCommandListener(this);
	
			javax.microedition.lcdui.Display.getDisplay(this)
					.setCurrent(ALERT, f);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void pauseApp() {

	}

	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}

	public void commandAction(Command c, Displayable d) {
		// An empty list has no file for Properties, Apply or Delete.
		if ((c == prop || c == apply || c == delete) && ((List) d).getSelectedIndex() == -1) {
			return;
		}
		if (c == prop) {
			// Prop, apply and delete are only added to the browser List, so d is always that List
			// here.
			List l = (List) d;
			String filename = l.getString(l.getSelectedIndex());
			showProperties(filename); // Show the file's properties.
		} else if (c == apply) {
			List l = (List) d;
			String filename = l.getString(l.getSelectedIndex());
			ApplyFile(filename);
		} else if (c == back) {
			showCurrDir(); // Return to the current directory.
		} else if (c == exit) {
			this.destroyApp(false);
		} else if (c == delete) {
			List l = (List) d;
			String filename = l.getString(l.getSelectedIndex());
			executeDelete(filename);
		}
	}

	void showProperties(String filename) {
		FileConnection selected = null;
		try {
			selected = (FileConnection) Connector
					.open("file://localhost/" + currDirName + filename);

			if (!selected.exists()) {
				throw new IOException("File does not exists");
			}

			Form prop = new Form(filename);
			ChoiceGroup attributes = new ChoiceGroup("Attributes:",
					Choice.MULTIPLE, attrList, null);
			attributes.setSelectedFlags(new boolean[] { selected.canRead(),
					selected.canWrite(), selected.isHidden() });

			prop.append(new StringItem("Size: ", Long.toString(selected
					.fileSize())
					+ " bytes"));
			prop.append(new StringItem("Modified:", myDate(selected
					.lastModified())));
			prop.append(attributes);

			prop.addCommand(back);
			prop.setCommandListener(this);

			// The connection is closed once all values have been read, before the form is
			// displayed.
			selected.close(); // Close the connection
			Display.getDisplay(this).setCurrent(prop);

		} catch (Exception e) {
			close(selected);
			/* In case of an exception, show an error alert */
			final Alert ALERT = new Alert("Error!", "Can not access file "
					+ filename + " in directory " + currDirName
					+ "\nException: " + e.getMessage(), null, AlertType.ERROR);
			ALERT.setTimeout(Alert.FOREVER);
			Display.getDisplay(this).setCurrent(ALERT);
		}
	}

	void ApplyFile(String filename) {
		FileConnection selected = null, writingFile = null;
		InputStream inp = null;
		OutputStream out = null;
		Alert alert = null;
		try {
			selected = (FileConnection) Connector
					.open("file://localhost/" + currDirName + filename);
			
//			Open the file and read it into memory buffer_file as byte array
			if (!selected.exists()) {
				throw new IOException("File does not exists");
			}

			inp = selected.openInputStream();
			long totalBytesToRead = selected.fileSize();
			int totalBytesRead = 0;
			byte[] buffer_file = new byte[(int) totalBytesToRead];

			// A read may return fewer bytes than asked: read until the whole file is in.
			while (totalBytesRead < totalBytesToRead) {
				int n = inp.read(buffer_file, totalBytesRead, (int) totalBytesToRead - totalBytesRead);
				if (n < 0) {
					throw new IOException("Read FAILED!");
				}
				totalBytesRead += n;
			}
			inp.close();
			selected.close();

//			delete old file mma_ucp
			writingFile = (FileConnection) Connector.open("file://localhost/"
					+ currDirName + "mma_ucp");
			if (writingFile.exists()) {
				writingFile.delete();
			}
			// The existence check is repeated so that a delete that did not take effect stops the
			// copy before create() is tried.
			if (writingFile.exists()) {
				throw new IOException("Delete FAILED!");
			}

			
//			create new file from buffer_file as mma_ucp
			writingFile.create();
			// Confirms the empty target exists before any bytes are written into it.
			if (!writingFile.exists()) {
				throw new IOException("Create FAILED!");
			}
			out = writingFile.openOutputStream();
			// Writes the whole file read above.
			out.write(buffer_file, 0, totalBytesRead);
			out.close(); // Close OutputStream
			writingFile.close(); // Close the new file
			
		} catch (IOException e) {
			/* In case of an IOException, show an error alert */
			alert = new Alert("Error!", "Change FAILED : "
					+ e.getMessage(), null, AlertType.ERROR);
			alert.setTimeout(Alert.FOREVER);
			// Whatever the error left open is closed.
			try {
				if (inp != null) inp.close();
				if (out != null) out.close();
			} catch (IOException ce) {
			}
			close(selected);
			close(writingFile);
		}
		
		// The listing is rebuilt whether or not the change succeeded; a failure's alert is shown
		// over it.
		showCurrDir();
		if (alert != null) {
			Display.getDisplay(this).setCurrent(alert);
		}
	}

	void showCurrDir() {
		FileConnection selected = null;
		if (browser != null) {
			browser = null;
		}

		try {
			Enumeration e;
			if (!MEGA_ROOT.equals(currDirName)) {
				selected = (FileConnection) Connector
						.open("file://localhost/" + currDirName);
				// Only names matching mma_ucp* are listed; the true flag includes hidden files as
				// well.
				e = selected.list("mma_ucp*", true);
				browser = new List(currDirName, List.IMPLICIT);
			} else {
				e = FileSystemRegistry.listRoots();
				browser = new List(currDirName, List.IMPLICIT);
			}
			while (e.hasMoreElements()) {
				String item = (String) e.nextElement();
				// Entries ending in '/' are directories and are skipped, so only files appear; the
				// name is checked too, since not every host applies list's filter.
				if (item.charAt(item.length() - 1) != '/' && item.startsWith("mma_ucp")) {
					browser.append(item, fileIcon);
				} 
			}

			// Properties, Apply and Delete are offered only inside a directory, never at the root
			// level.
			if (!MEGA_ROOT.equals(currDirName)) {
				browser.addCommand(prop);
				browser.addCommand(apply);
				browser.addCommand(delete);
			}
			browser.addCommand(exit);
			browser.setCommandListener(this);

			// Close the connection
			if (selected != null) {
				selected.close();
			}

			Display.getDisplay(this).setCurrent(browser);
		} catch (IOException ioe) {
			close(selected);
			// Nothing may be shown behind this alert, so it offers Exit in place of its dismiss
			// command.
			final Alert ALERT = new Alert("Error!", "Can not list directory "
					+ currDirName + "\nException: " + ioe.getMessage(), null, AlertType.ERROR);
			ALERT.setTimeout(Alert.FOREVER);
			ALERT.addCommand(exit);
			ALERT.setCommandListener(this);
			Display.getDisplay(this).setCurrent(ALERT);
		}
	}

	private void executeDelete(final String file) {
		// The delete and the following relisting run on their own thread rather than on the thread
		// delivering commandAction.
		new Thread(new Runnable() {
			public void run() {
				delete(file);
			}
		}).start();
	}

	void delete(String filename) {
		browser.setTicker(null);
		deleteFile(filename);
		// showCurrDir makes a new list: a failure's ticker is carried onto it.
		Ticker tick = browser.getTicker();
		showCurrDir();
		browser.setTicker(tick);
	}

	void deleteFile(String filename) {
		FileConnection fc = null;
		try {
			fc = (FileConnection) Connector.open("file:///"
					+ currDirName + filename);
			fc.delete();
		} catch (Exception e) {
			Ticker tick = new Ticker("Error! " + e.getMessage());
			// Errors show as a ticker on the browser list instead of an alert.
			browser.setTicker(tick);
		}
		close(fc);
	}

	private static void close(FileConnection fc) {
		try {
			if (fc != null) fc.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private String myDate(long javaMillis) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(javaMillis));
		StringBuffer sb = new StringBuffer();
		// Fields are not zero-padded: 9 h 5 min 3 s prints as 9:5:3.
		sb.append(cal.get(Calendar.HOUR_OF_DAY));
		sb.append(':');
		sb.append(cal.get(Calendar.MINUTE));
		sb.append(':');
		sb.append(cal.get(Calendar.SECOND));
		sb.append(',');
		sb.append(' ');
		sb.append(cal.get(Calendar.DAY_OF_MONTH));
		sb.append('.');
		// Calendar.MONTH is zero-based
		sb.append(cal.get(Calendar.MONTH) + 1);
		sb.append('.');
		sb.append(cal.get(Calendar.YEAR));

		return sb.toString();
	}
}
