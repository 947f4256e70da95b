package com.hellomoto.fullscreen;

import javax.microedition.lcdui.Canvas;

/**
 * A full-screen Canvas whose key releases reach KEYRELEASED.
 */
public abstract class FullCn extends Canvas {

    protected FullCn() {
        setFullScreenMode(true);
    }

    protected void keyReleased(int keyCode) {
        KEYRELEASED(keyCode);
    }

    protected abstract void KEYRELEASED(int keyCode);
}
