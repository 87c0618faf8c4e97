/*
 * Caches the ad row's LinearLayout container, found once when the holder is built, so each bind
 * can fill it without another lookup.
 */
package com.welrefen.player.renderer.ads;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.welrefen.player.R;

public class AdsItemHolder extends RecyclerView.ViewHolder {

    public LinearLayout lnAdView;

    public AdsItemHolder(View itemView) {
        super(itemView);
        lnAdView = itemView.findViewById(R.id.lnAdView);
    }
}
