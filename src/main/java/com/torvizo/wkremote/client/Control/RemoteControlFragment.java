/*
 * Runs the remote-control tab and switches between its input modes. The mode is a string resource
 * id picked from the action-bar popup. It decides whether the d-pad frame shows or a touch or
 * mouse pad child fragment replaces it. In single-hand mode the d-pad frame is placed by the Rect
 * frame: SingleHandLayout's callbacks move or resize it, cancel restores the copy taken on
 * entering edit mode, and done saves it to the preferences that onCreate reads back. Button clicks
 * and long-press repeats send key codes through ControlManager, and voice input sends the
 * recognized phrase to the TV over HTTP.
 */
package com.torvizo.wkremote.client.Control;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Vibrator;
import android.speech.RecognizerIntent;
import android.support.v4.app.BaseFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.torvizo.http.CachedHttpClient;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.PreferenceHelper;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.VoiceTips;
import com.torvizo.wkremote.client.activity.TvInputActivity;
import com.torvizo.wkremote.client.api.EmptyHandler;
import com.torvizo.wkremote.client.control.ControlManager;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.manager.UdpClient;
import com.torvizo.wkremote.client.widget.ActionPopup;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;

/**
 * The remote tab, page 0 of the main screen. The action-bar popup picks its mode from
 * MainActivity2.menuTitles: the d-pad, the touch pad and the mouse pad (child fragments), the
 * keyboard (TvInputActivity) and the single-hand d-pad, which the user moves and sizes in edit
 * mode.
 */
