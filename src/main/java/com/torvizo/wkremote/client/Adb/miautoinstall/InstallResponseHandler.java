/*
 * Handles the box's JSON reply to the server.apk upload for MiAutoInstallActivity. A success reply
 * closes the install dialog and finishes with RESULT_FIRST_USER. A reply with a failure code shows
 * the matching string resource and ends the install through finishInstall. A malformed reply and
 * the string and JSON failure callbacks also end it through finishInstall. Finishing happens only
 * while the activity is not paused.
 */
package com.torvizo.wkremote.client.Adb.miautoinstall;

import android.app.Activity;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.torvizo.wkremote.client.R;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

final class InstallResponseHandler extends JsonHttpResponseHandler {
    final MiAutoInstallActivity activity;

    InstallResponseHandler(MiAutoInstallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        // The reply goes to the library's base handling before it is acted on.
        super.onSuccess(statusCode, headers, response);
        try {
            int failId = response.getInt("fail_id");
            boolean uploadSuccess = response.getBoolean("upload_success");
            // fail_id 2 counts as success; e.g. {"fail_id":2,"upload_success":false} finishes with
            // RESULT_FIRST_USER. Both keys must be present: a missing one throws into the catch
            // and ends the install.
            if (uploadSuccess || failId == 2) {
                // While paused, a success reply is dropped and the activity stays as it is.
                if (!activity.paused) {
                    if (activity.installDialog != null) {
                        activity.installDialog.dismissAllowingStateLoss();
                    }
                    activity.setResult(Activity.RESULT_FIRST_USER);
                    activity.finish();
                }
            } else {
                String message;
                switch (failId) {
                    case 0:
                        message = activity.getString(R.string.err_wrong_apk);
                        break;
                    case 1:
                        message = activity.getString(R.string.err_disk_space_not_enough);
                        break;
                    case 3:
                        message = activity.getString(R.string.err_security_risk);
                        break;
                    default:
                        message = activity.getString(R.string.err_failed_upload_file);
                }
                // Every failure code ends the install after the toast; codes other than 0, 1 and 3
                // get the generic upload-failure text.
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                activity.finishInstall();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            activity.finishInstall();
        }
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
        super.onFailure(statusCode, headers, response, e);
        activity.finishInstall();
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, e, errorResponse);
        activity.finishInstall();
    }
}
