/*
 * Reads the device IDs and the SIM-ready state for up to two SIM slots and caches them in a
 * singleton that is created on first use. getInstance first fills slot 1 from the standard
 * TelephonyManager calls. It then tries per-slot methods found by reflection: first the
 * Gemini-named variants, then the plain names with a slot argument. Each failed attempt is caught
 * and logged, and the values already set are kept. Values are read only on the first call and
 * never refreshed. getImeiList joins whichever IDs were found.
 */
package com.obbera.classes;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public final class TelephonyInfo {

	private String imeiSim1;
	private String imeiSim2;
	private boolean isSim1Ready;
	private boolean isSim2Ready;

	public String getImeiSim1() {
		return imeiSim1;
	}

	public String getImeiSim2() {
		return imeiSim2;
	}

	public boolean isSim1Ready() {
		return isSim1Ready;
	}

	public boolean isSim2Ready() {
		return isSim2Ready;
	}

	public boolean isDualSIM() {
		// Dual SIM is inferred only from a non-null second-slot ID, so a second slot whose lookup
		// returned null counts as single SIM.
		return imeiSim2 != null;
	}

	private TelephonyInfo() {
	}

	/**
	 * The cached instance means the Context passed on the first call determines every value later
	 * returned.
	 */
	private static TelephonyInfo telephonyInfo;
	

	public static TelephonyInfo getInstance(Context context) {
		if (telephonyInfo == null) {
			telephonyInfo = new TelephonyInfo();
			TelephonyManager telephonyManager = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE));

			try {
				// Without phone-state permission, getDeviceId throws SecurityException, which is
				// swallowed here and leaves imeiSim1 null.
				telephonyInfo.imeiSim1 = telephonyManager.getDeviceId();
			} catch (SecurityException e) {
			}
			telephonyInfo.imeiSim2 = null;

			try {
				// Successful reflected calls overwrite the standard value. If slot 0 succeeds but
				// slot 1 throws, imeiSim1 keeps the reflected slot-0 value, and the fallback below
				// then retries both slots.
				telephonyInfo.imeiSim1 = getIdSlot(context,
						"getDeviceIdGemini", 0);
				telephonyInfo.imeiSim2 = getIdSlot(context,
						"getDeviceIdGemini", 1);
			} catch (SimException e) {
				e.printStackTrace();

				try {
					telephonyInfo.imeiSim1 = getIdSlot(context,
							"getDeviceId", 0);
					telephonyInfo.imeiSim2 = getIdSlot(context,
							"getDeviceId", 1);
				} catch (SimException e2) {
					e2.printStackTrace();
				}

			}

			// SIM state follows the same order as the IDs: the standard call, then the Gemini
			// variant, then the plain per-slot variant.
			telephonyInfo.isSim1Ready = telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
			telephonyInfo.isSim2Ready = false;

			try {
				telephonyInfo.isSim1Ready = isReady(context,
						"getSimStateGemini", 0);
				telephonyInfo.isSim2Ready = isReady(context,
						"getSimStateGemini", 1);
			} catch (SimException e) {
				e.printStackTrace();

				try {
					telephonyInfo.isSim1Ready = isReady(context,
							"getSimState", 0);
					telephonyInfo.isSim2Ready = isReady(context,
							"getSimState", 1);
				} catch (SimException e2) {
					e2.printStackTrace();
				}
			}
		}

		return telephonyInfo;
	}

	private static String getIdSlot(Context context, String predictedMethodName,
			int slotID) throws SimException {

		String imeiSIM = null;
		TelephonyManager telephony = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE));

		try {
			// The lookup uses the manager's runtime class, so public methods declared on a
			// subclass are found, not only those on TelephonyManager.
			Class<?> telephonyClass = Class.forName(telephony.getClass()
					.getName());
			Class<?>[] parameter = new Class[1];
			parameter[0] = int.class;
			// The method must take exactly one int. Any reflection failure is caught below and
			// rethrown as SimException, which triggers the caller's fallback.
			Method getSimID = telephonyClass.getMethod(predictedMethodName,
					parameter);

			Object[] obParameter = new Object[1];
			obParameter[0] = slotID;
			Object ob_phone = getSimID.invoke(telephony, obParameter);

			// A null result yields a null ID rather than an exception.
			if (ob_phone != null) {
				imeiSIM = ob_phone.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new SimException(predictedMethodName);
		}

		return imeiSIM;
	}

	private static boolean isReady(Context context, String predictedMethodName,
			int slotID) throws SimException {
		boolean ret = false;
		TelephonyManager telephony = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE));

		try {
			Class<?> telephonyClass = Class.forName(telephony.getClass()
					.getName());
			Class<?>[] parameter = new Class[1];
			parameter[0] = int.class;
			Method getSimStateGemini = telephonyClass.getMethod(
					predictedMethodName, parameter);

			Object[] obParameter = new Object[1];
			obParameter[0] = slotID;
			Object ob_phone = getSimStateGemini.invoke(telephony, obParameter);

			if (ob_phone != null) {
				// The result is parsed through toString, so any boxed integer works. A non-numeric
				// result throws, and that becomes a SimException.
				int simState = Integer.parseInt(ob_phone.toString());
				if (simState == TelephonyManager.SIM_STATE_READY) {
					ret = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new SimException(predictedMethodName);
		}

		return ret;
	}

	private static class SimException extends Exception {

		private static final long serialVersionUID = -996812356902545308L;

		public SimException(String info) {
			super(info);
		}

	}
	
	
	/**
     * Get all available IMEIs from the device
     *
     * @return the IMEIs separated by a comma, or an empty string if none
     */
    public static String getImeiList(Activity context) {
        TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(context);

        String imeiSIM1 = telephonyInfo.getImeiSim1();
        String imeiSIM2 = telephonyInfo.getImeiSim2();

        // For example, a null slot 1 and an ID in slot 2 gives that ID alone, while IDs in both
        // slots give them joined by a comma.
        if (imeiSIM1 == null && imeiSIM2 == null) {
            return "";
        } else if (imeiSIM1 == null) {
            return imeiSIM2;
        } else if (imeiSIM2 == null) {
            return imeiSIM1;
        } else {
            return imeiSIM1 + "," + imeiSIM2;
        }
    }

}
