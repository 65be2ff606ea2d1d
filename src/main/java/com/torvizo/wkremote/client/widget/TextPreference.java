/*
 * Preference row that uses its own layout and can show a fixed text taken from the TextPreference
 * styleable in XML. The text is read once in the constructor and written into the layout's
 * prefrence_text view each time the row is bound.
 */
package com.torvizo.wkremote.client.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.torvizo.wkremote.client.R;

public class TextPreference extends Preference {

    private String text;

    public TextPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(R.layout.prefrence_text);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextPreference);
        // Index 0 is the first attribute of the TextPreference styleable; getString gives null
        // when it is absent, and recycle releases the TypedArray.
        text = a.getString(0);
        a.recycle();
    }

    public TextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.prefrence_text);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextPreference);
        text = a.getString(0);
        a.recycle();
    }

    public TextPreference(Context context) {
        // Without attributes, text stays null, so the layout's own text is shown.
        super(context);
        setLayoutResource(R.layout.prefrence_text);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView prefrenceText = (TextView)view.findViewById(R.id.prefrence_text);
        // Null or empty text leaves whatever the layout already displays.
        if (!TextUtils.isEmpty(text)) {
            prefrenceText.setText(text);
        }
    }

}
