package com.torvizo.wkremote.client.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HorizontalListViewTest {

    /** After scrolling to the sixth of ten 100 px items, a tap at the left edge clicks the sixth. */
    @Test
    public void tapAfterSelectionClicksThatItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> episodes = new ArrayList<String>();
        for (int i = 1; i <= 10; i++) {
            episodes.add(String.valueOf(i));
        }
        HorizontalListView list = new HorizontalListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, 0, episodes) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView cell = new TextView(parent.getContext());
                cell.setLayoutParams(new ViewGroup.LayoutParams(100, 50));
                cell.setText(getItem(position));
                return cell;
            }
        });
        final int[] clicked = {-1};
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clicked[0] = position;
            }
        });
        activity.setContentView(list, new ViewGroup.LayoutParams(250, 50));
        shadowOf(Looper.getMainLooper()).idle();
        list.setSelection(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("6", ((TextView) list.getChildAt(0)).getText().toString());

        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(5, clicked[0]);
    }
}
