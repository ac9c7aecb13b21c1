/*
 * Replacement of the Nokia UI API's FullCanvas for the MIDP host: a Canvas in full-screen mode
 * with the key codes that the game compares with.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    public static final int KEY_UP_ARROW = -1;
    public static final int KEY_DOWN_ARROW = -2;
    public static final int KEY_LEFT_ARROW = -3;
    public static final int KEY_RIGHT_ARROW = -4;
    public static final int KEY_SOFTKEY1 = -6;
    public static final int KEY_SOFTKEY2 = -7;

    /**
     * Commands can still be added here, while Nokia's FullCanvas throws IllegalStateException for
     * them.
     */
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
