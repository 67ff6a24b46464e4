/*
 * Edits one ideas entry, held as an Ideas.EntryEditable that is read lazily from the fragment
 * arguments Companion puts there. onViewCreated wires the attachment buttons and copies the entry
 * into the title, content and public-switch views. The picker result and the clear button change
 * the entry's attachment directly and refresh the attachment views. The save menu item runs
 * validateInput, then collectInput writes trimmed view text back into that same entry, which goes
 * to the activity-scoped IdeasViewModel while a progress dialog shows. The save subscription is
 * held in mDisposables, which onDestroyView clears along with the view cache.
 */
package com.lanbelor.acropolis.mobile.view.ideas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.textfield.TextInputLayout;
import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.model.data.Ideas;
import com.lanbelor.acropolis.mobile.util.DebugLog;
import com.lanbelor.acropolis.mobile.util.MimeUtils;
import com.lanbelor.acropolis.mobile.extensions.FragmentUtilsKt;
import com.lanbelor.acropolis.mobile.view.common.ProgressDialogHelper;

import kotlin.Unit;

import java.util.HashMap;

public final class IdeasEntryEditFragment extends Fragment {
    /**
     * EntryEditableInitializer reads the same key through its own string literal, so a change here
     * has to be made there too.
     */
    private static final String ARG_EDITABLE = "arg.ENTRY_EDITABLE";
    public static final Companion Companion = new Companion(null);
    private static final String TAG = "IdeasEntryEditFragment";
    /**
     * Neither lazy value is computed in the constructor; the first getter call runs its
     * initializer and later calls reuse that result.
     */
    private final kotlin.Lazy mEntryEditable$delegate;
    private final kotlin.Lazy mIdeasViewModel$delegate;
    /**
     * Maps a view id to its View for _$_findCachedViewById; it is created on the first lookup and
     * emptied in onDestroyView, so a recreated view is searched afresh.
     */
    private HashMap _$_findViewCache;
    /**
     * onDestroyView calls clear(), which disposes pending saves but leaves the container usable
     * for saves made after a new view is created.
     */
    private final io.reactivex.disposables.CompositeDisposable mDisposables = new io.reactivex.disposables.CompositeDisposable();

    public static final class Companion {
        private Companion() {
        }

        /**
         * The marker argument is ignored; this only delegates to the private constructor.
         */
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Builds a new editable through Ideas.EntryEditable.CREATOR.newer with the given id and
         * hands it to newInstanceFor, so both factories store the argument the same way.
         */
        public final IdeasEntryEditFragment newInstanceForId(String ideasId) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(ideasId, "ideasId");
            return newInstanceFor(Ideas.EntryEditable.CREATOR.newer(ideasId));
        }

