/*
 * Plain holder for an image and its pixel width and height.
 */
package minovex;

import javax.microedition.lcdui.Image;

public final class LogoImage
{
    public Image image = null;
    public int imgWidth = 0;
    public int imgHeight = 0;
}
