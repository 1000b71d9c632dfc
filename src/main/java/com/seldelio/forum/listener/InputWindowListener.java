package com.seldelio.forum.listener;

/**
 * Told when the soft keyboard is shown or hidden.
 */
public interface InputWindowListener {

    void show();

    void hidden();
}
