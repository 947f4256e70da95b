package com.fp;

/**
 * Receives the answer of a MessageBox: its type, the action (1 OK, 0 Cancel) and its text.
 */
public interface ProcessListener {
    void processCommand(int type, int action, String data);
}
