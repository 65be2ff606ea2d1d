package com.torvizo.wkremote.client.ir;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.os.Build;

import com.torvizo.wkremote.client.R;

import java.util.HashMap;

/**
 * Infrared codes for the IR pad. Each device type has one NEC address and each key one command
 * byte; the frames are plain NEC codes made for this app, not taken from any maker's remote.
 */
public final class IrRemoteCodes {

	/**
	 * Key of the carrier entry in getCodesForDevice: {frequency in Hz, device type, name resource}.
	 * Pressed flags start at 1 and view ids are positive, so 0 never meets a button.
	 */
	public static final int carrierArrayKey = 0;

	/**
	 * Carrier of 38 kHz, in Hz.
	 */
	static final int FREQUENCY = 38000;

	/** {device type, NEC address, name resource} */
	private static final int[][] DEVICES = {
		{1, 0x10, R.string.ir_device_tv_box},
		{2, 0x20, R.string.ir_device_tv},
		{3, 0x30, R.string.ir_device_projector},
	};

	/** {navigator flag (1 up, 2 down, 3 left, 4 right, 5 centre) or button id, NEC command} */
	private static final int[][] KEYS = {
		{1, 0x01},
		{2, 0x02},
		{3, 0x03},
		{4, 0x04},
		{5, 0x05},
		{R.id.ir_dpad_home, 0x06},
		{R.id.ir_dpad_back, 0x07},
		{R.id.ir_dpad_volume_up, 0x08},
		{R.id.ir_dpad_volume_down, 0x09},
		{R.id.ir_dpad_menu, 0x0a},
		{R.id.ir_dpad_power, 0x0b},
	};

	@SuppressLint("NewApi")
	public static boolean hasIrEmitter(Context context) {
		ConsumerIrManager manager = getConsumerIrManager(context);
		return manager != null && manager.hasIrEmitter();
	}

	/**
	 * Null before KitKat and on phones without the infrared service.
	 */
	@SuppressLint("NewApi")
	public static ConsumerIrManager getConsumerIrManager(Context context) {
		// ConsumerIrManager exists only from KitKat on.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			return null;
		}
		return (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
	}

	/**
	 * Device type to the string resource of its name.
	 */
	public static HashMap<Integer, Integer> getDeviceNames() {
		HashMap<Integer, Integer> names = new HashMap<Integer, Integer>();
		for (int[] device : DEVICES) {
			// Each type appears once in DEVICES, so no name is overwritten.
			names.put(device[0], device[2]);
		}
		return names;
	}

	/**
	 * The on/off pattern (microseconds) of every key of one device type, plus the carrier entry;
	 * empty for an unknown type.
	 */
	public HashMap<Integer, int[]> getCodesForDevice(int deviceId) {
		// A fresh map on each call, so callers may change it.
		HashMap<Integer, int[]> codes = new HashMap<Integer, int[]>();
		for (int[] device : DEVICES) {
			if (device[0] == deviceId) {
				// Key 0 holds {38000, type, name}, not a pattern.
				codes.put(carrierArrayKey, new int[]{FREQUENCY, deviceId, device[2]});
				for (int[] key : KEYS) {
					codes.put(key[0], nec(device[1], key[1]));
				}
			}
		}
		return codes;
	}

	/**
	 * NEC frame: 9 ms mark, 4.5 ms space, then address, inverted address, command and inverted
	 * command, low bit first (562 us mark, then 562 us space for 0 or 1687 us for 1), and a
	 * closing 562 us mark.
	 */
	static int[] nec(int address, int command) {
		// Address 0x10 with command 0x01 packs to 0xFE01EF10: address, its inverse 0xEF, command,
		// its inverse 0xFE.
		int data = address | (~address & 0xff) << 8 | command << 16 | (~command & 0xff) << 24;
		// 67 entries: 2 for the header, 64 for 32 bits, 1 for the closing mark.
		int[] pattern = new int[67];
		pattern[0] = 9000;
		pattern[1] = 4500;
		for (int i = 0; i < 32; i++) {
			pattern[2 + i * 2] = 562;
			// The unsigned shift also reads bit 31 correctly, although data is negative whenever
			// the inverted command's top bit is set.
			pattern[3 + i * 2] = (data >>> i & 1) == 1 ? 1687 : 562;
		}
		pattern[66] = 562;
		return pattern;
	}
}
