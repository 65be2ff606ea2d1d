/*
 * Answers the rating dialog by writing flags through the editor of the preferences file that
 * showScoreDialog reads. Each of the three answers sets isanybodyscoredbefore to true, which stops
 * further score counting and prompting there, and reports its own analytics event.
 */
package com.torvizo.wkremote.client.Util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.umeng.analytics.MobclickAgent;
import com.torvizo.wkremote.client.widget.ScoreConfirmDialog;

final class ScoreDialogCallback implements ScoreConfirmDialog.ScoreListener {
	final SharedPreferences.Editor editor;
	final Context context;
	
	ScoreDialogCallback(SharedPreferences.Editor editor, Context context) {
		this.editor = editor;
		this.context = context;
	};
	
	@Override
	public void onRemindNextTime() {
		editor.putInt("scorevaluekey", 0).apply();
		editor.putBoolean("remindmenexttime", true).apply();
		editor.putBoolean("isanybodyscoredbefore", true).apply();
		MobclickAgent.onEvent(context, "NEW_SCORE_LOGIC_REMIND_ME_NEXT_TIME");
	}
	
	@Override
	public void onNoMoreRemind() {
		long currentTime = System.currentTimeMillis();
		// Stores the time of the refusal in milliseconds since the epoch.
		editor.putLong("nomoreremindmetoscore", currentTime);
		editor.putBoolean("remindmenexttime", false);
		editor.putBoolean("isanybodyscoredbefore", true);
		editor.apply();
		MobclickAgent.onEvent(context, "NEW_SCORE_LOGIC_NO_MORE_SCORE");
	}
	
	@Override
	public void onFiveStart() {
		Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		// NEW_TASK is needed because the stored context may not be an Activity. If no app handles
		// the market link, the exception is swallowed and the flags are still saved.
		goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(goToMarket);
		} 
		catch (Exception e) {}
		editor.putBoolean("remindmenexttime", false);
		editor.putBoolean("isanybodyscoredbefore", true);
		editor.apply();
		MobclickAgent.onEvent(context, "NEW_SCORE_LOGIC_SCORE_IN_MARKET");
	}
}
