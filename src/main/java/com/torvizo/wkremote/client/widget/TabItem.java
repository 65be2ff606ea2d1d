package com.torvizo.wkremote.client.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.RadioButton;

/**
 * One tab of TabGroup: a radio button without its round mark, the icon above the text.
 */
public final class TabItem extends RadioButton {

    public TabItem(Context context) {
        super(context);
        // A transparent button drawable hides the round mark while the radio checking still works.
        setButtonDrawable(android.R.color.transparent);
        setGravity(Gravity.CENTER);
    }
}