        /**
         * Stores the editable as a Parcelable under ARG_EDITABLE; the fragment reads it back only
         * on the first getMEntryEditable call.
         */
        public final IdeasEntryEditFragment newInstanceFor(Ideas.EntryEditable entryEditable) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(entryEditable, "editable");
            IdeasEntryEditFragment ideasEntryEditFragment = new IdeasEntryEditFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable(IdeasEntryEditFragment.ARG_EDITABLE, entryEditable);
            ideasEntryEditFragment.setArguments(bundle);
            return ideasEntryEditFragment;
        }
    }

    /**
     * Holds the fragment as an Object and casts it on each click; onViewCreated creates it with
     * this.
     */
    final class OpenFilePickerClickListener implements View.OnClickListener {
        private final Object fragment;

        OpenFilePickerClickListener(Object fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View view) {
            ((IdeasEntryEditFragment) this.fragment).openFilePicker();
        }
    }

    /**
     * Same shape as OpenFilePickerClickListener, but each click runs clearAttachment.
     */
    final class ClearAttachmentClickListener implements View.OnClickListener {
        private final Object fragment;

        ClearAttachmentClickListener(Object fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View view) {
            ((IdeasEntryEditFragment) this.fragment).clearAttachment();
        }
    }

    /**
     * Runs after a successful save, on the main thread because of observeOn in saveEntry; it shows
     * the toast and then finishes the activity.
     */
    final class SaveCompletedAction implements io.reactivex.functions.Action {
        private final Object fragment;

        SaveCompletedAction(Object fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void run() {
            FragmentUtilsKt.showToast((IdeasEntryEditFragment) this.fragment, R.string.completed_to_save);
            FragmentUtilsKt.finishActivity((IdeasEntryEditFragment) this.fragment);
        }
    }

    /**
     * Reaches the private logSaveFailure through the static access$logSaveFailure bridge.
     */
    final class SaveFailedConsumer implements io.reactivex.functions.Consumer<Throwable> {
        private final Object fragment;

        SaveFailedConsumer(Object fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void accept(Throwable error) {
            IdeasEntryEditFragment.access$logSaveFailure((IdeasEntryEditFragment) this.fragment, error);
        }
    }

    final class EntryEditableInitializer extends kotlin.jvm.internal.Lambda<Ideas.EntryEditable> implements kotlin.jvm.functions.Function0<Ideas.EntryEditable> {
        EntryEditableInitializer() {
            super(0);
        }

        @Override
        public final Ideas.EntryEditable invoke() {
            Bundle bundle = IdeasEntryEditFragment.this.getArguments();
            // A null bundle or a missing entry both yield null here, and that null goes on to
            // Intrinsics.checkNotNull; only fragments made through Companion carry the argument.
            Ideas.EntryEditable entryEditable = bundle != null ? (Ideas.EntryEditable) bundle.getParcelable("arg.ENTRY_EDITABLE") : null;
            // The failure for a missing argument comes on the first read of the entry, normally in
            // onViewCreated, not when the fragment is constructed.
            kotlin.jvm.internal.Intrinsics.checkNotNull(entryEditable);
            return entryEditable;
        }
    }

    /**
     * Runs on the first save; requireActivity throws if the fragment is not attached at that
     * moment.
     */
    final class IdeasViewModelInitializer extends kotlin.jvm.internal.Lambda<IdeasViewModel> implements kotlin.jvm.functions.Function0<IdeasViewModel> {
        IdeasViewModelInitializer() {
            super(0);
        }

        @Override
        public final IdeasViewModel invoke() {
            // The view model is looked up from requireActivity(), not from this fragment, so its lifetime
            // follows whatever requireActivity() returns.
            ViewModel viewModel = ViewModelProviders.of(IdeasEntryEditFragment.this.requireActivity()).get(IdeasViewModel.class);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(viewModel, "ViewModelProviders.of(re…easViewModel::class.java)");
            return (IdeasViewModel) viewModel;
        }
    }

    /**
     * Only the initializers are created here, so nothing touches the arguments or the activity
     * until a getter is first called after setArguments and attach.
     */
    public IdeasEntryEditFragment() {
        this.mIdeasViewModel$delegate = kotlin.LazyKt.lazy(new IdeasViewModelInitializer());
        this.mEntryEditable$delegate = kotlin.LazyKt.lazy(new EntryEditableInitializer());
    }

    private final Ideas.EntryEditable getMEntryEditable() {
        return (Ideas.EntryEditable) this.mEntryEditable$delegate.getValue();
    }

    private final IdeasViewModel getMIdeasViewModel() {
        return (IdeasViewModel) this.mIdeasViewModel$delegate.getValue();
    }

    /**
     * Turns a picker result into an attachment on the entry, marks the attachment as changed and
     * refreshes the attachment views.
     */
    private final void handleAttachResult(int resultCode, Intent intent) {
        // Only RESULT_OK with a returned Intent counts; a cancelled picker leaves the current
        // attachment as it was.
        if (resultCode == Activity.RESULT_OK && intent != null) {
            DebugLog.instance.debug(TAG, "Picked attach file is [" + intent.getData() + "]");
            Uri data = intent.getData();
            // RESULT_OK with an Intent but no data Uri is ignored, leaving the attachment
            // unchanged.
            if (data != null) {
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(data, "it");
                MimeUtils.UriInfo uriInfo = MimeUtils.INSTANCE.getUriInfo(data);
                Ideas.EntryEditable mEntryEditable = getMEntryEditable();
                String displayName = uriInfo.getDisplayName();
                String string = data.toString();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string, "it.toString()");
                // Replaces any earlier attachment; the first field is "", the second is the
                // display name from MimeUtils and the third is the Uri's toString().
                mEntryEditable.setAttachFile(new Ideas.Attachment("", displayName, string));
                // Set to true even when the same file is picked again.
                getMEntryEditable().setAttachChanged(true);
                updateAttachFileViews();
            }
        }
    }

    /**
     * Static bridge that lets SaveFailedConsumer call the private logSaveFailure.
     */
    public static final void access$logSaveFailure(IdeasEntryEditFragment ideasEntryEditFragment, Throwable error) {
        ideasEntryEditFragment.logSaveFailure(error);
    }

    /**
     * Writes the view state into the given entry. saveEntry calls it only after validateInput has
     * passed and passes the lazily held entry itself, so the view model receives these edits. A
     * title of "  Plan  " is stored as "Plan".
     */
    private final void collectInput(Ideas.EntryEditable entryEditable) {
        EditText editText = (EditText) _$_findCachedViewById(ViewIds.titleEditText);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(editText, "titleEditText");
        Editable text = editText.getText();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(text, "titleEditText.text");
        entryEditable.setTitle(kotlin.text.StringsKt.trim(text).toString());
        EditText editText2 = (EditText) _$_findCachedViewById(ViewIds.contentEditText);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(editText2, "contentEditText");
        Editable text2 = editText2.getText();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(text2, "contentEditText.text");
        entryEditable.setContent(kotlin.text.StringsKt.trim(text2).toString());
        SwitchCompat switchCompat = (SwitchCompat) _$_findCachedViewById(ViewIds.publicSwitch);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(switchCompat, "publicSwitch");
        entryEditable.setPublic(switchCompat.isChecked());
    }

    /**
     * Only logs and shows a toast; the activity stays open, so the user can save again.
     */
    private final void logSaveFailure(Throwable error) {
        DebugLog.instance.errorWithThrowable(TAG, "Failed add ideas entry.", error);
        FragmentUtilsKt.showToast(this, R.string.failed_to_save);
    }

    /**
     * Reverses collectInput without trimming, then ends with updateAttachFileViews so the
     * attachment views match the entry.
     */
    private final void populateFields(Ideas.EntryEditable entryEditable) {
        ((EditText) _$_findCachedViewById(ViewIds.titleEditText)).setText(entryEditable.getTitle());
        ((EditText) _$_findCachedViewById(ViewIds.contentEditText)).setText(entryEditable.getContent());
        SwitchCompat switchCompat = (SwitchCompat) _$_findCachedViewById(ViewIds.publicSwitch);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(switchCompat, "publicSwitch");
        switchCompat.setChecked(entryEditable.isPublic());
        updateAttachFileViews();
    }

    /**
     * onOk is attached to the positive button only, so it runs when OK is pressed and not when the
     * dialog is cancelled in another way.
     */
    private final void showErrorDialog(int messageId, kotlin.jvm.functions.Function0<Unit> onOk) {
        new AlertDialog.Builder(requireContext()).setMessage(messageId).setPositiveButton(R.string.ok, new DialogClickListener(onOk)).show();
    }

    // Shows an error dialog and focuses the offending field when the input is not valid.
    private final boolean validateInput() {
        // These two are set only by the content branches and used by the single showErrorDialog
        // call at the end; the title branch shows its own dialog and returns.
        int messageId;
        kotlin.jvm.functions.Function0<Unit> focusAction;
        EditText editText = (EditText) _$_findCachedViewById(ViewIds.titleEditText);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(editText, "titleEditText");
        Editable text = editText.getText();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(text, "titleEditText.text");
        // The title is checked first, so a blank title is reported even when the content is also
        // wrong; isBlank treats "" and "   " alike.
        if (kotlin.text.StringsKt.isBlank(text)) {
            // Once OK is pressed, focus moves to titleEditText.
            final class MetadataFocusAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
                MetadataFocusAction() {
                    super(0);
                }

                public final void focus() {
                    ((EditText) IdeasEntryEditFragment.this._$_findCachedViewById(ViewIds.titleEditText)).requestFocus();
                }

                @Override
                public final Object invoke() {
                    focus();
                    return Unit.INSTANCE;
                }
            }
            showErrorDialog(R.string.enter_subject, new MetadataFocusAction());
            return false;
        }
        EditText editText2 = (EditText) _$_findCachedViewById(ViewIds.contentEditText);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(editText2, "contentEditText");
        Editable text2 = editText2.getText();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(text2, "contentEditText.text");
        if (kotlin.text.StringsKt.isBlank(text2)) {
            // Once OK is pressed, focus moves to contentEditText.
            final class PriceFocusAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
                PriceFocusAction() {
                    super(0);
                }

                public final void focus() {
                    ((EditText) IdeasEntryEditFragment.this._$_findCachedViewById(ViewIds.contentEditText)).requestFocus();
                }

                @Override
                public final Object invoke() {
                    focus();
                    return Unit.INSTANCE;
                }
            }
            messageId = R.string.enter_content;
            focusAction = new PriceFocusAction();
        } else {
            // The length limit is checked only after the content is known to be non-blank, and it
            // comes from the counter max length of contentContainer.
            TextInputLayout textInputLayout = (TextInputLayout) _$_findCachedViewById(ViewIds.contentContainer);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(textInputLayout, "contentContainer");
            int counterMaxLength = textInputLayout.getCounterMaxLength();
            EditText editText3 = (EditText) _$_findCachedViewById(ViewIds.contentEditText);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(editText3, "contentEditText");
            // Compares the untrimmed length, so surrounding spaces count even though collectInput
            // trims them later. With a limit of 1000, 1001 characters fail and exactly 1000 pass.
            if (counterMaxLength < editText3.getText().length()) {
                // Also focuses contentEditText; it differs from PriceFocusAction only in the
                // message shown with it.
                final class DescriptionFocusAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
                    DescriptionFocusAction() {
                        super(0);
                    }

                    public final void focus() {
                        ((EditText) IdeasEntryEditFragment.this._$_findCachedViewById(ViewIds.contentEditText)).requestFocus();
                    }

                    @Override
                    public final Object invoke() {
                        focus();
                        return Unit.INSTANCE;
                    }
                }
                messageId = R.string.overflow_content_cafe;
                focusAction = new DescriptionFocusAction();
            } else {
                // The only path that returns true: the title is not blank, the content is not
                // blank and the content is within the limit.
                return true;
            }
        }
        showErrorDialog(messageId, focusAction);
        return false;
    }

    public void _$_clearFindViewByIdCache() {
        HashMap map = this._$_findViewCache;
        if (map != null) {
            map.clear();
        }
    }

    /**
     * Returns the cached view, or else searches getView() and caches the result. With no view,
     * before onCreateView or after onDestroyView, it returns null and caches nothing, and callers'
     * null checks then fail.
     */
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View root = getView();
        if (root == null) {
            return null;
        }
        View found = root.findViewById(id);
        // A null result is cached too, but the non-null check above treats it as a miss, so that
        // id is searched again on the next call.
        this._$_findViewCache.put(Integer.valueOf(id), found);
        return found;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1 is the attachment picker started in openFilePicker().
        if (requestCode != 1) {
            super.onActivityResult(requestCode, resultCode, intent);
        } else {
            // Any other request code goes to super.onActivityResult.
            handleAttachResult(resultCode, intent);
        }
    }

    @Override
    public void onAttach(Context context) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        // Without this call the fragment receives neither onCreateOptionsMenu nor
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(menu, "menu");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(menuInflater, "inflater");
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_ideas_entry_add, menu);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return layoutInflater.inflate(R.layout.fragment_ideas_entry_edit, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing a pending save stops its callbacks from touching views that are gone, and the
        // doFinally set in saveEntry also runs on dispose, so the progress dialog is dismissed.
        this.mDisposables.clear();
        // Cached views belong to the destroyed layout, so the cache is emptied before the next
        // onCreateView.
        _$_clearFindViewByIdCache();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(menuItem, "item");
        // Only R.id.action_save is handled here; every other item goes to super.onOptionsItemSelected.
        if (menuItem.getItemId() != R.id.action_save) {
            return super.onOptionsItemSelected(menuItem);
        }
        // The item counts as handled even when validation fails and nothing is saved.
        saveEntry();
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        ((ImageButton) _$_findCachedViewById(ViewIds.attachFileAddButton)).setOnClickListener(new OpenFilePickerClickListener(this));
        ((ImageButton) _$_findCachedViewById(ViewIds.attachFileRemoveButton)).setOnClickListener(new ClearAttachmentClickListener(this));
        // The first read of the lazy entry usually happens here; it fails if the fragment was
        // created without the argument.
        Ideas.EntryEditable entryEditable = getMEntryEditable();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(entryEditable, "mEntryEditable");
        populateFields(entryEditable);
    }

    public void openFilePicker() {
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("*/*");
        intent.putExtra("android.intent.extra.MIME_TYPES", getResources().getStringArray(R.array.ideas_attach_mime_types));
        startActivityForResult(intent, 1);
    }

    /**
     * Marks the attachment as changed so the cleared attachment goes to the view model with the
     * next save.
     */
    public void clearAttachment() {
        getMEntryEditable().setAttachFile(null);
        getMEntryEditable().setAttachChanged(true);
        updateAttachFileViews();
    }

    /**
     * Validates, copies the views into the entry, shows a progress dialog and subscribes to the
     * view model's save. Success shows a toast and finishes the activity; failure logs and shows a
     * toast.
     */
    public void saveEntry() {
        if (validateInput()) {
            Ideas.EntryEditable entryEditable = getMEntryEditable();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(entryEditable, "mEntryEditable");
            collectInput(entryEditable);
            DebugLog.instance.debug(TAG, "Save ideas entry " + getMEntryEditable());
            ProgressDialogHelper progressDialogHelper = ProgressDialogHelper.INSTANCE;
            Context context = requireContext();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
            // The dialog is shown before subscribing, and only the doFinally below dismisses it.
            AlertDialog progressDialog = progressDialogHelper.showDialogFromId(context, R.string.save_in_progress);
            IdeasViewModel mIdeasViewModel = getMIdeasViewModel();
            Ideas.EntryEditable mEntryEditable = getMEntryEditable();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(mEntryEditable, "mEntryEditable");
            // The save result is delivered on the scheduler from io.reactivex.android.schedulers.AndroidSchedulers.mainThread().
            io.reactivex.Completable saveCompletable = mIdeasViewModel.saveEntry(mEntryEditable).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
            DialogDismisser dialogDismisser = new DialogDismisser(progressDialog);
            // doFinally comes after observeOn, so it dismisses the dialog on the main thread after
            // SaveCompletedAction or SaveFailedConsumer has run, and also on dispose.
            io.reactivex.disposables.Disposable disposable = saveCompletable.doFinally(new CallbackAction(dialogDismisser)).subscribe(new SaveCompletedAction(this), new SaveFailedConsumer(this));
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(disposable, "mIdeasViewModel.saveIdea…ed(it)\n                })");
            // Adding the subscription to mDisposables ties it to the release that onDestroyView performs.
            io.reactivex.rxkotlin.DisposableKt.addTo(disposable, this.mDisposables);
        }
    }

    /**
     * The add button and the attached-file group are never visible together. With an attachment,
     * hasAttachment is 1: the button is GONE, the group is VISIBLE and the name is shown. Without
     * one, the states swap and the name is set to null.
     */
    private final void updateAttachFileViews() {
        // 1 when the entry has an attachment, 0 when it has none; it chooses each visibility
        // below.
        int hasAttachment;
        Ideas.Attachment attachFile = getMEntryEditable().getAttachFile();
        if (attachFile != null) {
            hasAttachment = 1;
        } else {
            hasAttachment = 0;
        }
        ImageButton imageButton = (ImageButton) _$_findCachedViewById(ViewIds.attachFileAddButton);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(imageButton, "attachFileAddButton");
        imageButton.setVisibility(hasAttachment != 0 ? View.GONE : View.VISIBLE);
        Group group = (Group) _$_findCachedViewById(ViewIds.attachedFileGroup);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(group, "attachedFileGroup");
        group.setVisibility(hasAttachment != 0 ? View.VISIBLE : View.GONE);
        AppCompatTextView appCompatTextView = (AppCompatTextView) _$_findCachedViewById(ViewIds.attachFileNameTextView);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(appCompatTextView, "attachFileNameTextView");
        // A null text clears any file name left from an earlier attachment.
        appCompatTextView.setText(attachFile != null ? attachFile.getFileName() : null);
    }
}
