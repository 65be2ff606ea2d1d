package com.torvizo.wkremote.client.Control;

/**
 * Key repeat of a long press: reports the pressed zone to the button's listener every 100 ms while
 * the button stays pressed on a zone, then reports the last zone once as released.
 */
final class NavigationLongPressTask implements Runnable {

    final MultiNavigationButton button;

    NavigationLongPressTask(MultiNavigationButton multiNavigationButton) {
        this.button = multiNavigationButton;
    }

    @Override
    public final void run() {
        // A pressed flag of 0 means no zone, so repeating stops just as it does on release.
        if (button.isPressed() && button.pressedFlag != 0) {
            // The zone is remembered so the release can report it after pressedFlag is cleared.
            button.lastFlag = button.pressedFlag;
            button.listener.onPressed(button.pressedFlag);
            button.postDelayed(this, 100);
        } else if (button.lastFlag != 0) {
            button.listener.onReleased(button.lastFlag);
            // Reset so the release is reported only once.
            button.lastFlag = 0;
        }
    }
}
