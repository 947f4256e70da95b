/*
 * Shows one image file full screen, scaled to one of five size presets, rotated in quarter turns,
 * panned, and stepped through a shared file list. setAwal loads the file with the current preset
 * as bounds, and falls back to a drawn error picture, with imageLoaded telling the two apart.
 * paint rebuilds a Sprite from the picture, orientation and offsets on every call, and KEYRELEASED
 * changes that state and then repaints or reloads. The constructor only stores its arguments;
 * initial() must be called to load the picture and make the canvas current.
 */
package minovex;

import com.hellomoto.fullscreen.FullCn;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.game.Sprite;

public final class PictureViewer extends FullCn
{
    private Display display;
    private Displayable previous;

    private String fileName = "";
    private Image picture = null;
    
    PictureViewer(Display display, Displayable previous,String fileName)
    {
        this.display = display;
        this.previous = previous;
        this.fileName = fileName;
        flagZoom = false;
        this.setFullScreenMode(true);
    }

    public void initial()
    {
      setAwal();
      
      display.setCurrent(this);
    }
    
    /**
     * imageLoaded is set true first so that only showErrorPicture leaves it false; at the default
     * sizeIndex 2 the bounds are 176 by 220.
     */
    private void setAwal()
    {
        picture = null;
        imageLoaded = true;
        
        LogoImage lg=AppResources.openImage(fileName
        		, screenWidth[sizeIndex]
        		, screenHeight[sizeIndex]);
        picture=lg.image;
        picWidth=lg.imgWidth;
        picHeight=lg.imgHeight;
        
        // A null image is replaced by a canvas-sized error picture, so paint and the info form
        // still get an image and sizes.
        if(picture==null)
        {
        	showErrorPicture();
        }
        this.repaint();
    }
    /**
     * Draws the icon centred at x 24 and the short name along the top, then centres two text lines
     * in the width minus 48, e.g. between x 48 and 176 on a 176 wide canvas.
     */
    private void showErrorPicture() {
        picture = null;
        picture = Image.createImage(this.getWidth(), this.getHeight());
        picWidth=picture.getWidth();
        picHeight=picture.getHeight();
        
        int widthX = this.getWidth()-24*2;
        Graphics g = picture.getGraphics();

        g.setColor(50, 50, 255);
        g.fillRect(0, 0, picture.getWidth(), picture.getHeight());
        
        // Graphics.drawImage throws on a null image; catching it lets the error text still be
        // drawn.
        try {
            g.drawImage(AppResources.errorIcon, 24, picture.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);                
        } catch (Exception e) {
        }  
               
        g.setColor(0, 0, 255);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_LARGE));        
        
        // Shows only the part after the last '/', so "a/b.png" gives "b.png". With no slash idx is
        // -1 and the whole name stays. The field keeps the path, so 5 can reload it.
        int idx=fileName.lastIndexOf('/');
        String shortName=fileName.substring(idx+1);
        g.drawString(shortName, (picture.getWidth() - g.getFont().stringWidth(shortName)) / 2, 4, 0);

        String txt = "Error";
        // This y is height/2 minus one font height, so "Error" sits just above "Reading file":
        // with height 220 and font height 20 they start at 90 and 110.
        g.drawString(txt, 24*2 + (widthX - g.getFont().stringWidth(txt)) / 2, (picture.getHeight()-2*g.getFont().getHeight()) / 2, 0);
        
        txt = "Reading file";
        g.drawString(txt, 24*2 + (widthX - g.getFont().stringWidth(txt)) / 2, picture.getHeight()/2, 0);                        
        
        imageLoaded = false;
    }
    /**
     * If picture is null, as after selectFileInList, the Sprite constructor throws and only the
     * background is left.
     */
    public void paint(Graphics g)
    {
        g.setColor(50,50,255);
        g.fillRect(0,0,this.getWidth(),this.getHeight());

        try
        {
            Sprite picSprite = new Sprite(picture);
            picSprite.setTransform(orientation[orientationIndex]);

            // getWidth and getHeight report the transformed bounds, but the reference pixel is
            // given in untransformed coordinates. The transforms that turn the picture a quarter
            // swap the values back.
            int width = picSprite.getWidth(),height = picSprite.getHeight();
            switch (orientation[orientationIndex])
            {
	            case Sprite.TRANS_NONE:
	                width = picSprite.getWidth();
	                height = picSprite.getHeight();
	                break;
	            case Sprite.TRANS_MIRROR_ROT180:
	                width = picSprite.getWidth();
	                height = picSprite.getHeight();
	                break;
	            case Sprite.TRANS_MIRROR:
	                width = picSprite.getWidth();
	                height = picSprite.getHeight();
	                break;
	            case Sprite.TRANS_ROT180:
	                width = picSprite.getWidth();
	                height = picSprite.getHeight();
	                break;
	            case Sprite.TRANS_MIRROR_ROT270:
	                width = picSprite.getHeight();
	                height = picSprite.getWidth();
	                break;
	            case Sprite.TRANS_ROT90:
	                width = picSprite.getHeight();
	                height = picSprite.getWidth();
	                break;
	            case Sprite.TRANS_ROT270:
	                width = picSprite.getHeight();
	                height = picSprite.getWidth();
	                break;
	            case Sprite.TRANS_MIRROR_ROT90:
	                width = picSprite.getHeight();
	                height = picSprite.getWidth();
	                break;
            }
            // Pivoting on the untransformed centre keeps a rotated picture centred; on a 176 wide
            // screen, offsetX 20 puts that centre at x 68, showing more of the right side.
            picSprite.defineReferencePixel(width / 2,height / 2);
            picSprite.setRefPixelPosition(this.getWidth() / 2 - this.offsetX,this.getHeight() / 2 - this.offsetY);
            picSprite.paint(g);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * previous must be a List, or the cast throws. The first entry equal to the short name is
     * selected, so the list returns positioned on the picture just viewed.
     */
    private void selectFileInList()
    {
        picture = null;
        List l = (List)previous;
        String fName=AppResources.getFilename(fileName);
        for(int i=0; i<l.size(); i++)
        {
            if(l.getString(i).equals(fName))
            {
                l.setSelectedIndex(i,true);
                break;
            }
        }
        display.setCurrent(previous);
    }

    public final void KEYRELEASED(int k)
    {
        switch(k)
        {
	        case -21:
	        case Canvas.KEY_NUM0:
	            selectFileInList();
	            break;
	            
	        // Star and pound step through the four orientations and wrap, so star at index 0 goes
	        // to 3.
	        case Canvas.KEY_STAR:
	            orientationIndex--;
	            if(orientationIndex < 0)
	                orientationIndex = orientation.length - 1;
	            repaint();
	            break;
	            
	        case Canvas.KEY_POUND:
	            orientationIndex++;
	            if(orientationIndex >= orientation.length)
	                orientationIndex = 0;
	            repaint();
	            break;
	            
	        // The limit is half of |picture height - screen height + 1|, using the unrotated size:
	        // a 400 high picture on a 220 screen gives 90, so 80 + 20 clamps to 90.
	        case Canvas.KEY_NUM8:
	            if(imageLoaded == false) return;
	            this.offsetY += 20;
	            if(this.offsetY > Math.abs(picture.getHeight() - this.getHeight() + 1) / 2)
	                this.offsetY = Math.abs(picture.getHeight() - this.getHeight() + 1) / 2;
	            repaint();
	            break;
	
	        case Canvas.KEY_NUM2:
	            if(imageLoaded == false) return;
	            this.offsetY -= 20;
	            if(this.offsetY < -Math.abs(picture.getHeight() - this.getHeight() + 1) / 2)
	                this.offsetY = -Math.abs(picture.getHeight() - this.getHeight() + 1) / 2;
	            repaint();
	            break;
	
	        case Canvas.KEY_NUM6:
	            if(imageLoaded == false) return;
	            this.offsetX += 20;
	            if(this.offsetX > Math.abs(picture.getWidth() - this.getWidth() + 1) / 2)
	                this.offsetX = Math.abs(picture.getWidth() - this.getWidth() + 1) / 2;
	            repaint();
	            break;
	
	        case Canvas.KEY_NUM4:
	            if(imageLoaded == false) return;
	            this.offsetX -= 20;
	            if(this.offsetX < -Math.abs(picture.getWidth() - this.getWidth() + 1) / 2)
	                this.offsetX = -Math.abs(picture.getWidth() - this.getWidth() + 1) / 2;
	            repaint();
	            break;
	
	        // Restores the default preset, centring and rotation, then reloads even after a failed
	        // load.
	        case Canvas.KEY_NUM5:
	            sizeIndex=2;
	            this.offsetX = 0;
	            this.offsetY = 0;
	            this.orientationIndex = 0;
	            setAwal();
	            break;
	            
	        // Wraps both ways; from the initial fileIndex -1 this key reaches the last entry and
	        // the next-file key the first. Offsets reset, but rotation carries over.
	        case -2:		// previous file
	            if(files.size() == 0) return;
	            fileIndex--;
	            if(fileIndex < 0) fileIndex = files.size() - 1;
	            fileName=""+files.elementAt(fileIndex);
	            this.offsetX = 0;
	            this.offsetY = 0;
	            setAwal();
	            break;
	
	        case -5:		// next file
	                if(files.size() == 0) return;
	                fileIndex++;
	                if(fileIndex > files.size() - 1) fileIndex = 0;
	                fileName=""+files.elementAt(fileIndex);
	                this.offsetX = 0;
	                this.offsetY = 0;
	                setAwal();
	                break;
	
	        // Ignored after a failed load; growth stops at the last preset, 640 by 480.
	        case -1:		// larger size
	            if(imageLoaded == false) break;
	            if(this.sizeIndex < screenWidth.length - 1)
	            {
	                this.offsetX = 0;
	                this.offsetY = 0;
	                this.sizeIndex++;
	                setAwal();
	            }
	            break;
	
	        case -6:		// smaller size
	            if(imageLoaded == false) break;
	            if(this.sizeIndex != 0)
	            {
	                this.offsetX = 0;
	                this.offsetY = 0;
	                this.sizeIndex--;
	                setAwal();
	            }            
	            break;
        		
			// The form shows itself, and its BACK returns to this canvas.
			case -23:		// picture info
				new ImageInfoForm(display,this,fileName,picture,picWidth,picHeight);
				break;

        }
    }

    /**
     * Both arrays are read with the same sizeIndex, so they must keep equal length.
     */
    private static final int[] screenWidth = {128,160,176,320,640};
    private static final int[] screenHeight = {96,120,220,240,480};
    private int sizeIndex = 2;
    /**
     * paint subtracts these from the screen centre, so positive values move the picture left or
     * up.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    private boolean imageLoaded = true;
    /**
     * The previous and next keys call files.size(), so this must be assigned before either key is
     * used.
     */
    public Vector files = null;
    public int fileIndex = -1;
    private static int[] orientation = {Sprite.TRANS_NONE,Sprite.TRANS_ROT90,Sprite.TRANS_ROT180,Sprite.TRANS_ROT270};
    /**
     * Static, so the rotation is shared by every viewer and kept when another file is shown.
     */
    private static int orientationIndex = 0;

    
    private int picWidth;
    private int picHeight;
	
	private boolean flagZoom=false;

}
