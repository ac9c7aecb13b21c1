/*
 * Stand-in for the Nokia sound player, a device the host does not have: it plays nothing but
 * keeps its state, 0 while playing and 1 once stopped.
 */
package com.nokia.mid.sound;

public class Sound {

    private int state = 1;

    public Sound(byte[] data, int type) {
    }

    public void play(int loops) {
        // State stays 0 until stop(), while the device's sound returns to 1 once it ends.
        state = 0;
    }

    public void stop() {
        state = 1;
    }

    public int getState() {
        return state;
    }
}