public final class RemoteControlFragment extends BaseFragment implements View.OnClickListener,
        MultiNavigationButton.NavigationListener, SingleHandLayout.SingleHandListener,
        ActionPopup.ActionPopupListener {

    /**
     * Request code that onActivityResult matches to pick out the speech recognizer's reply.
     */
    private static final int VOICE_REQUEST = 1;

    /**
     * Holds a string resource id, the same ids the popup menu uses; the tab starts on the plain
     * d-pad.
     */
    private int mode = R.string.dpad_control;
    private View dpadFrame;
    private SingleHandLayout singleHandLayout;
    private View homeView;
    /**
     * The single-hand d-pad's place in the tab, in pixels; empty until first set.
     */
    private final Rect frame = new Rect();
    /**
     * Copy of frame taken when edit mode starts; onCancelEdit restores it.
     */
    private final Rect editStart = new Rect();
    /**
     * Set by onDirectionPressed before drags arrive; "left" selects the left corner, and any other
     * value the right one.
     */
    private String dragDirection;

    /**
     * The home button tells whether home opens the Shafa launcher on this box (ControlManager's
     * kill-process list) or sends the plain home key.
     */
    public static void updateHomeButtonBackground(View view) {
        // killPending is read on each call, so the background only changes when this method runs
        // again.
        view.setBackgroundResource(ControlManager.getInstance().killPending
                ? R.drawable.btn_home_launcher : R.drawable.btn_home);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When nothing was saved, all four sides read 0, which leaves frame empty so that showMode
        // computes the first-use size.
        SharedPreferences preferences = getActivity().getSharedPreferences("preference", Context.MODE_PRIVATE);
        frame.set(preferences.getInt("single_hand_left", 0), preferences.getInt("single_hand_top", 0),
                preferences.getInt("single_hand_right", 0), preferences.getInt("single_hand_bottom", 0));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_remote_control, container, false);
        dpadFrame = root.findViewById(R.id.remote_dpad_frame);
        singleHandLayout = (SingleHandLayout) root.findViewById(R.id.single_hand_layout);
        singleHandLayout.setTouchListener(this);
        MultiNavigationButton navigator = (MultiNavigationButton) root.findViewById(R.id.remote_navigator);
        navigator.setOnClickListener(this);
        // Long presses repeat through onPressed and end with onReleased.
        navigator.setOnLongLongClickListener(this);
        homeView = root.findViewById(R.id.dpad_home);
        homeView.setOnClickListener(this);
        root.findViewById(R.id.dpad_back).setOnClickListener(this);
        root.findViewById(R.id.dpad_menu).setOnClickListener(this);
        root.findViewById(R.id.dpad_volume_down).setOnClickListener(this);
        root.findViewById(R.id.dpad_volume_up).setOnClickListener(this);
        root.findViewById(R.id.dpad_voice).setOnClickListener(this);
        // Uses root because getView() is not yet set while onCreateView runs.
        showMode(root);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, so a change to killPending made while the tab was away shows on
        // return.
        updateHomeButtonBackground(homeView);
        if (getUserVisibleHint()) {
            // Only the visible tab may take over the action-bar mode button.
            updateActionBar(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The views are dropped so the fragment keeps no reference to a destroyed view tree.
        dpadFrame = null;
        singleHandLayout = null;
        homeView = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs on every pager switch; leaving the tab hides the mode button.
        updateActionBar(isVisibleToUser);
    }

    /**
     * The mode button shows only on this tab, and its popup reports to this fragment. The hint can
     * come before the fragment is attached, so onResume repeats it.
     */
    private void updateActionBar(boolean visible) {
        if (getActivity() instanceof MainActivity2) {
            MainActivity2 activity = (MainActivity2) getActivity();
            activity.setModeSelectVisible(visible);
            if (visible) {
                activity.setActionPopupListener(this);
            }
        }
    }

    @Override
    public int getCurrentMode() {
        return mode;
    }

    /**
     * The keyboard opens its own screen and keeps the current mode; single hand starts in edit
     * mode.
     */
    @Override
    public void onModeSelected(int selected) {
        if (selected == R.string.keyboard_control) {
            DeviceInfo device = UdpClient.getCurrentDevice();
            Intent intent = new Intent(getActivity(), TvInputActivity.class);
            // Passes the device's version to the keyboard screen, or 0 when no device is selected.
            intent.putExtra("version", device != null ? device.version : 0);
            startActivity(intent);
            return;
        }
        // Assigned before showMode, which reads it.
        mode = selected;
        showMode(getView());
        if (mode == R.string.single_hand_control) {
            // Edit mode starts only after showMode has placed the frame.
            singleHandLayout.setEditMode(true);
        }
    }

    private void showMode(View root) {
        // The two pad modes hide the d-pad and use the child container instead.
        boolean pad = mode == R.string.dpad_touch || mode == R.string.touch_mouse;
        dpadFrame.setVisibility(pad ? View.GONE : View.VISIBLE);
        FragmentManager fm = getChildFragmentManager();
        Fragment child = fm.findFragmentById(R.id.remote_pad_container);
        // A pad fragment is replaced only when the child present is a different kind, so selecting
        // the same pad again keeps the current one.
        if (mode == R.string.dpad_touch && !(child instanceof TouchPadFragment)) {
            fm.beginTransaction().replace(R.id.remote_pad_container, new TouchPadFragment()).commit();
        } else if (mode == R.string.touch_mouse && !(child instanceof MousePadFragment)) {
            fm.beginTransaction().replace(R.id.remote_pad_container, new MousePadFragment()).commit();
        } else if (!pad && child != null) {
            // Leaving a pad mode removes the pad fragment so it cannot cover the d-pad.
            fm.beginTransaction().remove(child).commit();
        }
        if (mode == R.string.single_hand_control) {
            if (frame.isEmpty()) {
                // First use: three quarters of the tab, in its bottom right corner.
                int width = root.getWidth();
                int height = root.getHeight();
                // For a 1080 × 1600 tab this gives (270, 400, 1080, 1600).
                frame.set(width / 4, height / 4, width, height);
            }
            applyFrame();
        } else {
            // Every other mode turns edit mode off and lets the d-pad fill the tab again.
            singleHandLayout.setEditMode(false);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dpadFrame.getLayoutParams();
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            params.leftMargin = 0;
            params.topMargin = 0;
            dpadFrame.setLayoutParams(params);
        }
    }

    private void applyFrame() {
        // The minimum size applies only to what is shown; frame itself keeps its size, so a frame
        // 100 px wide with a 200 px minimum shows 200 px wide but stays 100 px in frame.
        int minSize = getResources().getDimensionPixelSize(R.dimen.single_hand_min_size);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dpadFrame.getLayoutParams();
        // LEFT | TOP gravity makes the margins count from the tab's top-left corner.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = Math.max(frame.width(), minSize);
        params.height = Math.max(frame.height(), minSize);
        params.leftMargin = frame.left;
        params.topMargin = frame.top;
        dpadFrame.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        // Without a selected device, clicks are ignored entirely, vibration included.
        if (UdpClient.getCurrentDevice() == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.remote_navigator:
                // A flag of 0 means no zone is pressed and nothing is sent; any other value
                // indexes NAVIGATION_KEYS.
                int flag = ((MultiNavigationButton) v).getPressedFlag();
                if (flag != 0) {
                    ControlManager.getInstance().sendKey(RemoteControlHelper.NAVIGATION_KEYS[flag]);
                }
                break;
            case R.id.dpad_home:
                ControlManager.getInstance().sendKey(KeyEvent.KEYCODE_HOME);
                // With the "intenttohome" preference set (off by default), home also switches the
                // app to its launcher tab after the key is sent.
                if (PreferenceHelper.getPreferenceBoolean(getActivity(), "intenttohome", false)
                        && getActivity() instanceof MainActivity2) {
                    ((MainActivity2) getActivity()).selectLauncherTab();
                }
                // Each button reports its own analytics event under its id name.
                MobclickAgent.onEvent(getActivity(), "dpad_home");
                break;
            case R.id.dpad_back:
                ControlManager.getInstance().sendKey(KeyEvent.KEYCODE_BACK);
                MobclickAgent.onEvent(getActivity(), "dpad_back");
                break;
            case R.id.dpad_menu:
                ControlManager.getInstance().sendKey(KeyEvent.KEYCODE_MENU);
                MobclickAgent.onEvent(getActivity(), "dpad_menu");
                break;
            case R.id.dpad_volume_down:
                ControlManager.getInstance().sendKey(KeyEvent.KEYCODE_VOLUME_DOWN);
                MobclickAgent.onEvent(getActivity(), "dpad_volume_down");
                break;
            case R.id.dpad_volume_up:
                ControlManager.getInstance().sendKey(KeyEvent.KEYCODE_VOLUME_UP);
                MobclickAgent.onEvent(getActivity(), "dpad_volume_up");
                break;
            case R.id.dpad_voice:
                // Voice opens the recognizer and then falls through to the vibration below, like
                // the other buttons.
                showVoiceDialog();
                break;
            default:
                break;
        }
        // The "shakeback" preference defaults to on; any exception from vibrate is printed, and
        // the key has already been sent.
        if (PreferenceHelper.getPreferenceBoolean(getActivity(), "shakeback", true)) {
            Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            try {
                vibrator.vibrate(50);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPressed(int flag) {
        // Receives the 100 ms long-press repeats and sends the same key as a single click would.
        ControlManager.getInstance().sendKey(RemoteControlHelper.NAVIGATION_KEYS[flag]);
    }

    @Override
    public void onReleased(int flag) {
    }

    /**
     * Asks the phone's speech recognizer for a phrase, prompted with a random voice tip; the phrase
     * is typed into the TV as the keyboard screen does.
     */
    public void showVoiceDialog() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // nextInt(3) picks one of tip indexes 0, 1 or 2.
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, VoiceTips.buildVoiceTip(getActivity(), new Random().nextInt(3)));
        try {
            startActivityForResult(intent, VOICE_REQUEST);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), R.string.voice_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DeviceInfo device = UdpClient.getCurrentDevice();
        // Another request, a cancelled recognition, or a device without an address drops the
        // result.
        if (requestCode != VOICE_REQUEST || resultCode != Activity.RESULT_OK || data == null
                || device == null || device.address == null) {
            return;
        }
        ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        if (results != null && !results.isEmpty()) {
            // Only the recognizer's first match is sent.
            String message = results.get(0);
            try {
                // Encoding keeps spaces and non-ASCII text valid in the query; for example "hello
                // tv" becomes "hello+tv". If encoding fails, the raw text is sent.
                message = URLEncoder.encode(message, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String url = String.format("http://%s:11604?action=input&message=%s", device.address.getHostAddress(), message);
            // EmptyHandler gets the reply, so nothing reacts to what the TV answers.
            CachedHttpClient.getInstance().get(url, null, EmptyHandler.EMPTY);
        }
    }

    @Override
    public void onCancelEdit() {
        // Cancel puts the frame back without saving it.
        frame.set(editStart);
        applyFrame();
        singleHandLayout.setEditMode(false);
    }

    @Override
    public void onDirectionPressed(String direction) {
        dragDirection = direction;
    }

    /**
     * The two drag keys sit on the frame's top corners, and their deltas grow the frame: the
     * "left" key moves the top left corner, the other the top right one.
     */
    @Override
    public void onDrag(float dx, float dy) {
        // Traced with dx 12, dy -8 and the left key: top grows by 8, left shrinks by 12, and right
        // and bottom are unchanged.
        frame.top -= Math.round(dy);
        if ("left".equals(dragDirection)) {
            frame.left -= Math.round(dx);
        } else {
            frame.right += Math.round(dx);
        }
        applyFrame();
    }

    @Override
    public void onEditDone() {
        // The frame is saved only when editing is done; apply() writes it in the background.
        getActivity().getSharedPreferences("preference", Context.MODE_PRIVATE).edit()
                .putInt("single_hand_left", frame.left).putInt("single_hand_top", frame.top)
                .putInt("single_hand_right", frame.right).putInt("single_hand_bottom", frame.bottom)
                .apply();
    }

    @Override
    public void onEditModeEntered() {
        // Taken on entering edit mode, so a cancel goes back to the frame as it was then.
        editStart.set(frame);
    }

    @Override
    public void onMove(float dx, float dy) {
        // A move shifts the whole frame and keeps its size; each delta is rounded separately.
        frame.offset(Math.round(dx), Math.round(dy));
        applyFrame();
    }
}
