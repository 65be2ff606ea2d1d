/*
 * Handles the dialog's cancel and find buttons. Find joins the four octet fields into a dotted
 * string, checks it against IP_PATTERN, sends a UDP request to that address and records it as
 * pendingIp, so that InputIpDialog.onUdpDeviceArrived can pick the device that answers. A delayed
 * HideProgressRunnable restores the button after 5000 ms.
 */
package com.torvizo.wkremote.client.device;

import android.text.TextUtils;
import android.view.View;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.manager.UdpClient;

import java.net.InetAddress;
import java.net.UnknownHostException;

final class FindClickListener implements View.OnClickListener {
    final InputIpDialog dialog;

    FindClickListener(InputIpDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch(view.getId()) {
            case R.id.btn_device_cancel:
                dialog.dismissAllowingStateLoss();
                break;
            case R.id.btn_device_find: {
                boolean error = true;
                // All four fields must exist and hold text; otherwise the error tip is shown.
                if (dialog.ipField0 != null && !TextUtils.isEmpty(dialog.ipField0.getText().toString())
                    && dialog.ipField1 != null && !TextUtils.isEmpty(dialog.ipField1.getText().toString())
                    && dialog.ipField2 != null && !TextUtils.isEmpty(dialog.ipField2.getText().toString())
                    && dialog.ipField3 != null && !TextUtils.isEmpty(dialog.ipField3.getText().toString())) {
                    String ip = dialog.ipField0.getText() + "." + dialog.ipField1.getText() + "." + dialog.ipField2.getText() + "." + dialog.ipField3.getText();
                    // If parsing fails, the failing octet and any after it keep 0xFF.
                    byte[] ipBytes = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
                    try {
                        // byteValue wraps values above 127, so 192 becomes -64. getByAddress takes
                        // the raw bits and still reads it as 192.
                        ipBytes[0] = Integer.valueOf(dialog.ipField0.getText().toString()).byteValue();
                        ipBytes[1] = Integer.valueOf(dialog.ipField1.getText().toString()).byteValue();
                        ipBytes[2] = Integer.valueOf(dialog.ipField2.getText().toString()).byteValue();
                        ipBytes[3] = Integer.valueOf(dialog.ipField3.getText().toString()).byteValue();
                    } catch (Exception e) {
                        // ig
                    }
                    if (InputIpDialog.IP_PATTERN.matcher(ip).matches()) {
                        error = false;
                        UdpClient client = UdpClient.getInstance();
                        try {
                            client.connect(InetAddress.getByAddress(ipBytes), dialog.getActivity());
                        } catch (UnknownHostException e) {
                            e.printStackTrace();
                        }
                        // The typed text is kept for a later comparison with the responder's host
                        // address string.
                        dialog.pendingIp = ip;
                        dialog.progressBar.setVisibility(View.VISIBLE);
                        dialog.findButton.setVisibility(View.INVISIBLE);
                        // The timer hides the spinner if no reply arrives;
                        // dismissAllowingStateLoss removes this callback.
                        dialog.handler.postDelayed(new HideProgressRunnable(dialog), 5000);
                    }
                }
                if (error) {
                    dialog.tipView.setText(dialog.getString(R.string.device_input_ip_err_toast));
                }
                break;
            }
        }
    }
}
