/*
 * Shows the intro guide and sets RESULT_OK on creation, so any way of leaving it reports success
 * to its caller.
 */
package com.lanbelor.acropolis.mobile.view.intro;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lanbelor.acropolis.mobile.R;

public final class IntroGuideActivity extends AppCompatActivity {

  public IntroGuideActivity() {
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_intro_guide);
    setResult(RESULT_OK);
  }
}
