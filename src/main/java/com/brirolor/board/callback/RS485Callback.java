/*
 * Listener that receives each RS485 message as a raw byte array.
 */
package com.brirolor.board.callback;

public interface RS485Callback {

    void onMessage(byte[] msg);
}
