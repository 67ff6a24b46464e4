/*
 * Lets the user choose a video source from a bottom sheet: a document picker, the camera, or a
 * dialog for an external video URL. show must run first, because it stores the context, listener
 * and multi-select flag that the later steps read. Picking a file and recording both launch with
 * request code 20 through a startActivityForResult that the subclass supplies. The host passes the
 * outcome to handleActivityResult, which hands the collected URIs to the listener, while a
 * submitted URL reaches the listener as a parsed Uri.
 */
package com.lanbelor.acropolis.mobile.view.common;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.fragment.app.FragmentManager;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.view.common.dialog.ChoiceBottomSheetDialogFragment;
import com.lanbelor.acropolis.mobile.view.openclass.authoringtool.ExternalVideoSourceDialog;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Helper class to show video picker dialog, pick video from local storage and
 * referencing video url.
 */
public abstract class VideoSourcePicker implements ExternalVideoSourceDialog.UrlSubmitListener {
    public interface VideoSourceListener {
        void onFilesPicked(List<? extends Uri> uriList, boolean multiSelect);

        void onVideoUriPicked(Uri uri);
    }

    public static final Companion companion = new Companion(null);
    private Context context;

    private VideoSourceListener listener;

    private boolean multiSelect;

    /**
     * Routes by position in the option list: 0 picks a file, 1 records video and 2 asks for a URL.
     * The cancel option at 3, and any other position, does nothing.
     */
    private final ChoiceBottomSheetDialogFragment.ChoiceListener pickerCallback =
            new ChoiceBottomSheetDialogFragment.ChoiceListener() {
                @Override
                public void onChoiceSelected(int choiceId, int position) {
                    switch (position) {
                        case 0:
                            openDocumentPicker();
                            return;
                        case 1:
                            startVideoCapture();
                            return;
                        case 2:
                            openYoutubePicker();
                            return;
                        default:
                            return;
                    }
                }
            };

    private final void openDocumentPicker() {
        // Shows any openable document but limits the picker to MP4 and 3GPP video through the
        // extra MIME type list.
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("*/*");
        intent.putExtra("android.intent.extra.MIME_TYPES", new String[]{"video/mp4", "video/3gpp"});
        startActivityForResult(intent, 20);
    }

    private final void openYoutubePicker() {
        ExternalVideoSourceDialog.factory.show(context, this);
    }

    private final void startVideoCapture() {
        Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");
        PackageManager packageManager = context.getPackageManager();
        // Launches only when some activity can handle video capture. Otherwise the choice does
        // nothing.
        if (intent.resolveActivity(packageManager) != null) {
            startActivityForResult(intent, 20);
        }
    }

    public static /* synthetic */ void showWithDefaults(VideoSourcePicker videoSourcePicker, Context context, FragmentManager fragmentManager, VideoSourceListener videoSourceListener, boolean z, int i, Object obj) {
        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: show");
        }
        // A non-null last argument throws. Mask value 8 means multiSelect was omitted and becomes
        // true.
        if ((i & 8) != 0) {
            z = true;
        }
        videoSourcePicker.show(context, fragmentManager, videoSourceListener, z);
    }

    public VideoSourcePicker() {
    }

    @Override
    public void onUrlSubmitted(String videoUrl) {
        VideoSourceListener videoSourceListener = this.listener;
        Uri parse = Uri.parse(videoUrl);
        videoSourceListener.onVideoUriPicked(parse);
    }

    /**
     * Handles the result of a pick or capture request; returns true if it was consumed.
     */
    public final boolean handleActivityResult(int requestCode, int resultCode, Intent intent) {
        Uri data;
        if (requestCode != 20) {
            return false;
        }
        // Collects the single data URI first, then every ClipData item, which is where several
        // picked files are returned.
        List uriArrayList = new ArrayList<>();
        if (!(intent == null || (data = intent.getData()) == null)) {
            uriArrayList.add(data);
        }
        if (intent != null) {
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                int itemCount = clipData.getItemCount();
                for (int i3 = 0; i3 < itemCount; i3++) {
                    ClipData.Item itemAt = clipData.getItemAt(i3);
                    uriArrayList.add(itemAt.getUri());
                }
            }
        }
        // Non-OK results, such as a cancelled picker, return false and skip the listener.
        if (requestCode != 20 || resultCode != Activity.RESULT_OK) {
            return false;
        }
        VideoSourceListener videoSourceListener = this.listener;
        // The multi-select flag given to show is passed back to the listener.
        videoSourceListener.onFilesPicked(uriArrayList, this.multiSelect);
        return true;
    }

    /**
     * Supplied by the subclass to launch the intent. Results must reach handleActivityResult with
     * the same request code.
     */
    protected abstract void startActivityForResult(Intent intent, int i);

    public final void show(Context context2, FragmentManager fragmentManager, VideoSourceListener videoSourceListener, boolean z) {
        this.context = context2;
        this.listener = videoSourceListener;
        this.multiSelect = z;
        String string = context2.getString(R.string.pick_vod);
        String string1 = context2.getString(R.string.take_vod);
        String string2 = context2.getString(R.string.pick_youtube_vod);
        String string3 = context2.getString(R.string.cancel);
        // Option ids 0 to 3 match the positions that pickerCallback switches on. The sheet is
        // shown under the tag videoSource.
        ChoiceBottomSheetDialogFragment.factory.show("videoSource", fragmentManager, new ChoiceBottomSheetDialogFragment.ChoiceOption[]{new ChoiceBottomSheetDialogFragment.ChoiceOption(0, string), new ChoiceBottomSheetDialogFragment.ChoiceOption(1, string1), new ChoiceBottomSheetDialogFragment.ChoiceOption(2, string2), new ChoiceBottomSheetDialogFragment.ChoiceOption(3, string3)}, this.pickerCallback);
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
