/*
 * Shows a popup for one push payload. onCreate downloads the popup image and reads the message
 * text from the "data" string list that WaveNotifier.launchDialog puts in the Intent, then takes
 * the PushPayload under "message" for reporting. bindViews fills the views and wires the buttons:
 * confirm reports the open through WaveResultReporter and closes, while close only closes.
 */
package com.velsavio.ldcc.wave.wave;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.resid.IdRes;
import app.resid.LayoutRes;
import com.velsavio.ldcc.wave.downstream.ImageDownloadTask;
import com.velsavio.ldcc.wave.downstream.PushPayload;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class WaveDialogActivity extends Activity {
    public static final String TAG = "WaveDialogActivity";

    private ImageView imageView;
    private TextView messageView;
    private Button confirmButton;
    private Button closeButton;

    private Bitmap bitmap;

    private String title;

    private Thread loadThread;

    /**
     * Copied from the payload in onCreate and passed to the open report when confirm is pressed.
     */
    public String companyName;
    public String docId;
    public String createTime;
    public String agentId;

    private void sendOpenResult() {
        WaveResultReporter.getInstance().sendOpenResultToServer(getApplicationContext(), docId, companyName, createTime, agentId);
    }

    private void loadImage(Bundle bundle) {
        // Index 0 holds the message text and index 1 the popup image URL, in the order
        // launchDialog adds them.
        final ArrayList data = (ArrayList) bundle.get("data");

        AsyncTask<String, Void, Bitmap> updateResult = new ImageDownloadTask();
        String result = (String) data.get(1);

        try {
            // get() waits for the download to finish, so onCreate continues only after a bitmap or
            // an exception arrives; when an exception is thrown, both bitmap and title stay null.
            bitmap = updateResult.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result).get();
            title = (String) data.get(0);
        } catch (InterruptedException | ExecutionException e) {
            // fail to load image
        }

        // never started; showContent() joins it right away
        loadThread = new Thread() {
            public void run() {
                try {
                    URL url = new URL((String) data.get(1));
                    bitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                    title = (String) data.get(0);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        };
    }


    private void bindViews() {
        imageView = findViewById(IdRes.dialogImage);
        messageView = findViewById(IdRes.dialogMessage);
        confirmButton = findViewById(IdRes.confirmButton);
        closeButton = findViewById(IdRes.closeButton);

        showContent();
        setListeners();
    }

    private void setListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the open before finishing; the report call waits for its server task, so
                // the activity closes only after that returns.
                sendOpenResult();
                finish();
            }
        });
        closeButton.setOnClickListener(new CloseClickListener());
    }

    private void showContent() {
        try {
            loadThread.join();
            // The text and image come from loadImage, which onCreate has already run before
            // bindViews.
            messageView.setText(title);
            imageView.setImageBitmap(bitmap);
        } catch (InterruptedException e) {
            // fail to get the image data
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutRes.waveDialog);

        Bundle bundle = getIntent().getExtras();
        loadImage(bundle);

        // The Intent must carry the PushPayload under "message", because it is dereferenced at
        // once for the log line.
        PushPayload messageEntity = (PushPayload) getIntent().getParcelableExtra("message");
        Log.d(TAG, "messageEntity = " + messageEntity.toString());
        companyName = messageEntity.getCmpNm();
        docId = messageEntity.getDocId();
        createTime = messageEntity.getCreateAt();
        agentId = messageEntity.getAgentId();

        bindViews();
    }

    private class CloseClickListener implements View.OnClickListener {
        public void onClick(View v) {
            finish();
        }
    }
}
