/*
 * Gives RecyclerView rows a holder that keeps its root view and a layout id, and finds child views
 * by id through a per-holder cache, so each id is searched only once. Subclasses implement bind
 * for their item type. The companion's create inflates a layout and returns a holder whose bind
 * passes the item and position to a supplied function. LoadMoreAdapter reads the layout id to tell
 * its own row apart from item rows.
 */
package com.lanbelor.acropolis.mobile.view.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbelor.acropolis.mobile.model.data.AcroContent;
import com.lanbelor.acropolis.mobile.model.data.HashTag;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlinx.android.extensions.LayoutContainer;

import java.util.HashMap;
import java.util.List;

/**
 * A view holder for common adapters display items in the list.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder implements LayoutContainer {
    /**
     * Companion and companion refer to the same single instance.
     */
    public static final Companion Companion = new Companion(null);
    public static final Companion companion = Companion;
    private HashMap viewCache;

    private final View containerView;
    private final int layoutId;

    public BaseViewHolder (View containerView, int layoutId){
        super (containerView);
        this.containerView = containerView;
        this.layoutId = layoutId;
    }

    /**
     * Creates the map on first use and returns the cached view for the id. On a miss it runs
     * findViewById on the root and stores the result, so a null lookup is stored and looked up
     * again on the next call.
     */
    public View findCachedView(int i) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View)viewCache.get(i);
        if (view == null) {
            View container = getContainerView();
            if (container == null)
                return null;
            view = container.findViewById(i);
            viewCache.put(i, view);
        }
        return view;
    }

    public final int getLayoutId(){
        return layoutId;
    }

    public abstract void bind (T item, int i);

    public void onContentLoaded(List<? extends AcroContent> pickContentList,
                                List<HashTag> pickHashTagList) {
    }

    @Override
    @androidx.annotation.NonNull
    public View getContainerView() {
        return containerView;
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }

        public static
        <T> BaseViewHolder<T> create(int viewId, ViewGroup viewGroup, int i, final Function2<? super T, ? super Integer, Unit> binder) {
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(viewId, viewGroup, false);
            // Inflates without attaching to the parent, because RecyclerView attaches rows itself.
            // With a null binder, bind does nothing.
            return new BaseViewHolder<T>(inflate, i) {
                @Override
                public void bind(T item, int position) {
                    Function2 callback = binder;
                    if (callback != null && ((Unit) callback.invoke(item, position)) != null) {
                        return;
                    }
                    Unit unit = Unit.INSTANCE;
                }
            };
        }

        // default를 위해서
        public static /* synthetic */ BaseViewHolder create$default(Companion baseViewHolder, int viewId, ViewGroup viewGroup, int i, Function2 binder, int i2, Object obj) {
            // Mask value 4 means the layout id was omitted and defaults to viewId. Mask value 8
            // means the binder was omitted and becomes null.
            if ((i2 & 4) != 0) {
                i = viewId;
            }
            if ((i2 & 8) != 0) {
                binder = null;
            }
            return baseViewHolder.create(viewId, viewGroup, i, binder);
        }

    }
}
