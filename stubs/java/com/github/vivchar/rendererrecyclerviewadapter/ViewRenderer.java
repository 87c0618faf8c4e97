// Stand-in for the renderer-adapter library (no registry serves it): only what the app calls.
package com.github.vivchar.rendererrecyclerviewadapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class ViewRenderer<M extends ItemModel, VH extends RecyclerView.ViewHolder> {
    private final Context mContext;

    /**
     * Discards the type argument, unlike the library's ViewRenderer, which keeps it for getType.
     */
    public ViewRenderer(int type, Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public abstract void bindView(@NonNull M model, @NonNull VH holder);

    @NonNull
    public abstract VH createViewHolder(@Nullable ViewGroup parent);
}
