/*
 * Timer task that makes the given PlayerScreen repaint on every run.
 */
package minovex;

public final class RepaintTask extends java.util.TimerTask
{
    private PlayerScreen canvas;
    
    RepaintTask(PlayerScreen canvas)
    {
        this.canvas = canvas;
    }
    
    public void run()
    {
        canvas.repaint();
    }
}
