// Stand-in for the maker's common SDK (not to be had): an id made once for this device and kept.
package com.pdragon.common.utils;

import java.util.UUID;

public class DeviceUtil {
	/** The maker's flag changes nothing here: the id is the same either way. */
	public static String getDeviceId(boolean flag) {
		String id = SharedPreferencesUtil.getInstance().getString("device_id", "");
		if (id.isEmpty()) {
			id = UUID.randomUUID().toString();
			SharedPreferencesUtil.getInstance().setString("device_id", id);
		}
		return id;
	}
}
