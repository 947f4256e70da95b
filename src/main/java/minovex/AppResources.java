package minovex;

import com.fp.FileItem;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Image;

/**
 * Icons, file types and the small helpers the screens share.
 */
public final class AppResources
{
    public static Image rootIcon, fileIcon, folderIcon, audioIcon, pictureIcon, videoIcon,
        errorIcon, appIcon, soundOnIcon, soundOffIcon, backIcon;

    /* extensions of each type, between spaces */
    private static final String PICTURES = " PNG JPG JPEG GIF BMP ";
    private static final String AUDIO = " WAV MP3 MP4 M4A AAC MID MIDI AMR IMY ";
    private static final String VIDEO = " 3GP 3G2 MPG MPEG AVI ";
    private static final String TEXT = " TXT ";

    AppResources()
    {
        rootIcon = loadIcon("root");
        fileIcon = loadIcon("file");
        folderIcon = loadIcon("folder");
        audioIcon = loadIcon("audio");
        pictureIcon = loadIcon("picture");
        videoIcon = loadIcon("video");
        errorIcon = loadIcon("error");
        appIcon = loadIcon("app");
        soundOnIcon = loadIcon("soundon");
        soundOffIcon = loadIcon("soundoff");
        backIcon = loadIcon("back");
    }

    private static Image loadIcon(String name)
    {
        try
        {
            return Image.createImage("/res/" + name + ".png");
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /** The text after the last '/', so "" for a folder path. */
    public static String getFilename(String path)
    {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** 0 folder, 2 picture, 3 audio, 4 video, 5 text, 1 any other file. */
    public static int typeOf(String path)
    {
        String p = path.toUpperCase();
        if (p.endsWith("/")) return 0;
        if (p.lastIndexOf('.') < p.lastIndexOf('/')) return 1;
        String ext = " " + p.substring(p.lastIndexOf('.') + 1) + " ";
        if (PICTURES.indexOf(ext) != -1) return 2;
        if (AUDIO.indexOf(ext) != -1) return 3;
        if (VIDEO.indexOf(ext) != -1) return 4;
        if (TEXT.indexOf(ext) != -1) return 5;
        return 1;
    }

    public static Image iconFor(String path)
    {
        switch (typeOf(path))
        {
            case 0: return folderIcon;
            case 2: return pictureIcon;
            case 3: return audioIcon;
            case 4: return videoIcon;
            default: return fileIcon;
        }
    }

    /** The label a folder is listed under. */
    public static String labelFor(String folderName)
    {
        return folderName;
    }

    /** One byte of a text file to its character. */
    public static char charOf(byte b)
    {
        return (char) (b & 0xff);
    }

    /**
     * The picture of the file, scaled down to fit w x h when larger. imgWidth and imgHeight are
     * the picture's own size; image is null when the file can't be read.
     */
    public static LogoImage openImage(String path, int w, int h)
    {
        LogoImage li = new LogoImage();
        try
        {
            byte[] data = new FileItem(path).bufferFile();
            Image img = Image.createImage(data, 0, data.length);
            li.imgWidth = img.getWidth();
            li.imgHeight = img.getHeight();
            if (li.imgWidth > w || li.imgHeight > h)
            {
                // keep the aspect ratio: the side that overflows most decides
                int nw = w, nh = li.imgHeight * w / li.imgWidth;
                if (nh > h)
                {
                    nh = h;
                    nw = li.imgWidth * h / li.imgHeight;
                }
                img = scale(img, Math.max(nw, 1), Math.max(nh, 1));
            }
            li.image = img;
        }
        catch (Throwable e)
        {
            li.image = null;
        }
        return li;
    }

    private static Image scale(Image src, int w, int h)
    {
        int sw = src.getWidth(), sh = src.getHeight();
        int[] in = new int[sw * sh];
        src.getRGB(in, 0, sw, 0, 0, sw, sh);
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++)
        {
            for (int x = 0; x < w; x++)
            {
                out[y * w + x] = in[(y * sh / h) * sw + x * sw / w];
            }
        }
        return Image.createRGBImage(out, w, h, true);
    }

    /** "dd.mm.yyyy hh:mm" */
    public static String dateToString(long time)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(time));
        return PlayerScreen.twoDigits(c.get(Calendar.DAY_OF_MONTH)) + "."
            + PlayerScreen.twoDigits(c.get(Calendar.MONTH) + 1) + "." + c.get(Calendar.YEAR) + " "
            + PlayerScreen.twoDigits(c.get(Calendar.HOUR_OF_DAY)) + ":"
            + PlayerScreen.twoDigits(c.get(Calendar.MINUTE));
    }
}
