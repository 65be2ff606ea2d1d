/*
 * When run, passes its key code to the sendKey method of TclControlImpl's client field.
 */
package com.torvizo.wkremote.client.control;

final class KeyEventTask implements Runnable {

    final int keyCode;
    final TclControlImpl owner;

    KeyEventTask(TclControlImpl tcl, int keyCode) {
        this.owner = tcl;
        this.keyCode = keyCode;
    }

    @Override
    public final void run() {
        this.owner.client.sendKey(this.keyCode);
    }
}
