/*
 * A full-screen canvas that plays one audio file at a time through the media API and steps through
 * a playlist. create fills the display fields and starts playback, and a RepaintTask is scheduled
 * at a fixed rate of 1000 ms. paint shows the file name, player state, elapsed and total time or a
 * percentage, the volume level and the clock. Released keys drive play, stop, volume, mute,
 * seeking, track changes and the return to the list. Each track change tears the old player down
 * with releasePlayer, which keeps volume and mute in statics so the next player starts with them.
 */
package minovex;

import com.fp.FileItem;
import com.hellomoto.fullscreen.FullCn;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class PlayerScreen extends FullCn
	implements PlayerListener
{
	private Player player = null;
	private VolumeControl volume;
	private Display display;
	private Displayable returnScreen;
	private Timer tickTimer;
	private String filePath;
	/**
	 * -1 means no level has been kept yet, so a new player keeps its own default level.
	 */
	private static int savedVolume = -1;
	private static boolean savedMute = false;
	/**
	 * When true, reaching the end of the media moves on to the next playlist entry.
	 */
	public static boolean autoAdvance = true;
	private boolean backlightOn = true;
	
	public Vector playlist = null;
	public int playlistIndex = -1;
	
	/**
	 * The timer first runs 1000 ms after construction and keeps running until returnToList cancels
	 * it.
	 */
	PlayerScreen() {
		setFullScreenMode(true);
		tickTimer = new Timer();
		RepaintTask task = new RepaintTask(this);
		tickTimer.scheduleAtFixedRate(task, 1000, 1000);
	}

	public final void playerUpdate(Player player, String event, Object eventData) {
		repaint();
		// Reuses the key -5 path, so wrapping from the last entry back to the first also applies
		// here.
		if (event == PlayerListener.END_OF_MEDIA &&
			autoAdvance) {

			// advance to the next track
			KEYRELEASED(-5);
		}
	}

	public final void paint(Graphics g) {
		// Clear the screen
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0x40, 0x80, 0xFF);
		// The blue area starts at y=44, leaving a white strip at the top for the icons.
		g.fillRect(0, 44, getWidth(), getHeight());
		
		// Draw the caption
        g.drawImage(AppResources.appIcon, 8, 8, 0);
        if (volume != null) {
	    	if (!volume.isMuted())
	            g.drawImage(AppResources.soundOnIcon, (getWidth() - AppResources.soundOnIcon.getWidth())/2, 12, 0);
	        else    g.drawImage(AppResources.soundOffIcon, (getWidth() - AppResources.soundOffIcon.getWidth())/2, 12, 0);
        }
        g.drawImage(AppResources.backIcon, getWidth()-AppResources.backIcon.getWidth()-8, 8, 0);
        
        // Draw the current file info
        g.setColor(255, 255, 0);
        String s1 = filePath;
        // Only the part after the last slash is shown, so /music/a.mp3 is drawn as a.mp3.
        int idx = s1.lastIndexOf('/');
        if (idx != -1) s1 = s1.substring(idx+1, s1.length());
        g.drawString(s1, 8, 48, 0);

		String s = "MP3 Player";
		if (player != null) {
		    // A state not listed here, such as CLOSED, keeps the default "MP3 Player" text.
		    switch (player.getState()) {
		        case Player.UNREALIZED:   s = "Wait"; break;
		        case Player.REALIZED:     s = "Loading"; break;
		        case Player.PREFETCHED:   s = "Stop"; break;
		        case Player.STARTED:      s = "Play"; break;
		    }
			g.drawString(s, 8, 48 + g.getFont().getHeight(), 0);

			long pos = 0;
			if ((s1.toUpperCase().endsWith(".MP3") || s1.toUpperCase().endsWith(".AAC")) && player.getState() == Player.STARTED) {
				// Times are in microseconds, so dividing by 1000000 gives whole seconds. For a
				// duration of 245 s: 245/60 = 4 minutes and 245 - 240 = 5 seconds, drawn as 04:05.
				long durationSec = player.getDuration() / 1000000;
				long posSec = player.getMediaTime() / 1000000;
				
				long durMin = durationSec / 60;
				long durSec = durationSec - durMin * 60;
				long posMin = posSec / 60;
				posSec = posSec - posMin * 60;
				
				String s2 = "";
				if (posMin >= 10) s2 += posMin+"";
				else s2 += "0"+posMin;
				s2 += ":";
				if (posSec >= 10) s2 += posSec+"";
				else s2 += "0"+posSec;
				
				s2 += " / ";
				if (durMin >= 10) s2 += durMin+"";
				else s2 += "0"+durMin;
				s2 += ":";
				if (durSec >= 10) s2 += durSec+"";
				else s2 += "0"+durSec;
				
				g.drawString(s2, 8, 48 + g.getFont().getHeight()*2, 0);
			}
			else if (player.getState() == Player.STARTED) {
				// The part played, in percent of a known duration.
				long duration = player.getDuration();
				// Runs only for a positive duration, so an unknown or zero duration leaves pos at
				// 0 and draws 0%. Example: 30000000 of 120000000 gives 25%.
				if (duration > 0) pos = player.getMediaTime() * 100 / duration;
				if (pos > 100) pos = 100;			
				g.drawString(pos+"%", 8, 48 + g.getFont().getHeight()*2, 0);
			}

			if (volume != null) {
				int vol = volume.getLevel();
				g.drawString("Progress: "+vol+"%", 8, 48 + g.getFont().getHeight()*3, 0);
			}

		}
		
		// Draw the time
		Calendar cal = Calendar.getInstance();
		// Clock in 24-hour form; 9:05 is drawn as 09:05.
		s = PlayerScreen.twoDigits(cal.get(Calendar.HOUR_OF_DAY)) + ":" +
		    PlayerScreen.twoDigits(cal.get(Calendar.MINUTE));
		
		int w = g.getFont().stringWidth(s);
		g.setColor(255, 255, 0);
		g.drawString(s, 
		    (getWidth()-w)/2, 
		    getHeight()-g.getFont().getHeight(), 0);
	}

	/**
	 * Pads values 0 to 9 with a leading zero: 7 gives "07" and 12 gives "12".
	 */
	static String twoDigits(int n) {
		String s = "";
		if (n >= 10) s += n;
		else s += "0"+n;
		return s;
	}
	
	/**
	 * Key -22 restarts the current file. Volume steps of 10 apply only while playing and also
	 * unmute. With no player (it could not be made), the keys that need one do nothing.
	 */
	protected final void KEYRELEASED(int k) {
		// A null player reads as CLOSED, so every test below that needs STARTED or PREFETCHED
		// fails.
		int state = (player == null) ? Player.CLOSED : player.getState();
	    if (k == Canvas.KEY_NUM0) returnToList();
	    else if (k == -21) returnToList();
	    else if (k == -22) { releasePlayer(); startPlayer(); }
		else if (state == Player.STARTED && k == Canvas.KEY_STAR) {
			volume.setMute(false);
			// VolumeControl limits the level to the 0 to 100 range, so repeated steps stop at the
			// ends.
			volume.setLevel(volume.getLevel()-10);
		}
		else if (state == Player.STARTED && k == Canvas.KEY_POUND) {
			volume.setMute(false);
			volume.setLevel(volume.getLevel()+10);
		}
		else if (state == Player.STARTED && k == Canvas.KEY_NUM2) {
			volume.setMute(!volume.isMuted());
		}
		else if (k == -1) {
		    // Key -1 starts only a prefetched (stopped) player, and key -6 stops only a started
		    // one.
		    if (state == Player.PREFETCHED) {
		        try {
		            player.start();
		        } catch (MediaException e) {}
		    }
		}
		else if (k == -6) {
		    if (state == Player.STARTED) {
		        try {
     		        player.stop();
		        } catch (MediaException e) {}
		    }
		}
		else if (k == -5) {
		    // Moves to the next track and wraps from the last entry to index 0; with 3 entries,
		    // index 2 goes to 0.
		    if (playlist.size() == 0) return;
	        playlistIndex += 1;
    		if (playlistIndex > playlist.size()-1) playlistIndex = 0;

    		// The old player is released before filePath changes, so its volume and mute carry
    		// over to the new one.
    		releasePlayer();
    		filePath = playlist.elementAt(playlistIndex) + "";
    		startPlayer();
		}
		else if (k == -2) {
		    if (playlist.size() == 0) return;
		    playlistIndex -= 1;
    		// Moves to the previous track and wraps from index 0 to the last entry.
    		if (playlistIndex < 0) playlistIndex = playlist.size()-1;
    		
    		releasePlayer();
    		filePath = playlist.elementAt(playlistIndex) + "";
    		startPlayer();
		}
		else if (k == Canvas.KEY_NUM6) {
			if (state != Player.STARTED)
				return;
			try {
				long mediaTime = player.getMediaTime();
				long mediaSize = player.getDuration();
				// If mediaTime or mediaSize is unknown, media type cannot seek
				if (mediaTime != Player.TIME_UNKNOWN && mediaSize != Player.TIME_UNKNOWN) {
					// Try to seek 10%
					mediaTime = mediaTime + mediaSize/10;
					// Only seek while still before the end
					if (mediaTime < mediaSize-1)
						player.setMediaTime(mediaTime);
				}
			} catch (Exception e) {}
		}
		else if (k == Canvas.KEY_NUM4) {
			if (state != Player.STARTED)
				return;
			try {
				long mediaTime = player.getMediaTime();
				long mediaSize = player.getDuration();
				// If mediaTime or mediaSize is unknown, media type cannot seek
				if (mediaTime != Player.TIME_UNKNOWN && mediaSize != Player.TIME_UNKNOWN) {
					// Try to seek 10%
					mediaTime = mediaTime - mediaSize/10;
					// Only seek while still after the start
					if (mediaTime > 0)
						player.setMediaTime(mediaTime);
				}
			} catch (Exception e) {}
		}
        else if (k == Canvas.KEY_NUM5) {
            // Switches between a long and a short backlight request; the argument is a duration in
            // milliseconds.
            backlightOn = !backlightOn;
            if (backlightOn)
                display.flashBacklight(3000000);
            else    display.flashBacklight(1000);
        }
	}
	
	/*
		Create the player screen and start playback
	*/
	public static PlayerScreen create(Display display, Displayable returnScreen, String filePath) {
		// startPlayer runs after setCurrent, so a failure alert appears over this screen.
		// playlistIndex is then set to 0, and callers may set it again, as MinoVex does.
		PlayerScreen ps = new PlayerScreen();
		ps.display = display;
		ps.returnScreen = returnScreen;
		ps.filePath = filePath;
		display.setCurrent(ps);
		ps.startPlayer();
		ps.playlistIndex = 0;
		return ps;
	}
	
	/**
	 * Playback and the timer stop. Then the entry whose text equals the file name is selected in
	 * the return screen, which must be a List or the cast throws. The backlight goes back to the
	 * long setting before switching screens.
	 */
	private void returnToList() {
	    releasePlayer();
	    
	    tickTimer.cancel();
	    tickTimer = null;
	    
        List l = (List) returnScreen;
        String filename = AppResources.getFilename(filePath);
        for (int i=0; i<l.size(); i++) {
            if (l.getString(i).equals(filename)) {
                l.setSelectedIndex(i, true);
                break;
            }
        }
        
        backlightOn = true;
        display.flashBacklight(3000000);
	    display.setCurrent(returnScreen);
	}
	
	private void startPlayer() {
		// Both fields are nulled first, so if createPlayer throws, no earlier player or control
		// stays referenced.
		player = null;
		volume = null;
		Runtime.getRuntime().gc();
		try {
	        player = Manager.createPlayer("file:/" + filePath);
	        player.realize();
	        player.prefetch();
	        volume = (VolumeControl) player.getControl("VolumeControl");
	        // Restores the level and mute kept from the previous player before playback starts.
	        if (savedVolume != -1)  volume.setLevel(savedVolume);
	        volume.setMute(savedMute);
	        player.addPlayerListener(this);
	        player.start();
		} catch (Exception e) {
			// A half-made player is dropped, and the failure is shown over this screen for a while:
			// a key that closed it would reach this screen too.
			releasePlayer();
			Alert alert = new Alert("MP3 Player", "Can not play " + AppResources.getFilename(filePath), null, AlertType.ERROR);
			alert.setTimeout(2000);
			display.setCurrent(alert);
		}
	}
	
	/**
	 * Feeds the file through an input stream with a MIME type taken from its extension. It applies
	 * the same saved volume and mute as startPlayer and ignores any failure silently.
	 */
	private void startFromStream() {
		try {
			FileItem fi = new FileItem(filePath);
			InputStream stream = fi.openStream();
			player = Manager.createPlayer(stream, getMIME(filePath));
			player.realize();
			player.prefetch();
	        volume = (VolumeControl) player.getControl("VolumeControl");
	        if (savedVolume != -1)  volume.setLevel(savedVolume);
	        volume.setMute(savedMute);
	        player.addPlayerListener(this);
	        player.start();
	        stream.close();
		} catch (Exception e) { }
	}
	
	/**
	 * Saves mute and level first, falling back to -1 if reading them fails. It then stops,
	 * deallocates and closes the player, each in its own try so one failure does not skip the
	 * rest. With both fields null it does nothing.
	 */
	private void releasePlayer() {

        if (volume != null) {
	        try {
		        savedMute = volume.isMuted();
		        savedVolume = volume.getLevel();
		    } catch (Exception e) { savedVolume = -1;}
		    volume = null;
	    }

		if (player != null) {
		    // Stop the player if it's currently started
	        try {
	            player.stop();
	        } catch (Exception e) {}
	        // Deallocate acquired resources explicitly
	        try {
			    player.deallocate();
	        } catch (Exception e) {}
	        // Close the player and mark it as dead
	        try {
			    player.close();
	        } catch (Exception e) {}
	        player = null;
	    }
	}
	
	/**
	 * Matches the upper-cased extension: .MP4 maps to audio/mp4, while .M4A and .AAC both map to
	 * audio/m4a. An unknown extension gives an empty string.
	 */
	private static String getMIME(String path) {
		String s = "";
		path = path.trim().toUpperCase();
		if (path.endsWith(".WAV")) s = "audio/x-wav";
		else if (path.endsWith(".MP3")) s = "audio/mpeg";
        else if (path.endsWith(".MP4")) s = "audio/mp4";
        else if (path.endsWith(".M4A")) s = "audio/m4a";
        else if (path.endsWith(".AAC")) s = "audio/m4a";
		else if (path.endsWith(".MID")) s = "audio/midi";
        else if (path.endsWith(".MIDI")) s = "audio/midi";
		else if (path.endsWith(".AMR")) s = "audio/amr";
        else if (path.endsWith(".IMY")) s = "audio/imy";
		return s;
	}
	
}
