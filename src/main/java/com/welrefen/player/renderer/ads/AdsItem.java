package com.welrefen.player.renderer.ads;

import com.github.vivchar.rendererrecyclerviewadapter.ItemModel;

/** A native ad row among the search results. */
public class AdsItem implements ItemModel {

    @Override
    public int getType() {
        return 1;
    }
}
