package com.eldelor.coreshield.coremas.core.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 보안모듈 유틸
 * Local policy checks (detect patterns, black apps, black devices) and the dex hash for Detect.
 */
public class DUtil {

	private static final String DEX_NAME = "classes.dex";

	/**
	 * 문자열을 구분자로 분리한다.
	 */
	public static String[]
	tokenString(String str, String delim) {
		StringTokenizer st = new StringTokenizer(str, delim);
		String[] arr = new String[st.countTokens()];

		for (int i = 0; i < arr.length; i++)
			arr[i] = st.nextToken();

		return arr;
	}

	/**
	 * Detect 검증용 dex 임시 저장 경로 (앱 내부 저장소)
	 */
	public static String
	SAVE_PATH(Context context) {
		return context.getFilesDir().getAbsolutePath() + File.separator + DEX_NAME;
	}

	public static boolean
	deleteFile(String path) {
		File file = new File(path);
		return file.exists() && file.delete();
	}

	public static String
	bytesToHexString(byte[] b) {
		StringBuffer result = new StringBuffer();

		for (int i = 0; i < b.length; i++) {
			String hexString = Integer.toHexString(b[i] & 0xFF);

			if (hexString.length() == 1) {
				result.append('0');
			}

			result.append(hexString);
		}

		return result.toString();
	}

	/**
	 * 정책의 루팅 탐지 패턴 검사
	 * A pattern is a path that must not exist on the device, or a build tag.
	 */
	public static boolean
	isRootedModel(ArrayList<String> patterns) {
		if (patterns == null)
			return false;

		String tags = Build.TAGS;
		for (String pattern : patterns) {
			if (pattern == null || pattern.length() <= 0)
				continue;

			if (pattern.startsWith("/")) {
				if (new File(pattern).exists())
					return true;
			} else if (tags != null && tags.contains(pattern)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 블랙리스트 앱 설치 여부 검사
	 * @return 설치된 블랙리스트 앱 패키지 (없으면 "")
	 */
	public static String
	chkBlackApp(Context context, ArrayList<String> packages) {
		if (packages == null)
			return "";

		PackageManager pm = context.getPackageManager();
		for (String pkg : packages) {
			if (pkg == null || pkg.length() <= 0)
				continue;

			try {
				pm.getPackageInfo(pkg, 0);
				return pkg;
			} catch (PackageManager.NameNotFoundException e) {
				;
			}
		}

		return "";
	}

	/**
	 * 블랙리스트 단말 검사
	 * @return 단말 모델명 (블랙리스트에 없으면 "")
	 */
	public static String
	unSupportModel(ArrayList<String> models) {
		if (models == null)
			return "";

		for (String model : models) {
			if (model != null && model.equalsIgnoreCase(Build.MODEL))
				return Build.MODEL;
		}

		return "";
	}

	/**
	 * 서버 전송용 값 정리: 패키지명/모델명에 쓰이는 문자만 남긴다.
	 */
	public static String
	regex(String str) {
		if (str == null)
			return "";

		return str.replaceAll("[^A-Za-z0-9._\\- ]", "");
	}

	/**
	 * 설치 APK 의 classes.dex 를 savePath 에 꺼내 SHA-256 해시를 구한다.
	 * @return 16진수 해시, 실패 시 ""
	 */
	public static String
	getDexHash(Context context, String savePath) {
		String hash = "";
		ZipFile apk = null;

		try {
			apk = new ZipFile(context.getPackageCodePath());
			ZipEntry entry = apk.getEntry(DEX_NAME);
			if (entry == null)
				return hash;

			InputStream in = apk.getInputStream(entry);
			OutputStream out = new FileOutputStream(savePath);
			try {
				copy(in, out);
			} finally {
				in.close();
				out.close();
			}

			MessageDigest md = MessageDigest.getInstance("SHA-256");
			InputStream dex = new FileInputStream(savePath);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = dex.read(buf)) > 0)
					md.update(buf, 0, n);
			} finally {
				dex.close();
			}

			hash = bytesToHexString(md.digest());
		} catch (Exception e) {
			MasLog.e("getDexHash : " + e);
			hash = "";
		} finally {
			if (apk != null) {
				try { apk.close(); } catch (Exception e) { ; }
			}
		}

		return hash;
	}

	private static void
	copy(InputStream in, OutputStream out) throws java.io.IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
	}
}
