/*
 * Displays a PDF whose Uri and optional file name arrive in the fragment arguments. openPdf picks
 * a route by scheme: file and content URIs go straight into the PDFView, while http and https URIs
 * are fetched through FileRepository and streamed into it. Any other scheme ends in an
 * unsupported-format error. A ProgressView shows a loading state first, then the content or an
 * error with a retry that runs openPdf again. Each result invalidates the options menu, whose
 * download item appears only for remote URIs once content shows and hands the file to
 * DownloadHelper. Tapping the PDF toggles the activity-scoped PdfVisibilityViewModel, and
 * subscriptions live in a CompositeDisposable disposed in onDestroy.
 */
package com.lanbelor.acropolis.mobile.view.viewer;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import androidx.core.net.UriKt;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.error.AppError;
import com.lanbelor.acropolis.mobile.repository.FileRepository;
import com.lanbelor.acropolis.mobile.util.DebugLog;
import com.lanbelor.acropolis.mobile.util.DownloadHelper;
import com.lanbelor.acropolis.mobile.extensions.ErrorMapperKt;
import com.lanbelor.acropolis.mobile.extensions.FragmentUtilsKt;
import com.lanbelor.acropolis.mobile.view.common.ProgressController;
import com.lanbelor.acropolis.mobile.view.common.ProgressView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.rxkotlin.DisposableKt;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.ResponseBody;
import retrofit2.Response;

