/*
 * Reports message opens and receptions to the server and records each message's state in
 * DeviceInfoStore. It also holds the context, file watcher and message receiver as process-wide
 * singleton state. A report is skipped when the stored state shows it was already sent; otherwise
 * the report task is awaited and the new state stored.
 */
package com.velsavio.ldcc.wave.wave;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.deviceinfo.DeviceInfoStore;
import app.deviceinfo.FileWatcher;
import app.push.task.OpenReportTask;
import app.push.task.ReceiveReportTask;
import com.velsavio.ldcc.wave.downstream.MessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

public enum WaveResultReporter {
    INSTANCE;

    public static final String TAG = "Wave";

    SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyyMMddHHmmss.SSS", Locale.KOREA);

    /**
     * Set by WaveManager.create; open reports build their task with this context, not the one
     * passed in.
     */
    Context context;
    private FileWatcher fileObserver;
    private MessageReceiver messageReceiver;

    public static WaveResultReporter getInstance() {
        return INSTANCE;
    }

    public FileWatcher getFileObserver() {
        return fileObserver;
    }

    public MessageReceiver getMessageReceiver() {
        return messageReceiver;
    }

    public String sendOpenResultToServer(Context context, String docId, String customerName, String time, String agentId) {
        String result = "fail";

        DeviceInfoStore store = DeviceInfoStore.getInstance(context);
        int state = store.getMessageState(docId);
        // State 1 marks a reported reception and 2 a reported open; an open is reported only from
        // a state other than 0 or 2, for example 1 after a reception.
        if (state == 2 || state == 0) {
            return "already Opened";
        }

        AsyncTask<String, Void, String> updateResult = new OpenReportTask(this.context);
        try {
            String openTime = dateFormat.format(new Date(System.currentTimeMillis()));

            // send open result
            result = updateResult.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, openTime, docId, customerName, time, agentId).get();
            // The state becomes 2 only if the task returned; if get() throws, the state is
            // unchanged and "fail" is returned. peekInstance is called after getInstance in this
            // method.
            DeviceInfoStore.peekInstance().setMessageState(2, docId);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return result;
    }

    public String sendReceiveResultToServer(Context ctx, String docId, String customerName, String time, String agentId) {
        String result = "fail";

        DeviceInfoStore store = DeviceInfoStore.getInstance(ctx);
        int state = store.getMessageState(docId);
        // Only state 1 counts as already received; this report's task uses the ctx argument.
        if (state == 1) {
            return "already Recieved";
        }

        AsyncTask<String, Void, String> updateResult = new ReceiveReportTask(ctx);
        try {
            String openTime = dateFormat.format(new Date(System.currentTimeMillis()));
            Log.d("수신시각", openTime);

            // send reception result
            result = updateResult.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, openTime, docId, customerName, time, agentId).get();
            // Reception is marked as 1 only after the task result has arrived.
            DeviceInfoStore.peekInstance().setMessageState(1, docId);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return result;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setFileObserver(FileWatcher fileObserver) {
        this.fileObserver = fileObserver;
    }

    public void setMessageReceiver(MessageReceiver messageReceiver) {
        this.messageReceiver = messageReceiver;
    }
}
