/*
 * Handles the JSON reply to an APK upload started from MiInstallerActivity.InstallUrlDialog. A
 * success reply closes the dialog and moves the installer activity on to MiHelpActivity. A reply
 * naming a failure closes the dialog and shows a toast chosen by fail_id. A request failure keeps
 * the dialog open and flags its text field for new input. The handler reaches the dialog and its
 * installer only through the fragment field, so it reads their state when the reply arrives.
 */
package com.torvizo.wkremote.client.Adb;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MiInstallResponseHandler extends JsonHttpResponseHandler {
    final MiInstallerActivity.InstallUrlDialog fragment;

    MiInstallResponseHandler(MiInstallerActivity.InstallUrlDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        // Dismissed first, so every reply that reaches onSuccess closes the dialog, including one
        // whose keys are missing. Allowing state loss keeps the dismiss from throwing when the
        // reply arrives after the host saved its state.
        fragment.dismissAllowingStateLoss();
        try {
            int failId = response.getInt("fail_id");
            boolean uploadSuccess = response.getBoolean("upload_success");
            // fail_id 2 counts as success, just as upload_success does; e.g.
            // {"fail_id":2,"upload_success":false} opens the help page. Both keys must be present,
            // or getInt/getBoolean throw into the catch below.
            if (uploadSuccess || failId == 2) {
                // Skipped while the installer is gone or paused, so no activity is started from
                // the background.
                if (fragment.installer != null && !fragment.installer.paused) {
                    fragment.installer.startActivity(new Intent(fragment.installer,
                            MiHelpActivity.class));
                    fragment.installer.finish();
                }
            } else {
                String message;
                switch (failId) {
                    case 0:
                        message = "安装包格式错误,请上传正确的APK文件!";
                        break;
                    case 1:
                        message = "剩余磁盘空间不足，无法安装！";
                        break;
                    case 3:
                        message = "该应用存在安全风险，请使用其他方式安装！";
                        break;
                    default:
                        message = "上传文件失败！";
                }
                // The fragment may already be detached after the dismiss above; without this check
                // makeText would get a null context.
                if (fragment.getActivity() != null) {
                    Toast.makeText(fragment.getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
        showInputError();
    }

    /**
     * Shared by all three failure overloads: it brings the text field back, hides the spinner and
     * sets a red hint (opaque ARGB 0xFFFF0000) asking for the number again.
     */
    private void showInputError() {
        fragment.editText.setVisibility(View.VISIBLE);
        fragment.progressBar.setVisibility(View.INVISIBLE);
        fragment.editText.setHintTextColor(0xFFFF0000);
        fragment.editText.setHint("输入数字有误，请重新输入");
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray response) {
        showInputError();
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
        showInputError();
    }
}
