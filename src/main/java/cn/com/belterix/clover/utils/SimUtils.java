package cn.com.belterix.clover.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM card checks before calling or texting.
 */
public class SimUtils {

	/** True when a SIM card is present and ready. */
	public static boolean isCanUseSim(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}
}
