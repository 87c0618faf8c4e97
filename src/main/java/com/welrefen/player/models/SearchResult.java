package com.welrefen.player.models;

import com.github.vivchar.rendererrecyclerviewadapter.ItemModel;

/**
 * One search result as the app's server sends it: the title and the video id in "url". The
 * download flag marks a request for it as busy.
 */
public class SearchResult implements ItemModel {
    private String title;
    private String url;
    private boolean download;

    @Override
    public int getType() {
        return 0;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }
}
