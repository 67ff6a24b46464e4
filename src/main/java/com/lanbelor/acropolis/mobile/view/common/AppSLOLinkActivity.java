/*
 * Opens the main screen if it is open, or the intro screen otherwise, for a launch whose caller
 * extra equals one fixed value. Each name=value pair after the //? marker of the schemeUrl extra
 * is copied into a string extra. When companycode and employee_num arrive non-blank, they are
 * saved and synced through UserRepository. The activity finishes before any of this and shows
 * nothing itself.
 */
package com.lanbelor.acropolis.mobile.view.common;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lanbelor.acropolis.mobile.AcropolisApplication;
import com.lanbelor.acropolis.mobile.util.DebugLog;
import com.lanbelor.acropolis.mobile.repository.UserRepository;
import com.lanbelor.acropolis.mobile.view.intro.IntroActivity;
import com.lanbelor.acropolis.mobile.view.main.MainActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;

import kotlin.text.StringsKt;

/**
 * SLO 호출 시 전달받은 schemeUrl 의 파라미터를 인텐트로 넘겨 화면을 연다.
 */
public final class AppSLOLinkActivity extends AppCompatActivity {
	private final void handleSloParams(String sloParams) {
		//Intent 실행
		Intent intent = null;
		if (AcropolisApplication.Companion.isMainActivityOpen()) {
			intent = new Intent(this, MainActivity.class);
		} else {
			intent = new Intent(this, IntroActivity.class);
		}

		String companyCode = "";
		String employeeNum = "";
		Iterator<String> iter = StringsKt.split(sloParams, new String[]{"&"}, false, 0).iterator();
		while (iter.hasNext()) {
			String node = iter.next();
			try {
				List<String> tokens = StringsKt.split(node, new String[]{"="}, false, 0);
				// Pairs are split on & and then on =; a=b=c or a bare a is skipped, while a= gives
				// an empty value.
				if (tokens.size() == 2) {
					//value 는 encoding 된 상태로 들어오므로 decoding 필요
					String name = URLDecoder.decode(tokens.get(0), "UTF-8");
					String value = URLDecoder.decode(tokens.get(1), "UTF-8");

					DebugLog.INSTANCE.debug(getClass().getSimpleName(), "SLO> param : ( " + name + " , " + value + " )");

					intent.putExtra(name, value);

					switch (name) {
						case "companycode":
							companyCode = value;
							break;
						case "employee_num":
							employeeNum = value;
							break;
					}
				}

			} catch (UnsupportedEncodingException e) {
				DebugLog.INSTANCE.errorWithThrowable(getClass().getSimpleName(), "UnsupportedEncodingException", e);
			} catch (IllegalArgumentException e) {
				// URLDecoder throws this for a malformed escape such as %zz; only that pair is
				// lost and the loop goes on.
				DebugLog.INSTANCE.errorWithThrowable(getClass().getSimpleName(), "IllegalArgumentException", e);
			} finally {
				// 회사 코드와 사번이 모두 있으면 SLO 정보를 저장하고 동기화한다.
				if (!StringsKt.isBlank(companyCode) && !StringsKt.isBlank(employeeNum)) {
					// This check sits in finally, so it runs after every pair; once both values
					// are non-blank, the save and sync repeat for each later pair.
					UserRepository userRepository = UserRepository.INSTANCE;
					userRepository.saveSloInfo(companyCode, employeeNum);
					userRepository.syncSloInfo();
				}
			}
		}

		// Added last, so it replaces a pair of the same name.
		intent.putExtra("extra.REFERRER", "ref.APP_LINK");
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DebugLog.INSTANCE.debug(getClass().getSimpleName(), "onHandleIntent: data=" + getIntent().getData());

		//일단 종료시킨다.
		finish();

		final String caller = getIntent().getStringExtra("caller");
		DebugLog.INSTANCE.debug(getClass().getSimpleName(), "SLO> caller : " + caller);
		if (caller != null && caller.equals("mMOIN_SLO")) {
			DebugLog.INSTANCE.debug(getClass().getSimpleName(), "SLO> schemeUrl : " + getIntent().getStringExtra("schemeUrl"));

			final String schemeUrl = getIntent().getStringExtra("schemeUrl");
			if (schemeUrl == null) return;

			List<String> values = StringsKt.split(schemeUrl, new String[]{"//?"}, false, 0);
			if (values.size() == 2){
				if (values.get(1).equals("undefined"))
					return;

				handleSloParams(values.get(1));
			}
		}
	}
}
