/*
 * Reads remote config values through MobclickAgent with local fallbacks, reports analytics events
 * for click counts and screenshot intervals, matches device models against a fixed list, and
 * drives a rating prompt. The event helpers share getEventKeys, which turns an integer type into
 * one of the four key arrays. The rating prompt keeps its score and flags in the "preference"
 * SharedPreferences file and hands that file's editor to ScoreDialogCallback, so the dialog's
 * answer ends the counting.
 */
package com.torvizo.wkremote.client.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.manager.UdpClient;
import com.torvizo.wkremote.client.widget.ScoreConfirmDialog;

public final class PreferenceUtil {
	/**
	 * Keys for the click counts 1, 3, 5, 10, 20 and 40, in that order; logSpeedballClick picks one
	 * by index, as it does for dapdRightClickKeys.
	 */
	final static String[] speedballClickKeys = new String[] {
		"SPEEDBALL_CLICK_CLICKTIME_ONE",
		"SPEEDBALL_CLICK_CLICKTIME_THREE",
		"SPEEDBALL_CLICK_CLICKTIME_FIVE",
		"SPEEDBALL_CLICK_CLICKTIME_TEN",
		"SPEEDBALL_CLICK_CLICKTIME_TWENTY",
		"SPEEDBALL_CLICK_CLICKTIME_FORTY"
	};
	final static String[] dapdRightClickKeys = new String[] {
		"DAPD_RIGHT_CLICKTIME_ONE",
		"DAPD_RIGHT_CLICKTIME_THREE",
		"DAPD_RIGHT_CLICKTIME_FIVE",
		"DAPD_RIGHT_CLICKTIME_TEN",
		"DAPD_RIGHT_CLICKTIME_TWENTY",
		"DAPD_RIGHT_CLICKTIME_FORTY"
	};
	/**
	 * Keys for the interval buckets (0,2], (2,3], (3,4], (4,5] and above 5 seconds, read by
	 * logScreenshotInterval by index.
	 */
	final static String[] screenshotIntervalKeys = new String[] {
		"SCREENSHOT_INTERVAL_0_2",
		"SCREENSHOT_INTERVAL_2_3",
		"SCREENSHOT_INTERVAL_3_4",
		"SCREENSHOT_INTERVAL_4_5",
		"SCREENSHOT_INTERVAL_5_plus"
	};
	final static String[] screenshotIntervalMiKeys = new String[] {
		"SCREENSHOT_INTERVAL_MI_0_2",
		"SCREENSHOT_INTERVAL_MI_2_3",
		"SCREENSHOT_INTERVAL_MI_3_4",
		"SCREENSHOT_INTERVAL_MI_4_5",
		"SCREENSHOT_INTERVAL_MI_5_plus"
	};
	public static final String knownModules[] = {
		"mibox_miniforrestgump",
		"a4stvmx",
		"MagicBox1s_ProMagicBox1s_Pro",
		"MagicBoxMagicBox",
		"aftbbueller"
	};
	
	public static String getConfigString(Context context, String name, String defValue) {
		String val = MobclickAgent.getConfigParams(context, name);
		return TextUtils.isEmpty(val) ? defValue : val;
	}
	
	/**
	 * A missing, empty or non-numeric config value gives defValue.
	 */
	public static int getConfigInt(Context context, String name, int defValue) {
		String val = MobclickAgent.getConfigParams(context, name);
		int result = defValue;
		if(!TextUtils.isEmpty(val)) { 
			try {
				result = Integer.valueOf(val);
			} catch (NumberFormatException e) {
				
			}
		}
		return result;
	}
	
	public static String getQihuCleanDesc(Context context, DeviceInfo deviceInfo) {
		String qihuCleanDialogDesc = getConfigString(context, "QIHU_CLEAN_TOOL_DIALOG_DESC", context.getString(R.string.qihu_clean_message));
		
		// The config text, or the resource text when the config value is empty, is used as a
		// format template with one argument: the device name, or the default device name string
		// when the device or its name is null.
		if(deviceInfo != null && deviceInfo.name != null)
			qihuCleanDialogDesc = String.format(qihuCleanDialogDesc, deviceInfo.name);
		else
			qihuCleanDialogDesc = String.format(qihuCleanDialogDesc, context.getString(R.string.txt_default_devicename));

		return qihuCleanDialogDesc;
	}
	
