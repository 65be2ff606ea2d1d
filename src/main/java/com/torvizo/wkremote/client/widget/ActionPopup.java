package com.torvizo.wkremote.client.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.torvizo.wkremote.client.R;

/**
 * Drop-down list under an action-bar button. A row click closes it and hands the row's id to the
 * listener; the adapter marks the row of the listener's current mode.
 */
public final class ActionPopup implements AdapterView.OnItemClickListener {

    public ActionPopupListener listener;
    private final BaseAdapter adapter;
    private final View anchor;
    final PopupWindow popup;

    public ActionPopup(Activity activity, BaseAdapter adapter, View anchor) {
        this.adapter = adapter;
        this.anchor = anchor;
        // Inflated without a parent; the popup window supplies the layout.
        ListView list = (ListView) LayoutInflater.from(activity).inflate(R.layout.action_popup, null);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        // Focusable (last argument true), so the popup takes focus and Back closes it.
        popup = new PopupWindow(list, activity.getResources().getDimensionPixelSize(R.dimen.action_popup_width),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside the list close the popup.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
    }

    public void show() {
        // Refreshes the rows so the mark follows getCurrentMode at the moment the popup opens.
        adapter.notifyDataSetChanged();
        popup.showAsDropDown(anchor);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        popup.dismiss();
        if (listener != null) {
            // The adapter's item id is passed on, not the row position, cast to int.
            listener.onModeSelected((int) id);
        }
    }

    public interface ActionPopupListener {
        public int getCurrentMode();

        public void onModeSelected(int mode);
    }
}
