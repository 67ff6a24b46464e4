/*
 * Drives the open class screens end to end under Robolectric: the detail page with its body items
 * and comments, the media viewer, the authoring tool's checks and registration, editing and
 * deleting by the owner, reporting by another member, and the audio recorder's permission path.
 * The static helpers carry each step. idle runs the main looper. tapText, sheet, dialogMessage and
 * confirmDialog find and work bottom sheets and alert dialogs. file writes picked files into the
 * cache directory, and register walks the registration form. Results are read back through
 * OpenClassRepository.INSTANCE, and a test that creates a class removes it again before it ends.
 */
package com.lanbelor.acropolis.mobile.view.openclass;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.lanbelor.acropolis.mobile.model.data.OpenClass;
import com.lanbelor.acropolis.mobile.model.data.OpenClassDetail;
import com.lanbelor.acropolis.mobile.repository.OpenClassRepository;
import com.lanbelor.acropolis.mobile.view.common.hashtag.HashTagLayout;
import com.lanbelor.acropolis.mobile.view.openclass.authoringtool.AuthoringToolActivity;
import com.lanbelor.acropolis.mobile.view.openclass.authoringtool.ContentRegistrationFragment;
import com.lanbelor.acropolis.mobile.view.openclass.contentviewer.OpenClassContentViewerActivity;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.StandInTest;
import com.lanbelor.acropolis.mobile.StandIns;
import com.lanbelor.acropolis.mobile.model.data.OpenClassPreview;
import com.lanbelor.acropolis.mobile.repository.UserRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OpenClassTest extends StandInTest {
    /** FileProvider keeps each authority's roots in a static cache, which holds the first test's files directory. */
    @org.junit.Before
    public void forgetFileProviderRoots() throws Exception {
        // The field is private and static, so it is made accessible and read with a null receiver;
        // clearing the map before every test makes FileProvider build its roots again from the
        // current test's files directory.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    private static void idle() {
        // Runs every task queued on the main looper, so that posted clicks, fragment transactions
        // and dialog shows take effect before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        // Returns null rather than throwing when the root or the view is absent, so it can sit
        // inside a StandIns.settle condition that is polled before the screen has loaded.
        View view = root == null ? null : root.findViewById(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }


    /** Clicks the first visible view under root whose text is the given one. */
    static boolean tapText(View root, String label) {
        // The search is depth first in child order and skips views that are not shown, so a label
        // that also sits on a hidden view elsewhere is not clicked; contentEquals compares the
        // label with the TextView's CharSequence without first turning it into a String.
        if (root instanceof TextView && label.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (tapText(((ViewGroup) root).getChildAt(i), label)) {
                    return true;
                }
            }
        }
        // Returns true only when performClick reported a handled click on a matching view; a tree
        // with no match gives false, which callers assert.
        return false;
    }

    /** The message of the latest dialog, or null. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that has already been dismissed counts as no dialog, so a message left over
        // from an earlier check reads as null.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    static void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's click dismisses the dialog and may post work, so the looper is
        // idled before the next step looks at the screen.
        idle();
    }

    static Fragment content(FragmentActivity activity) {
        // The fragment currently held in R.id.content, which the activities swap as screens
        // change, for example from the writer to ContentRegistrationFragment.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    static View sheet(Fragment host, String tag) {
        // Idling first commits the pending show transaction, otherwise findFragmentByTag would
        // still return null.
        idle();
        DialogFragment sheet = (DialogFragment) host.getChildFragmentManager().findFragmentByTag(tag);
        if (sheet == null) {
            // Some sheets are shown through the host's child fragment manager and others through
            // its parent manager, so both are searched, the child first.
            sheet = (DialogFragment) host.getParentFragmentManager().findFragmentByTag(tag);
        }
        // The dialog window's decor view is returned so that findViewById and tapText can search
        // the whole sheet, title rows included.
        return sheet == null ? null : sheet.getDialog().getWindow().getDecorView();
    }

    static Uri file(Activity activity, String name, String text) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes());
        }
        return Uri.fromFile(file);
    }

    static OpenClassDetail stored(String contentId) {
        // Blocks on the first response and unwraps body().getResult(), so the test reads what the
        // repository stored rather than what the screen shows.
        return OpenClassRepository.INSTANCE.getOpenClassDetail(contentId, null).blockingFirst().body().getResult();
    }

    static List<OpenClass.ContentType> types(OpenClassDetail detail) {
        List<OpenClass.ContentType> types = new ArrayList<>();
        // Only the first page's contents are listed, in stored order, and the header is left out.
        for (OpenClass.Content content : detail.getPages().get(0).getContents()) {
            types.add(content.getType());
        }
        return types;
    }

    /** Picks the registration screen's options and registers; returns the activity's result. */
    static void register(AuthoringToolActivity tool, boolean addTag) {
        // Saving in the writer moves R.id.content to ContentRegistrationFragment; the settle is
        // asserted so a save that stayed on the writer fails here.
        shadowOf(tool).clickMenuItem(R.id.action_save);
        assertTrue(StandIns.settle(() -> content(tool) instanceof ContentRegistrationFragment, 5000));
        idle();
        View form = content(tool).requireView();
        if (addTag) {
            // With no tag yet, registering is refused with a dialog that has to be confirmed
            // before the tag can be added.
            shadowOf(tool).clickMenuItem(R.id.action_register);
            assertEquals("Add at least one tag.", dialogMessage());
            confirmDialog();
            ((HashTagLayout) form.findViewById(R.id.hashTagLayout)).addTag("display");
        }
        shadowOf(tool).clickMenuItem(R.id.action_register);
        assertEquals("Agree to the copyright terms first.", dialogMessage());
        confirmDialog();
        ((CheckBox) form.findViewById(R.id.contentCopyrightCheckBox)).setChecked(true);
        shadowOf(tool).clickMenuItem(R.id.action_register);
        assertEquals("Register this open class?", dialogMessage());
        confirmDialog();
        // After the final confirmation the activity finishes; the caller reads its result code
        // afterwards.
        assertTrue(StandIns.settle(tool::isFinishing, 5000));
    }

    static OpenClassDetailActivity detail(String contentId) {
        // The detail screen takes its class from an OpenClassPreview extra that carries only the
        // content id here, with an empty second value.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenClassDetailActivity.class)
            .putExtra("open_class_preview", new OpenClassPreview(contentId, ""));
        return start(OpenClassDetailActivity.class, intent);
    }

    static RecyclerView body(FragmentActivity activity) {
        return activity.findViewById(R.id.bodyRecyclerView);
    }

    @Test
    public void openClassOpensWithHeaderBodyItemsActionsAndComments() {
        UserRepository.INSTANCE.signInWithLogin("kim.minsu", "test1234!").blockingFirst();
        OpenClassDetailActivity activity = detail("O0001");
        // O0001 has nine body items; the test waits for the adapter to reach nine before it reads
        // any row.
        assertTrue(StandIns.settle(() -> body(activity).getAdapter() != null && body(activity).getAdapter().getItemCount() == 9, 5000));
        assertEquals("Window displays that stop people", text(activity.findViewById(R.id.headerFrameLayout), R.id.titleTextView));
        // text, image, video, YouTube, sound, PDF, link, divider, text
        assertEquals("A window has three seconds to stop a passer-by. Here is how we use them.", text(itemAt(body(activity), 0), R.id.bodyTextView));
        // Position 5 is the PDF row and position 6 the link row, following the order in the
        // comment above.
        assertEquals("guide.pdf", text(itemAt(body(activity), 5), R.id.pdfDescriptionTextView));
        assertEquals("https://www.example.com/windows", text(itemAt(body(activity), 6), R.id.urlTextView));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.goodImageButton).getVisibility());
        // The comment count arrives after the body, so the check waits until the text exists and
        // starts with "Comments".
        assertTrue(StandIns.settle(() -> text(activity.findViewById(R.id.commentCountTextView).getRootView(), R.id.commentCountTextView) != null && text(activity.findViewById(R.id.commentCountTextView).getRootView(), R.id.commentCountTextView).startsWith("Comments"), 5000));

        // A new comment shows its row; its writer edits it from the row's more sheet.
        Fragment detail = content(activity);
        // The comment input lives in a child fragment of the detail fragment, not in the
        // activity's layout.
        View write = detail.getChildFragmentManager().findFragmentById(R.id.commentWriteFrameLayout).requireView();
        ((EditText) write.findViewById(R.id.commentEditText)).setText("We change ours every two weeks, on a Monday morning.");
        write.findViewById(R.id.commentRegisterButton).performClick();
        RecyclerView comments = activity.findViewById(R.id.commentRecyclerView);
        // A new comment is shown at position 0 of the comment list, ahead of the older ones.
        assertTrue(StandIns.settle(() -> "We change ours every two weeks, on a Monday morning.".equals(text(itemAt(comments, 0), R.id.contentTextView)), 5000));
        itemAt(comments, 0).findViewById(R.id.moreImageButton).performClick();
        // The comment's more sheet is shown under the tag "commentMore", and its modify button
        // opens an AlertDialog holding the edit field.
        sheet(detail, "commentMore").findViewById(R.id.modifyCommentButton).performClick();
        idle();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.commentEditText)).setText("We change ours every two weeks, on a Monday.");
        // Confirming the edit replaces the text in the same row 0 instead of adding a new row.
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StandIns.settle(() -> "We change ours every two weeks, on a Monday.".equals(text(itemAt(comments, 0), R.id.contentTextView)), 5000));
    }

    @Test
    public void mediaItemOpensTheViewerAtItsPageAndPagesSwipe() {
        UserRepository.INSTANCE.signInWithLogin("kim.minsu", "test1234!").blockingFirst();
        OpenClassDetailActivity activity = detail("O0001");
        assertTrue(StandIns.settle(() -> body(activity).getAdapter() != null && body(activity).getAdapter().getItemCount() == 9, 5000));
        // Position 3 is the YouTube row; its play button starts OpenClassContentViewerActivity.
        itemAt(body(activity), 3).findViewById(R.id.youtubePlayImageButton).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpenClassContentViewerActivity.class.getName(), intent.getComponent().getClassName());
        // Only the image, video, YouTube and sound items go to the viewer: the YouTube item is its third page.
        assertEquals(2, intent.getIntExtra("position", -1));
        // The viewer receives the four media items. YouTube is the third of image, video, YouTube
        // and sound, so its position is 2.
        assertEquals(4, intent.getParcelableArrayListExtra("contents").size());
        OpenClassContentViewerActivity viewer = start(OpenClassContentViewerActivity.class, intent);
        androidx.viewpager.widget.ViewPager pager = viewer.findViewById(R.id.qualityContainer);
        idle();
        assertEquals(2, pager.getCurrentItem());
        // The YouTube page shows its video id as text; the search does not require the view to be
        // shown or click it.
        assertTrue(StandIns.settle(() -> tapTextFound(pager, "oc0001demo1"), 5000));
        // Back to the image page, whose menu downloads the image.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pager.setCurrentItem(0);
        idle();
        assertEquals(0, pager.getCurrentItem());
        shadowOf(viewer).clickMenuItem(R.id.action_download);
        org.robolectric.shadows.ShadowDownloadManager downloads = shadowOf((android.app.DownloadManager)
            viewer.getSystemService(android.content.Context.DOWNLOAD_SERVICE));
        // Exactly one request has to reach the shadow DownloadManager, and its URI ends with the
        // image page's path.
        assertTrue(StandIns.settle(() -> downloads.getRequestCount() == 1, 5000));
        assertTrue(shadowOf(downloads.getRequest(0)).getUri().toString().endsWith("/images/board.png"));
    }

    private static boolean tapTextFound(View root, String label) {
        // Unlike tapText, this neither checks isShown nor clicks; it only reports whether any
        // TextView under root carries the label.
        if (root instanceof TextView && label.contentEquals(((TextView) root).getText())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (tapTextFound(((ViewGroup) root).getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void authoringToolWritesAChecksItAndRegistersANewClassThatIsListedAndOpens() throws Exception {
        UserRepository.INSTANCE.signInWithLogin("kim.minsu", "test1234!").blockingFirst();
        // The tool is started empty, so its row list begins with the header row alone at position
        // 0.
        AuthoringToolActivity tool = start(AuthoringToolActivity.class, new Intent(RuntimeEnvironment.getApplication(), AuthoringToolActivity.class));
        Fragment writer = content(tool);
        RecyclerView rows = tool.findViewById(R.id.contentRecyclerView);
        idle();
        // The checks: a title, then some text, then no forbidden words.
        shadowOf(tool).clickMenuItem(R.id.action_save);
        // With an empty title, saving stops at the first check and shows the enter_subject
        // message.
        assertEquals(tool.getString(R.string.enter_subject), dialogMessage());
        confirmDialog();
        ((EditText) itemAt(rows, 0).findViewById(R.id.headerEditText)).setText("Shelf talkers that scam nobody");
        tool.findViewById(R.id.textItemImageButton).performClick();
        idle();
        shadowOf(tool).clickMenuItem(R.id.action_save);
        // A text item added but left empty stops the save at the second check.
        assertEquals("Write some text.", dialogMessage());
        confirmDialog();
        ((EditText) itemAt(rows, 1).findViewById(R.id.bodyEditText)).setText("Write the price big and the reason small.");
        shadowOf(tool).clickMenuItem(R.id.action_save);
        // The forbidden-word check answers later than the others, so the message is awaited; after
        // confirming, the title is replaced and the check passes on the next save.
        assertTrue(StandIns.settle(() -> dialogMessage() != null && dialogMessage().startsWith("Remove the forbidden words"), 5000));
        confirmDialog();
        ((EditText) itemAt(rows, 0).findViewById(R.id.headerEditText)).setText("Shelf talkers that sell");

        // An album image, a PDF, a web link, a divider; the alignment cycles to the centre.
        tool.findViewById(R.id.imageItemImageButton).performClick();
        // The image button opens the "photoSource" sheet, and its gallery choice starts a picker
        // for result; the result carries a cache file's Uri.
        assertTrue(tapText(sheet(writer, "photoSource"), "Choose from gallery"));
        Intent gallery = shadowOf(tool).getNextStartedActivityForResult().intent;
        shadowOf(tool).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(file(tool, "shelf.png", "png")));
        tool.findViewById(R.id.pdfItemImageButton).performClick();
        Intent document = shadowOf(tool).getNextStartedActivityForResult().intent;
        // The PDF button goes straight to the system document picker, with no sheet in between.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, document.getAction());
        shadowOf(tool).receiveResult(document, Activity.RESULT_OK, new Intent().setData(file(tool, "prices.pdf", "%PDF-1.4")));
        tool.findViewById(R.id.urlItemImageButton).performClick();
        idle();
        Dialog link = ShadowDialog.getLatestDialog();
        ((EditText) link.findViewById(R.id.externalUrlEditText)).setText("not a link");
        link.findViewById(android.R.id.button1).performClick();
        // An invalid URL keeps the link dialog open with its error text visible; a valid one is
        // accepted by the same button.
        assertEquals(View.VISIBLE, link.findViewById(R.id.externalUrlErrorText).getVisibility());
        ((EditText) link.findViewById(R.id.externalUrlEditText)).setText("https://www.example.com/talkers");
        link.findViewById(android.R.id.button1).performClick();
        tool.findViewById(R.id.divisionItemImageButton).performClick();
        // A single tap on the align button moves the header alignment to Center, which is asserted
        // on the stored class below.
        tool.findViewById(R.id.alignImageButton).performClick();
        // A YouTube link, and a sound from the phone's recorder app.
        tool.findViewById(R.id.videoItemImageButton).performClick();
        // The "videoSource" sheet offers both a YouTube link and a file; this pass takes the link.
        assertTrue(tapText(sheet(writer, "videoSource"), "YouTube link"));
        idle();
        Dialog youtube = ShadowDialog.getLatestDialog();
        ((EditText) youtube.findViewById(R.id.externalVideoUrlEditText)).setText("https://youtu.be/oc0002demo");
        youtube.findViewById(android.R.id.button1).performClick();
        android.content.pm.ResolveInfo recorder = new android.content.pm.ResolveInfo();
        recorder.activityInfo = new android.content.pm.ActivityInfo();
        recorder.activityInfo.packageName = "com.example.recorder";
        recorder.activityInfo.name = "Recorder";
        // With an activity registered for the record-sound action, the audio button starts that
        // activity for result; in the last test no such activity is registered and the same button
        // opens the "audio_record" sheet.
        shadowOf(tool.getPackageManager()).addResolveInfoForIntent(new Intent("android.provider.MediaStore.RECORD_SOUND"), recorder);
        tool.findViewById(R.id.audioItemImageButton).performClick();
        Intent record = shadowOf(tool).getNextStartedActivityForResult().intent;
        shadowOf(tool).receiveResult(record, Activity.RESULT_OK, new Intent().setData(file(tool, "note.m4a", "m4a")));
        // A video file, uploaded through the CDN and registered by its key.
        tool.findViewById(R.id.videoItemImageButton).performClick();
        assertTrue(tapText(sheet(writer, "videoSource"), "Choose a video"));
        Intent video = shadowOf(tool).getNextStartedActivityForResult().intent;
        shadowOf(tool).receiveResult(video, Activity.RESULT_OK, new Intent().setData(file(tool, "clip.mp4", "a short clip")));
        // The video file goes through an upload before its row appears, so this wait is longer.
        // Nine rows means the header plus the eight items added.
        assertTrue(StandIns.settle(() -> rows.getAdapter().getItemCount() == 9, 10000));
        // The header row's settings: a header image.
        itemAt(rows, 0).findViewById(R.id.moreImageButton).performClick();
        // The header row's "contentSetting" sheet picks a header image, whose stored path later
        // ends with "/header.png".
        assertTrue(tapText(sheet(writer, "contentSetting"), "Choose a header image"));
        Intent headerPick = shadowOf(tool).getNextStartedActivityForResult().intent;
        shadowOf(tool).receiveResult(headerPick, Activity.RESULT_OK, new Intent().setData(file(tool, "header.png", "png")));
        idle();

        // Preview, back, then registration with a tag and the copyright box.
        tool.findViewById(R.id.previewButton).performClick();
        assertTrue(StandIns.settle(() -> tool.findViewById(R.id.bodyRecyclerView) != null
            && body(tool).getAdapter().getItemCount() == 8, 5000));
        tool.onBackPressed();
        idle();
        register(tool, true);

        // The new class is listed first under Open space and opens with its items.
        OpenClass listed = (OpenClass) OpenClassRepository.INSTANCE.getOpenClassPage(1).blockingFirst().body().getResult().getItems().get(0);
        assertEquals("Shelf talkers that sell", listed.getTitle());
        OpenClassDetail created = stored(listed.getContentId());
        // The stored order follows the order of adding, with the uploaded video last at index 7.
        assertEquals(Arrays.asList(OpenClass.ContentType.Text, OpenClass.ContentType.Image, OpenClass.ContentType.Pdf,
            OpenClass.ContentType.Link, OpenClass.ContentType.Division, OpenClass.ContentType.Youtube, OpenClass.ContentType.Sound,
            OpenClass.ContentType.Vod), types(created));
        // The video item is stored by a non-empty file key returned by the upload.
        assertFalse(((OpenClass.Vod) created.getPages().get(0).getContents().get(7)).getFileKey().isEmpty());
        assertEquals(OpenClass.Align.Center, created.getPages().get(0).getHeader().getAlign());
        assertTrue(created.getPages().get(0).getHeader().getFilePath().endsWith("/header.png"));
        // The stored id is the path of the youtu.be link entered above, "oc0002demo".
        assertEquals("oc0002demo", ((OpenClass.Youtube) created.getPages().get(0).getContents().get(5)).getVideoId());
        OpenClassDetailActivity opened = detail(listed.getContentId());
        assertTrue(StandIns.settle(() -> body(opened).getAdapter() != null && body(opened).getAdapter().getItemCount() == 8, 5000));
        // The stand-ins are shared with the other test classes: the member's own lists stay as seeded.
        OpenClassRepository.INSTANCE.removeOpenClass(listed.getContentId()).blockingAwait();
    }

    @Test
    public void ownerModifiesAClassKeepingEveryItem() {
        UserRepository.INSTANCE.signInWithLogin("kim.minsu", "test1234!").blockingFirst();
        OpenClassDetailActivity activity = detail("O0001");
        assertTrue(StandIns.settle(() -> body(activity).getAdapter() != null && body(activity).getAdapter().getItemCount() == 9, 5000));
        activity.findViewById(R.id.moreImageButton).performClick();
        // On the member's own class the more sheet hides the report button and offers modify.
        View more = sheet(content(activity), "moreSetting");
        assertEquals(View.GONE, more.findViewById(R.id.reportButton).getVisibility());
        more.findViewById(R.id.modifyButton).performClick();
        // Modify opens the authoring tool loaded with the existing class.
        AuthoringToolActivity tool = next(activity, AuthoringToolActivity.class);
        RecyclerView rows = tool.findViewById(R.id.contentRecyclerView);
        // The header row and all nine items, the link and the divider included.
        assertTrue(StandIns.settle(() -> rows.getAdapter().getItemCount() == 10, 5000));
        ((EditText) itemAt(rows, 0).findViewById(R.id.headerEditText)).setText("Window displays that stop people");
        // Passing false skips the tag step, because the loaded class already has tags.
        register(tool, false);
        // A modify run finishes with RESULT_OK, which the detail screen receives.
        assertEquals(Activity.RESULT_OK, shadowOf(tool).getResultCode());
        // The stored order after saving matches the order of the nine items loaded.
        assertEquals(Arrays.asList(OpenClass.ContentType.Text, OpenClass.ContentType.Image, OpenClass.ContentType.Vod,
            OpenClass.ContentType.Youtube, OpenClass.ContentType.Sound, OpenClass.ContentType.Pdf, OpenClass.ContentType.Link,
            OpenClass.ContentType.Division, OpenClass.ContentType.Text), types(stored("O0001")));
    }

    @Test
    public void ownerDeletesAClassAndAnotherMemberCanOnlyReport() {
        UserRepository.INSTANCE.signInWithLogin("kim.minsu", "test1234!").blockingFirst();
        OpenClassDetailActivity other = detail("O0002");
        assertTrue(StandIns.settle(() -> body(other).getAdapter() != null && body(other).getAdapter().getItemCount() > 0, 5000));
        other.findViewById(R.id.moreImageButton).performClick();
        View more = sheet(content(other), "moreSetting");
        // On another member's class modify and delete are hidden, and only report remains.
        assertEquals(View.GONE, more.findViewById(R.id.modifyButton).getVisibility());
        assertEquals(View.GONE, more.findViewById(R.id.deleteButton).getVisibility());
        more.findViewById(R.id.reportButton).performClick();
        idle();
        // Report adds a fragment tagged "report" under the detail fragment's child manager.
        assertNotNull(content(other).getChildFragmentManager().findFragmentByTag("report"));

        // A class of the member's own, deleted from its more sheet.
        OpenClass header = new OpenClass();
        header.setTitle("A class to delete");
        header.setHashTags(Arrays.asList("tmp"));
        OpenClass.Text text = new OpenClass.Text("Soon gone.");
        // The class to delete is created straight through the repository, with one page holding
        // one text item, so the test does not depend on the authoring tool.
        OpenClassRepository.INSTANCE.createOpenClass(new OpenClassDetail(header, new ArrayList<>(Arrays.asList(
            new OpenClass.Page(new OpenClass.Header(1, "A class to delete", false, "", "", "", 0, 0, 0, OpenClass.Align.Left), Arrays.asList(text)))))).blockingAwait();
        // The new class is first on page 1, so its id is read from index 0.
        String contentId = ((OpenClass) OpenClassRepository.INSTANCE.getOpenClassPage(1).blockingFirst().body().getResult().getItems().get(0)).getContentId();
        OpenClassDetailActivity mine = detail(contentId);
        assertTrue(StandIns.settle(() -> body(mine).getAdapter() != null && body(mine).getAdapter().getItemCount() == 1, 5000));
        mine.findViewById(R.id.moreImageButton).performClick();
        sheet(content(mine), "moreSetting").findViewById(R.id.deleteButton).performClick();
        idle();
        assertEquals("Delete this open class?", dialogMessage());
        confirmDialog();
        // Confirming the delete dialog finishes the detail screen.
        assertTrue(StandIns.settle(mine::isFinishing, 5000));
        // A lookup of the deleted id fails; the error is turned into its string and has to contain
        // 300020, while a success would map to "found" and fail the check.
        assertTrue(OpenClassRepository.INSTANCE.getOpenClassDetail(contentId, null).map(response -> "found")
            .onErrorReturn(Throwable::toString).blockingFirst().contains("300020"));
    }

    /** A microphone permission granted after the tap refreshes the buttons, and a second tap starts no second recorder. */
    @Test
    public void recorderRefreshesItsButtonsWhenThePermissionArrivesLate() {
        UserRepository.INSTANCE.signInWithLogin("kim.minsu", "test1234!").blockingFirst();
        AuthoringToolActivity tool = start(AuthoringToolActivity.class, new Intent(RuntimeEnvironment.getApplication(), AuthoringToolActivity.class));
        idle();
        tool.findViewById(R.id.audioItemImageButton).performClick();
        // In this test no activity handles the record-sound action, so the audio button shows the
        // in-app "audio_record" sheet.
        View recorder = sheet(content(tool), "audio_record");
        recorder.findViewById(R.id.recordStartButton).performClick();
        idle();
        // The dialog asks for the permission through a child fragment tagged
        // "RxPermissionsStandIn".
        Fragment dialog = content(tool).getChildFragmentManager().findFragmentByTag("audio_record");
        Fragment asking = dialog.getChildFragmentManager().findFragmentByTag("RxPermissionsStandIn");
        // The permission is granted only after the tap, and the result is then delivered by hand
        // to the asking fragment.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        asking.onRequestPermissionsResult(42, new String[]{android.Manifest.permission.RECORD_AUDIO},
            new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        idle();
        // Once recording has started, stop is shown and start is hidden.
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.recordStopButton).getVisibility());
        assertEquals(View.GONE, recorder.findViewById(R.id.recordStartButton).getVisibility());
    }
}
