/*
 * Stand-in for the handset's MMAPI VideoControl, which no served MicroEmulator jar holds: only the
 * member the code calls. Kept out of the suite jar.
 */
package javax.microedition.media.control;

public interface VideoControl extends javax.microedition.media.Control {
    Object initDisplayMode(int mode, Object arg);
}