	public static boolean isKnownModule(DeviceInfo deviceInfo) {
		if(deviceInfo == null || deviceInfo.serverInfo == null || deviceInfo.serverInfo.model == null)
			return false;
		
		for (String module : knownModules) {
			// Matches when the lowercased known entry contains the lowercased model, so a model
			// equal to an entry or to any part of one matches; an empty model matches the first
			// entry.
			if(module.toLowerCase().contains(deviceInfo.serverInfo.model.toLowerCase()))
				return true;
		}
		
		return false;
	}
	
	private static String[] getEventKeys(int type) {
		// Types 0, 1, 2 and 3 map to the four key arrays; any other type gives null, and the
		// logging methods then do nothing.
		if (type == 1)
			return dapdRightClickKeys;
		else if (type == 0)
			return speedballClickKeys;
		else if (type == 2)
			return screenshotIntervalKeys;
		else if (type == 3)
			return screenshotIntervalMiKeys;
		return null;
	}
	
	public static void logSpeedballClick(Context context, int clickTime, int type) {
		String[] keys = getEventKeys(type);
		if (keys == null) return;
		
		// Only these exact counts are logged, so a count such as 2 or 7 sends no event.
		if (clickTime == 1) {
			MobclickAgent.onEvent(context, keys[0]);
		} else if (clickTime == 3) {
			MobclickAgent.onEvent(context, keys[1]);
	    } else if (clickTime == 5) {
	    	MobclickAgent.onEvent(context, keys[2]);
	    } else if (clickTime == 10) {
	    	MobclickAgent.onEvent(context, keys[3]);
	    } else if (clickTime == 20) {
	    	MobclickAgent.onEvent(context, keys[4]);
	    } else if (clickTime == 40) {
	    	MobclickAgent.onEvent(context, keys[5]);
	    } 
	}
		
	public static void logScreenshotInterval(Context context, int type, long interval) {
		String[] keys = getEventKeys(type);
		if (keys == null) return;
		
		// Milliseconds become seconds and fall into right-closed buckets: 2500 ms is 2.5 s and
		// logs keys[1], while zero or a negative interval logs nothing.
		double seconds = interval / 1000.0;
		if (seconds > 0 && seconds <= 2) {
			MobclickAgent.onEvent(context, keys[0]);
		} else if (seconds > 2 && seconds <= 3) {
			MobclickAgent.onEvent(context, keys[1]);
		} else if (seconds > 3 && seconds <= 4) {
			MobclickAgent.onEvent(context, keys[2]);
		} else if (seconds > 4 && seconds <= 5) {
			MobclickAgent.onEvent(context, keys[3]);
		} else if (seconds > 5) {
			MobclickAgent.onEvent(context, keys[4]);
		}
	}

	public static void showScoreDialog(Context context, FragmentManager fragmentManager, int totalClickTime) {
		int newScoreLogicDivideValue = getConfigInt(context, "SCORE_LOGIC_DIVIDE_VALUE", 10);
		SharedPreferences preferencesDatabase = context.getSharedPreferences("preference", Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = preferencesDatabase.edit();
		int scoreValue = preferencesDatabase.getInt("scorevaluekey", 0);
		boolean isAnyBodyScoredBefore = preferencesDatabase.getBoolean("isanybodyscoredbefore", false);
		// Once any dialog answer has set isanybodyscoredbefore, this method never changes the
		// score or shows the dialog again.
		if (!isAnyBodyScoredBefore) {
			if (scoreValue < 950) {
				// The score grows by whole divisions of the click count, with a divisor of 10 by
				// default, so 95 clicks add 9. The call that lifts the score past 950 only saves
				// it; the dialog shows on the next call and on every later call until an answer is
				// given.
				scoreValue += totalClickTime / newScoreLogicDivideValue;
				mEditor.putInt("scorevaluekey", scoreValue).apply();
			}
			else if(scoreValue >= 950){
				String score_desciption = getConfigString(context, "NEW_SCORE_POPUP_MESSAGE", context.getString(R.string.txt_new_score_message));
				ScoreConfirmDialog dialog = ScoreConfirmDialog.newInstance(
												context.getString(R.string.txt_score_dialog_notice),
												score_desciption, 
												context.getString(R.string.txt_remindme_later),
												context.getString(R.string.dialog_btn_system_exit), 
												context.getString(R.string.txt_score_support));
				dialog.listener = new ScoreDialogCallback(mEditor, context);
				// Not cancelable, so back or an outside touch cannot dismiss it.
				dialog.setCancelable(false);
				dialog.show(fragmentManager, "first_dialog");
				MobclickAgent.onEvent(context, "NEW_SCORE_LOGIC_SHOW_DIALOG");
			}
		}
	}
}
