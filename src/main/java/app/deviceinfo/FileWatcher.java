package app.deviceinfo;

import android.os.FileObserver;

import java.io.File;

/**
 * 안드로이드 파일 시스템의 변화를 감시하는 FileObserver. 이벤트는 처리하지 않는다.
 */
public class FileWatcher extends FileObserver {

	protected FileWatcher() {
		// Watches no path. The cast picks the File overload, because a bare null matches both the
		// String and File constructors.
		super((File) null);
	}

	// 이벤트는 무시한다.
	@Override
	public void onEvent(int event, String path) {
	}
 }
