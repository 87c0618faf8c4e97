/*
 * Renders ad rows for a renderer-based RecyclerView adapter. createViewHolder inflates the
 * item_ads layout into an AdsItemHolder. bindView builds a new native express ad view using the ad
 * unit id from the config stored in preferences, puts it into the holder's container and starts
 * loading it. Each bind replaces whatever ad view the recycled row held before.
 */
package com.welrefen.player.renderer.ads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.github.vivchar.rendererrecyclerviewadapter.ViewRenderer;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.welrefen.player.R;
import com.welrefen.player.models.Config;

public class AdsViewRenderer extends ViewRenderer<AdsItem, AdsItemHolder> {


    public AdsViewRenderer(int modelType, Context context) {
        super(modelType, context);
    }

    @Override
    public void bindView(@NonNull AdsItem model, @NonNull AdsItemHolder holder) {
        Config config = Config.fromSP(getContext());
        NativeExpressAdView adView = new NativeExpressAdView(getContext());
        adView.setAdUnitId(config.getNativeAd().getUnitId());
        // AdSize takes width and height in density-independent pixels, so every ad is requested at
        // 360 by 132 dp.
        AdSize adSize = new AdSize(360, 132);
        adView.setAdSize(adSize);

        ViewGroup viewContainer = holder.lnAdView;
        // A recycled holder can still hold the ad from its previous bind, so the container is
        // cleared first to keep one ad per row.
        if (viewContainer.getChildCount() > 0) {
            viewContainer.removeAllViews();
        }

        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }

        viewContainer.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad.
        adView.loadAd(adRequest);
    }

    @NonNull
    @Override
    public AdsItemHolder createViewHolder(@Nullable ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // Passing false for attachToRoot lets RecyclerView attach the row itself, while parent
        // still supplies the layout params.
        return new AdsItemHolder(inflater.inflate(R.layout.item_ads, parent, false));
    }
}
