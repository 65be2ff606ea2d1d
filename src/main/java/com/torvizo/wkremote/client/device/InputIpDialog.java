/*
 * Dialog fragment for typing a device's IPv4 address into four octet fields. Each field clears on
 * touch and refuses text that would exceed 255, and the first three move focus on after three
 * characters. FindClickListener validates the address, sends a UDP request and stores pendingIp.
 * While resumed, the fragment listens on the event bus; when the device at that address answers,
 * it becomes the current device, the host activity is told if it implements InputIpListener, and
 * the dialog closes.
 */
package com.torvizo.wkremote.client.device;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.event.EventBus;

import java.util.regex.Pattern;

public final class InputIpDialog extends DialogFragment {

    EditText ipField0;
    EditText ipField1;
    EditText ipField2;
    EditText ipField3;
    TextView tipView;
    Button findButton;
    ProgressBar progressBar;
    /**
     * The first three octets accept 0 to 255, and one- or two-digit values may have a leading
     * zero, such as "05". The last octet cannot be 0 or start with 0.
     */
    static final Pattern IP_PATTERN = Pattern.compile("^((([0-9]\\d?)|(1\\d{2})|(2[0-4]\\d)|(25[0-5]))\\.){3}(([1-9]\\d?)|(1\\d{2})|(2[0-4]\\d)|(25[0-5]))$");

    /**
     * Address text awaiting a reply; null until the find button accepts an address.
     */
    String pendingIp;

    public interface InputIpListener {
        void onDeviceSelected();
    }

    /**
     * Runs the delayed progress reset; it is bound to the thread that creates the fragment.
     */
    Handler handler = new Handler();
    public boolean dismissed;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState){
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        // No title bar and a transparent window background, so only the inflated layout is
        // visible.
        dialog.requestWindowFeature(STYLE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        super.onCreateView(inflater, container, saveInstanceState);
        View view = inflater.inflate(R.layout.dialog_input_ip, container, false);
        ipField0 = (EditText) view.findViewById(R.id.et_ip0);
        ipField1 = (EditText) view.findViewById(R.id.et_ip1);
        ipField2 = (EditText) view.findViewById(R.id.et_ip2);
        ipField3 = (EditText) view.findViewById(R.id.et_ip3);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_finding);
        tipView = (TextView) view.findViewById(R.id.device_input_ip_toast);
        findButton = (Button) view.findViewById(R.id.btn_device_find);
        Button cancel = (Button) view.findViewById(R.id.btn_device_cancel);

        ipField0.setOnTouchListener(clearOnTouchListener);
        ipField1.setOnTouchListener(clearOnTouchListener);
        ipField2.setOnTouchListener(clearOnTouchListener);
        ipField3.setOnTouchListener(clearOnTouchListener);

        // All four fields share one filter instance, since it keeps no state.
        InputFilter[] filters = {new IpFieldFilter()};
        ipField0.setFilters(filters);
        ipField1.setFilters(filters);
        ipField2.setFilters(filters);
        ipField3.setFilters(filters);

        // Only fields 0 to 2 get a watcher, because the last field has nowhere to advance.
        ipField0.addTextChangedListener(new IpFieldWatcher(ipField1));
        ipField1.addTextChangedListener(new IpFieldWatcher(ipField2));
        ipField2.addTextChangedListener(new IpFieldWatcher(ipField3));

        findButton.setOnClickListener(clickListener);
        cancel.setOnClickListener(clickListener);
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Subscribed only between onResume and onPause, so replies that arrive while paused are
        // missed.
        EventBus.getInstance().register(this);
        if (!TextUtils.isEmpty(ipField3.getText().toString())) {
            ipField3.requestFocus();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        EventBus.getInstance().unregister(this);
    }

    @com.squareup.otto.Subscribe
    public final void onUdpDeviceArrived(DeviceInfo device) {
        // Matching is by exact string equality with the typed address text.
        if (device.address.getHostAddress().equals(pendingIp)) {
            DeviceManager.getInstance().setCurrentDevice(device);
            FragmentActivity activity = getActivity();
            if (activity instanceof InputIpListener) {
                ((InputIpListener) activity).onDeviceSelected();
            }
            // The device is selected before the dialog closes, so the activity callback already
            // sees it.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public final void dismissAllowingStateLoss() {
        dismissed = false;
        // Drops the pending HideProgressRunnable so it does not touch the views after dismissal.
        handler.removeCallbacksAndMessages(null);
        super.dismissAllowingStateLoss();
    }

    /**
     * 限制每段输入不超过255
     */
    private final class IpFieldFilter implements InputFilter {

        private IpFieldFilter(){
        }

        @Override
        public final CharSequence filter(CharSequence source, int start,
                                   int end, Spanned dest, int dstart, int dend) {
            if (dest.toString() != null) {
                String str = "";
                try {
                    // Treats the current text followed by the new characters as one number: "25"
                    // plus "6" gives 256 and is rejected, while "25" plus "5" is kept. Non-digits
                    // fail to parse and are dropped by returning an empty string; returning null
                    // accepts the edit.
                    int s = Integer.parseInt(dest.toString() + source);
                    if (s > 255) {
                        return str;
                    }
                } catch (Exception e) {
                    return str;
                }
            }
            return null;
        }
    }

    /**
     * 自动跳转下一个输入框的watcher
     */
    private final class IpFieldWatcher implements TextWatcher {

        private EditText nextField;

        public IpFieldWatcher(EditText next) {
            nextField = next;
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            // At three or more characters focus moves on and the next field is emptied, so typing
            // continues into a fresh octet.
            if(s.length() >= 3 && nextField != null){
                nextField.requestFocus();
                nextField.setText("");
            }
        }

        @Override
        public final void afterTextChanged(Editable s) {
        }
    }

    /**
     * 点击输入框时清空内容
     */
    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener clearOnTouchListener = new ClearOnTouchListener(this);

    /**
     * 寻找与取消按钮
     */
    private View.OnClickListener clickListener = new FindClickListener(this);
}
