package com.eldelor.coreshield.coremas;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * 단말 루팅 여부 검사 (로컬)
 * Rooted when an su binary is found in the usual places or the build is signed with test keys.
 */
public class MasRoot {

	private static final String[] SU_PATHS = {
		"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
		"/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
		"/su/bin/su", "/system/app/Superuser.apk"
	};

	private Context mContext = null;

	public MasRoot(Context context) {
		mContext = context;
	}

	public boolean
	isRooted() {
		String tags = Build.TAGS;
		if (tags != null && tags.contains("test-keys"))
			return true;

		for (String path : SU_PATHS) {
			if (new File(path).exists())
				return true;
		}

		return false;
	}
}
