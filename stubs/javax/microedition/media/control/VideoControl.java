/*
 * Stand-in for the handset's MMAPI VideoControl, which no served MicroEmulator jar holds: only the
 * members the code uses. Kept out of the suite jar.
 */
package javax.microedition.media.control;

public interface VideoControl extends javax.microedition.media.Control {
    int USE_GUI_PRIMITIVE = 0;

    Object initDisplayMode(int mode, Object arg);
}