public final class PdfViewerFragment extends Fragment {
    public static final Companion companion = new Companion(null);
    /**
     * The lazy fields read the arguments only on first use, because arguments are not yet set
     * while the constructor runs.
     */
    private final Lazy fileNameLazy;
    private final Lazy pdfUriLazy;
    /**
     * Lives until onDestroy rather than onDestroyView, so a request can finish after the view is
     * gone; the getView checks in downloadRemotePdf handle that case.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private HashMap viewCache;
    /**
     * Resolved against the activity, so every fragment in the same activity shares one visibility
     * state.
     */
    private final Lazy viewModelLazy;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * The argument keys here must match the ones read by PdfUriProvider and FileNameProvider.
         */
        public final PdfViewerFragment newInstance(Uri pdfUrl, String fileName) {
            PdfViewerFragment fragment = new PdfViewerFragment();
            Bundle args = new Bundle();
            args.putParcelable("arg.PDF_URI", pdfUrl);
            args.putString("arg.FILE_NAME", fileName);
            fragment.setArguments(args);
            return fragment;
        }
    }

    private final class PdfUriProvider implements Function0<Uri> {
        @Override
        public final Uri invoke() {
            // Both requireArguments and checkNotNull throw when the fragment was created without a
            // Uri argument, so a Uri must always be supplied.
            Parcelable parcelable = requireArguments().getParcelable("arg.PDF_URI");
            Intrinsics.checkNotNull(parcelable);
            return (Uri) parcelable;
        }
    }

    private final class FileNameProvider implements Function0<String> {
        @Override
        public final String invoke() {
            // May return null; downloadPdf treats null and empty alike.
            return requireArguments().getString("arg.FILE_NAME");
        }
    }

    private final class ViewModelInitializer implements Function0<PdfVisibilityViewModel> {
        @Override
        public final PdfVisibilityViewModel invoke() {
            return ViewModelProviders.of(requireActivity()).get(PdfVisibilityViewModel.class);
        }
    }

    private static final class ShowDownloadInProgress implements Function0<Unit> {
        private final PdfViewerFragment fragment;

        ShowDownloadInProgress(PdfViewerFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final Unit invoke() {
            FragmentUtilsKt.showToast(fragment, R.string.download_in_progress);
            return Unit.INSTANCE;
        }
    }

    public PdfViewerFragment() {
        this.pdfUriLazy = LazyKt.lazy(new PdfUriProvider());
        this.fileNameLazy = LazyKt.lazy(new FileNameProvider());
        this.viewModelLazy = LazyKt.lazy(new ViewModelInitializer());
    }

    private final PdfVisibilityViewModel getViewModel() {
        return (PdfVisibilityViewModel) this.viewModelLazy.getValue();
    }

    private final String getFileName() {
        return (String) this.fileNameLazy.getValue();
    }

    private final Uri getPdfUri() {
        return (Uri) this.pdfUriLazy.getValue();
    }

    /**
     * Makes the host rebuild the menu, which reruns onPrepareOptionsMenu so the download item's
     * visibility follows the progress state after a load or failure.
     */
    private final void invalidateOptionsMenu() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    private final boolean isRemoteUri(Uri uri) {
        // areEqual tolerates a null scheme, which yields false; the match is case-sensitive, so a
        // scheme such as "HTTPS" counts as not remote.
        return Intrinsics.areEqual(uri.getScheme(), "http") || Intrinsics.areEqual(uri.getScheme(), "https");
    }

    /**
     * The throwable is mapped to a user message id, and the retry action restarts the whole
     * openPdf sequence rather than the failed step.
     */
    private final void showDownloadFailure(Throwable e) {
        DebugLog.instance.errorWithThrowable("PdfViewerFragment", "Failed download pdf file.", e);
        // The error view offers a retry that reopens the PDF
        ProgressController.Defaults.setErrorMode$default((ProgressView) findCachedView(ViewIds.progressView), ErrorMapperKt.toErrorMsgId(e), false, 2, null).setActionBlock(true, () -> {
            openPdf();
            return Unit.INSTANCE;
        });
        invalidateOptionsMenu();
    }

    /**
     * Registers completion and error callbacks before load() starts rendering, so every source
     * ends in either showContent or the error view.
     */
    private final void loadPdfConfigurator(PDFView.Configurator configurator) {
        configurator.onLoad(new OnLoadCompleteListener() {
            @Override
            public final void loadComplete(int it) {
                ((ProgressView) PdfViewerFragment.this.findCachedView(ViewIds.progressView)).showContent();
                PdfViewerFragment.this.invalidateOptionsMenu();
            }
        }).onError(new OnErrorListener() {
            @Override
            public final void onError(Throwable it) {
                PdfViewerFragment.this.showDownloadFailure(it);
            }
        }).load();
    }

    /**
     * Returns true in every case, so the menu event counts as handled even though the download
     * itself runs asynchronously.
     */
    private final boolean downloadPdf() {
        String name;
        CharSequence currentName = getFileName();
        // With no usable file name, a name is guessed from the Uri string via
        // URLUtil.guessFileName.
        if (currentName == null || currentName.length() == 0) {
            name = URLUtil.guessFileName(getPdfUri().toString(), null, null);
        } else {
            name = getFileName();
            Intrinsics.checkNotNull(name);
        }
        final String fileName = name;
        Context context = requireContext();
        DownloadHelper downloadHelper = new DownloadHelper(context, this, new DownloadHelper.Listener() {
            @Override
            public void onDownloadReady(Uri localUri, String mimeType) {
                DebugLog.instance.debug("PdfViewerFragment", "Downloaded pdf name=" + fileName + ", local=" + localUri + ", mimeType=" + mimeType);
                // The completion toast appears only when the helper reports a local Uri.
                if (localUri != null) {
                    PdfViewerFragment pdfViewerFragment = PdfViewerFragment.this;
                    String string = pdfViewerFragment.getString(R.string.download_completed_format, fileName);
                    FragmentUtilsKt.showToast(pdfViewerFragment, string);
                }
            }
        });
        DebugLog.instance.debug("PdfViewerFragment", "Download pdf file " + getPdfUri());
        Uri pdfUri = getPdfUri();
        downloadHelper.enqueue(pdfUri, fileName, true, true, new ShowDownloadInProgress(this));
        // Adding the helper to disposables ties its lifetime to the fragment, so onDestroy
        // disposes it along with the other subscriptions.
        this.disposables.add(downloadHelper);
        return true;
    }

    /**
     * Called from onDestroyView so lookups after the view is recreated find views in the new
     * hierarchy, not the destroyed one.
     */
    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((PDFView) findCachedView(ViewIds.pdfView)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                PdfViewerFragment.this.getViewModel().toggleVisibility();
            }
        });
        openPdf();
    }

    /**
     * Same caching scheme as a view holder, but keyed to getView(); before onCreateView or after
     * onDestroyView it returns null and caches nothing.
     */
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View it = (View) this.viewCache.get(Integer.valueOf(i));
        if (it != null) {
            return it;
        }
        View rootView = getView();
        if (rootView == null) {
            return null;
        }
        it = rootView.findViewById(i);
        this.viewCache.put(Integer.valueOf(i), it);
        return it;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu are not invoked for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_content_view, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pdf_view, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing here cancels an unfinished remote fetch and the download helper along with the
        // fragment.
        this.disposables.dispose();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the download item is handled here; any other item goes to the default handling.
        if (item.getItemId() != R.id.action_download) {
            return super.onOptionsItemSelected(item);
        }
        return downloadPdf();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem downloadItem = menu.findItem(R.id.action_download);
        if (downloadItem != null) {
            // The item shows only when content is displayed and the Uri is remote: a local file
            // stays hidden even when rendered, and a remote file stays hidden while still loading
            // or after an error.
            downloadItem.setVisible(((ProgressView) findCachedView(ViewIds.progressView)).isShowingContent() && isRemoteUri(getPdfUri()));
        }
    }

    private final void downloadRemotePdf() {
        DebugLog.instance.debug("PdfViewerFragment", "Download pdf file " + getPdfUri());
        FileRepository repository = FileRepository.instance;
        String url = getPdfUri().toString();
        // The loading state is set on subscription, so a retry from the error view shows it again
        // before the request starts.
        Disposable disposable = repository.downloadFile(url).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public final void accept(Disposable d) {
                ProgressController.Defaults.setEmptyMode$default((ProgressView) PdfViewerFragment.this.findCachedView(ViewIds.progressView), false, 1, null);
            }
        }).subscribe(new Consumer<Response<ResponseBody>>() {
            @Override
            public final void accept(Response<ResponseBody> response) {
                ResponseBody body = response.body();
                // Once the view is gone, the body is closed and the result discarded.
                if (PdfViewerFragment.this.getView() == null) {
                    // The view is gone; onViewCreated opens the PDF again once a new view exists.
                    if (body != null) {
                        body.close();
                    }
                    return;
                }
                if (body != null) {
                    // The response body's stream is handed to the PDFView, and loadPdfConfigurator
                    // reports the outcome.
                    PDFView.Configurator fromStream = ((PDFView) PdfViewerFragment.this.findCachedView(ViewIds.pdfView)).fromStream(body.byteStream());
                    PdfViewerFragment.this.loadPdfConfigurator(fromStream);
                    return;
                }
                // A response without a body is reported as a network failure through the same
                // error view.
                PdfViewerFragment.this.showDownloadFailure(new AppError("network_failed", "Can not download pdf file."));
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable it) {
                // Errors that arrive after the view is destroyed are dropped, since there is no
                // ProgressView to show them.
                if (PdfViewerFragment.this.getView() == null) {
                    return;
                }
                PdfViewerFragment.this.showDownloadFailure(it);
            }
        });
        DisposableKt.addTo(disposable, this.disposables);
    }

    private final void openPdf() {
        DebugLog.instance.debug("PdfViewerFragment", "Open pdf uri " + getPdfUri());
        // The progress view is reset to its loading state first, so a retry from the error view
        // starts from that state.
        ProgressController.Defaults.setEmptyMode$default((ProgressView) findCachedView(ViewIds.progressView), false, 1, null);
        String scheme = getPdfUri().getScheme();
        // Local files and content URIs load directly; remote URIs are downloaded first
        if (!(scheme == null)) {
            PDFView.Configurator fromStream;
            // Each case confirms its match with equals, so a scheme whose hash coincides with a
            // case value but differs in text falls through to the unsupported-format error, as
            // does a null scheme.
            switch (scheme.hashCode()) {
                case 3143036:
                    if (scheme.equals("file")) {
                        // toFile is reached only after the scheme has been checked as "file".
                        fromStream = ((PDFView) findCachedView(ViewIds.pdfView)).fromFile(UriKt.toFile(getPdfUri()));
                        loadPdfConfigurator(fromStream);
                        return;
                    } else {
                        break;
                    }
                case 3213448:
                    if (scheme.equals("http")) {
                        downloadRemotePdf();
                        return;
                    } else {
                        break;
                    }
                case 99617003:
                    if (scheme.equals("https")) {
                        downloadRemotePdf();
                        return;
                    } else {
                        break;
                    }
                case 951530617:
                    if (scheme.equals("content")) {
                        fromStream = ((PDFView) findCachedView(ViewIds.pdfView)).fromUri(getPdfUri());
                        loadPdfConfigurator(fromStream);
                        return;
                    } else {
                        break;
                    }
            }
        }
        // Reached for a null scheme or any scheme other than the four handled, for example "ftp".
        ProgressController.Defaults.setErrorMode$default((ProgressView) findCachedView(ViewIds.progressView), R.string.not_support_format, false, 2, null);
    }
}
