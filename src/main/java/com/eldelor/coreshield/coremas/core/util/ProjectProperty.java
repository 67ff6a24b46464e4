package com.eldelor.coreshield.coremas.core.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 프로젝트 설정 파일(project.properties) 읽기
 * The file is a class path resource beside the caller's package; its "siteCode" names the site.
 */
public class ProjectProperty {

	private static final String KEY_SITE_CODE = "siteCode";

	public static String
	getValue(Class<?> cls, String path) throws IOException {
		InputStream in = cls.getResourceAsStream(path);
		if (in == null)
			throw new FileNotFoundException(path);

		Properties prop = new Properties();
		try {
			prop.load(in);
		} finally {
			in.close();
		}

		return prop.getProperty(KEY_SITE_CODE);
	}
}
