package com.module.basis.ui.message;

/**
 * An action run when a message button is pressed.
 */
public interface MyRunnable {
    /**
     * Takes no arguments and returns nothing, so anything the action needs must be captured when
     * it is created.
     */
    void run();
}
