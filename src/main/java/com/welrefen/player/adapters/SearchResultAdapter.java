/*
 * Binds a mixed list of search results and ad slots to a RecyclerView, and drives each result's
 * download or streaming through a chain of asynchronous HTTP calls. Rows of type 0 show a title, a
 * thumbnail and a popup menu, and any other type gets a freshly loaded native ad. A menu choice
 * sets the result's download flag, which swaps the menu icon for a progress bar, and then starts
 * checkCache or getVideoData. Each later step runs from the previous step's success callback, and
 * a failure shows a toast, clears the flag and refreshes the whole list. The chain ends by
 * queueing a DownloadManager request or by opening PlayerActivity with a stream URL.
 */
package com.welrefen.player.adapters;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.vivchar.rendererrecyclerviewadapter.ItemModel;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.welrefen.player.R;
import com.welrefen.player.activities.PlayerActivity;
import com.welrefen.player.constant.Constant;
import com.welrefen.player.jsonModels.ProccessDownload;
import com.welrefen.player.jsonModels.RedirectDownload;
import com.welrefen.player.jsonModels.ServiceData;
import com.welrefen.player.managers.ConfigUtils;
import com.welrefen.player.models.Config;
import com.welrefen.player.models.SearchResult;
import com.welrefen.player.renderer.ads.AdsItemHolder;
import com.welrefen.player.utils.UrlBuilder;

import cz.msebera.android.httpclient.Header;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.jsoup.Jsoup;

/**
 * The list is typed as Object because it mixes SearchResult rows with ad entries; getItemViewType
 * casts every entry to ItemModel, so each element must implement it.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * One interstitial is shared by all rows; its unit id is set once in the constructor, and a
     * new ad is requested on each qualifying download tap.
     */
    private InterstitialAd mInterstitialAdClick;
    private Activity mContext;
    /**
     * Starts as an immutable empty list, so getItemCount returns 0 until updateSearchResults
     * assigns the caller's list.
     */
    private List<Object> searchResults = Collections.emptyList();

    /**
     * Reads Config from shared preferences once to set the click interstitial's unit id; no ad is
     * loaded here.
     */
    public SearchResultAdapter(Activity c) {
        mContext = c;
        mInterstitialAdClick = new InterstitialAd(mContext);
        Config config = Config.fromSP(mContext);
        mInterstitialAdClick.setAdUnitId(config.getInterstitialAdClick().getUnitId());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Type 0 is a search result row, and every other type value falls through to an ad row, so
        // the types returned by the list entries must follow this split.
        if (viewType == 0) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_search, null);
            viewHolder = new ItemHolder(itemView);
        } else {
            View adsView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_ads, null);
            viewHolder = new AdsItemHolder(adsView);
        }
        return viewHolder;
    }

    /**
     * Builds a default request; whatever listener was set before this call decides what happens
     * when the ad loads.
     */
    private void requestNewInterstitialClick() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAdClick.loadAd(adRequest);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder genericHolder, int i) {
        // The holder class was chosen in onCreateViewHolder from the item type, so the entry at i
        // is cast to SearchResult only on result rows.
        if (genericHolder instanceof ItemHolder) {
            final ItemHolder itemHolder = (ItemHolder) genericHolder;
            final SearchResult searchResult = (SearchResult) searchResults.get(i);

            // The holder stores its position and result, but the menu listener below relies on the
            // position passed to it instead.
            itemHolder.pos = i;
            itemHolder.searchResult = searchResult;
            itemHolder.title.setText(searchResult.getTitle());
            // The download flag lives on the model, so a recycled row showing this result restores
            // the progress bar instead of the menu while its request chain is still running.
            if (searchResult.isDownload()) {
                itemHolder.progressBar.setVisibility(View.VISIBLE);
                itemHolder.menu.setVisibility(View.GONE);
            } else {
                itemHolder.progressBar.setVisibility(View.GONE);
                itemHolder.menu.setVisibility(View.VISIBLE);
            }
            // The thumbnail is fetched only when ConfigUtils.isReal is true; otherwise the
            // placeholder drawable is shown. getUrl is used as the video id, both here and in the
            // watch links below.
            if (ConfigUtils.isReal(mContext)) {
                String imageCoverUrl = "https://img.youtube.com/vi/" + searchResult.getUrl() + "/default.jpg";
                // Caches in memory and on disk. It also clears the view before loading, so a
                // recycled row does not flash the previous thumbnail, and falls back to the
                // placeholder on failure.
                ImageLoader.getInstance().displayImage(imageCoverUrl, itemHolder.albumArt, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnFail(R.drawable.ic_empty_music2).resetViewBeforeLoading(true).displayer(new FadeInBitmapDisplayer(400)).build());
            } else {
                itemHolder.albumArt.setImageResource(R.drawable.ic_empty_music2);
            }

            // The listener is reattached on each bind so that it captures the current position.
            setOnPopupMenuListener(itemHolder, i);
        } else {
            final AdsItemHolder adsItemHolder = (AdsItemHolder) genericHolder;

            // A new ad view is created and loaded on every bind of an ad row, replacing whatever
            // the container held before.
            Config config = Config.fromSP(mContext);
            final NativeExpressAdView adView = new NativeExpressAdView(mContext);
            adView.setAdUnitId(config.getNativeAd().getUnitId());
            // Fixed size in dp: 360 wide by 132 high.
            AdSize adSize = new AdSize(360, 132);
            adView.setAdSize(adSize);

            ViewGroup viewGroup = adsItemHolder.lnAdView;
            // Clearing the container first keeps exactly one ad view per row after recycling.
            if (viewGroup.getChildCount() > 0) {
                viewGroup.removeAllViews();
            }
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            viewGroup.addView(adView);

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder itemHolder) {
    }

    /**
     * If an entry does not implement ItemModel, this cast throws; its getType value selects the
     * holder in onCreateViewHolder.
     */
    public int getItemViewType(int position) {
        ItemModel itemModel = (ItemModel) searchResults.get(position);
        return itemModel.getType();
    }

    @Override
    public int getItemCount() {
        return searchResults.size();
    }

    /**
     * The popup is built anew on each tap of the menu icon. Its item handler reads searchResults
     * at click time, using the position captured at bind.
     */
    private void setOnPopupMenuListener(final ItemHolder itemHolder, final int position) {
        itemHolder.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(mContext, v);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        final SearchResult searchResult = (SearchResult) searchResults.get(position);
                        if (item.getItemId() == R.id.downloadMP3) {
                            // The flag stops a second request chain from starting for the same
                            // result while one is running. A repeated tap still reaches the ad
                            // logic below.
                            if (!searchResult.isDownload()) {
                                searchResult.setDownload(true);
                                itemHolder.progressBar.setVisibility(View.VISIBLE);
                                itemHolder.menu.setVisibility(View.GONE);
                                // A download starts with the cache lookup. isPlay false means
                                // that, on a cache miss, the converter is asked for mp3.
                                checkCache(position, searchResult, false);
                            }

                            Config config = Config.fromSP(mContext);
                            // The interstitial is shown from onAdLoaded, so it appears only after
                            // the request made just below completes. The listener is replaced on
                            // every qualifying tap.
                            if (config.getInterstitialAdClick().isActive() && ConfigUtils.shouldShowAd2(mContext)) {
                                mInterstitialAdClick.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdLoaded() {
                                        super.onAdLoaded();
                                        mInterstitialAdClick.show();
                                    }
                                });
                                requestNewInterstitialClick();
                            }
                        } else if (item.getItemId() == R.id.play) {
                            // Play skips the cache and goes straight to the converter with isPlay
                            // true, which requests mp4 and ends in PlayerActivity.
                            if (!searchResult.isDownload()) {
                                searchResult.setDownload(true);
                                itemHolder.progressBar.setVisibility(View.VISIBLE);
                                itemHolder.menu.setVisibility(View.GONE);
                                getVideoData(position, "https://www.youtube.com/watch?v=" + searchResult.getUrl(), true);
                            }

                        } else if (item.getItemId() == R.id.share) {
                            // Shares the watch link as plain text through a chooser; no request is
                            // made and the download flag is left untouched.
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("text/plain");
                            share.putExtra(Intent.EXTRA_TEXT, "https://www.youtube.com/watch?v=" + searchResult.getUrl());
                            share.putExtra(Intent.EXTRA_SUBJECT, searchResult.getTitle());
                            mContext.startActivity(Intent.createChooser(share, "Share link!"));
                        }
                        return false;
                    }
                });

                if (ConfigUtils.isReal(mContext)) {
                    popupMenu.inflate(R.menu.popup_search_result);
                } else {
                    popupMenu.inflate(R.menu.popup_search_result_not_reale);
                }
                popupMenu.show();
            }
        });
    }

    /**
     * Replaces the reference without notifying the RecyclerView, so the caller must trigger a
     * refresh such as notifyDataSetChanged for the rows to update.
     */
    public void updateSearchResults(List searchResults) {
        this.searchResults = searchResults;
    }

    /**
     * A tap anywhere on the row is forwarded to the menu icon's click, so the whole row opens the
     * same popup.
     */
    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView title;
        protected ImageView albumArt;
        protected ProgressBar progressBar;
        protected ImageView menu;
        protected SearchResult searchResult;
        int pos = 0;

        public ItemHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.song_title);
            albumArt = itemView.findViewById(R.id.albumArt);
            progressBar = itemView.findViewById(R.id.progressBar);
            menu = itemView.findViewById(R.id.popup_menu);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            menu.performClick();
        }
    }

    /**
     * Asks the cache endpoint from UrlBuilder whether a converted mp3 already exists. A JSON body
     * with status "ok" is downloaded directly from its "mp3" URL. Any other status, a missing key
     * or an unparsable body falls back to the converter chain with the same isPlay flag. An HTTP
     * failure reports the error and stops.
     */
    public void checkCache(final int position, final SearchResult searchResult, final boolean isPlay) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(UrlBuilder.getCacheUrl(searchResult.getUrl()), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject rawJson = new JSONObject(new String(responseBody));
                    String status = rawJson.getString("status");
                    // The value is discarded, but getString throws when "from" is absent, which
                    // sends the response to the fallback below.
                    rawJson.getString("from");
                    // The flag is cleared before queueing because the file is handed to
                    // DownloadManager, and the row shows no progress for it.
                    if ("ok".equals(status)) {
                        ((SearchResult) searchResults.get(position)).setDownload(false);
                        notifyDataSetChanged();
                        // If addDownload throws here, for example on a URL that is not http or
                        // https, the catch below starts the converter chain instead.
                        addDownload(mContext, Uri.parse(rawJson.getString("mp3")), searchResult);
                    } else {
                        getVideoData(position, "http://youtube.com/watch?v=" + searchResult.getUrl(), isPlay);
                    }
                } catch (Exception e) {
                    getVideoData(position, "http://youtube.com/watch?v=" + searchResult.getUrl(), isPlay);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The error is reported through ConfigUtils.pushError before the user is told.
                ConfigUtils.pushError("checkCache.onFailure Exception", error + "", mContext);
                Toast.makeText(mContext, R.string.downloadFailed, Toast.LENGTH_SHORT).show();
                ((SearchResult) searchResults.get(position)).setDownload(false);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * First step of the converter chain: posts a "validate" call with the watch URL and the wanted
     * extension. When the result has id_process and serverId both equal to "-1", the response
     * already names a download page, and the chain jumps to getVideoDownloadUrl. Otherwise the
     * server, key and process ids it returns are passed to getVideoData2 to start conversion.
     */
    public void getVideoData(final int position, final String url, final boolean isPlay) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("function", "validate");
        params.put("args[dummy]", "1");
        params.put("args[urlEntryUser]", url);
        params.put("args[fromConvert]", "urlconverter");

        // isPlay picks the format, mp4 for streaming or mp3 for download, and each later step
        // repeats the same choice.
        if (isPlay) {
            params.put("args[requestExt]", "mp4");
        } else {
            params.put("args[requestExt]", "mp3");
        }

        // The remaining arguments are fixed form values, sent unchanged on every call.
        params.put("args[nbRetry]", "0");
        params.put("args[videoResolution]", "-1");
        params.put("args[audioBitrate]", "0");
        params.put("args[audioFrequency]", "0");
        params.put("args[audioFrequency]", "0");
        params.put("args[channel]", "stereo");
        params.put("args[volume]", "0");
        params.put("args[startFrom]", "-1");
        params.put("args[endTo]", "-1");
        params.put("args[custom_resx]", "-1");
        params.put("args[custom_resy]", "-1");
        params.put("args[advSettings]", "false");
        params.put("args[aspectRatio]", "-1");
        Log.e("Request", params.toString());
        client.post("https://www3.onlinevideoconverter.com/webservice", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.e("Response", new String(responseBody));
                Gson gson = new Gson();
                try {
                    ServiceData serviceData = gson.fromJson(new String(responseBody), ServiceData.class);
                    // Both ids must be "-1" to take the shortcut; for example, id_process "-1"
                    // with serverId "5" still goes through processing.
                    if (serviceData.getResult().getId_process().equals("-1") && serviceData.getResult().getServerId().equals("-1")) {
                        getVideoDownloadUrl(position, serviceData.getResult().getDPageId(), isPlay);
                    } else {
                        // keyHash is sent without its "m:" prefix, so "m:ab12" becomes "ab12", and
                        // every later step receives this stripped value.
                        getVideoData2(position, url, serviceData.getResult().getTitle(), serviceData.getResult().getServerId(), serviceData.getResult().getKeyHash().replace("m:", ""), serviceData.getResult().getServerUrl(), serviceData.getResult().getId_process(), isPlay);
                    }
                } catch (Exception e) {
                    // Parse errors and null fields from Gson both end here, with the same toast
                    // and flag reset as a network failure.
                    Toast.makeText(mContext, R.string.downloadFailed, Toast.LENGTH_SHORT).show();
                    ((SearchResult) searchResults.get(position)).setDownload(false);
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(mContext, R.string.downloadFailed, Toast.LENGTH_SHORT).show();
                ((SearchResult) searchResults.get(position)).setDownload(false);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Posts "processVideo" with the ids returned by validation. A download page id of "0" means
     * the file is not ready, so the chain moves to status polling in getVideoStatus; any other id
     * goes straight to getVideoDownloadUrl.
     */
    public void getVideoData2(final int position, final String url, final String title, final String serverId, final String keyHash, final String serverUrl, final String idProccess, final boolean isPlay) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("function", "processVideo");
        params.put("args[dummy]", "1");
        params.put("args[urlEntryUser]", url);
        params.put("args[fromConvert]", "urlconverter");

        if (isPlay) {
            params.put("args[requestExt]", "mp4");
        } else {
            params.put("args[requestExt]", "mp3");
        }

        params.put("args[serverId]", serverId);
        params.put("args[nbRetry]", "0");
        params.put("args[title]", title);
        params.put("args[keyHash]", keyHash);
        params.put("args[serverUrl]]", serverUrl);
        params.put("args[id_process]", idProccess);
        params.put("args[videoResolution]", "-1");
        params.put("args[audioBitrate]", "0");
        params.put("args[audioFrequency]", "0");
        params.put("args[channel]", "stereo");
        params.put("args[volume]", "0");
        params.put("args[startFrom]", "-1");
        params.put("args[endTo]", "-1");
        params.put("args[custom_resx]", "-1");
        params.put("args[custom_resy]", "-1");
        params.put("args[advSettings]", "false");
        params.put("args[aspectRatio]", "-1");
        Log.e("Request", params.toString());
        client.post("https://www3.onlinevideoconverter.com/webservice", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.e("Response", new String(responseBody));
                Gson gson = new Gson();
                try {
                    RedirectDownload redirectDownload = gson.fromJson(new String(responseBody), RedirectDownload.class);
                    // The comparison is against the string "0"; a missing page id makes this call
                    // throw, which lands in the catch.
                    if (redirectDownload.getResult().getDPageId().equals("0")) {
                        getVideoStatus(position, url, title, serverId, keyHash, serverUrl, idProccess, isPlay);
                    } else {
                        getVideoDownloadUrl(position, redirectDownload.getResult().getDPageId(), isPlay);
                    }
                } catch (Exception e) {
                    Toast.makeText(mContext, R.string.downloadFailed, Toast.LENGTH_SHORT).show();
                    ((SearchResult) searchResults.get(position)).setDownload(false);
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("ResponseFailure", responseBody != null ? new String(responseBody) : "" + error);
                Toast.makeText(mContext, R.string.downloadFailed, Toast.LENGTH_SHORT).show();
                ((SearchResult) searchResults.get(position)).setDownload(false);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Posts "getStatusVideo" to the server URL returned by validation rather than to the main
     * host. It re-issues itself with identical arguments from its own success callback until the
     * status reads "processFileEnd", then asks getDownloadVideoFilename for the page id. Each
     * round trip uses a new client with no delay between requests, and the row's flag stays set
     * throughout.
     */
    public void getVideoStatus(final int position, final String url, final String title, final String serverId, final String keyHash, final String serverUrl, final String idProccess, final boolean isPlay) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("function", "getStatusVideo");
        params.put("args[dummy]", "1");
        params.put("args[urlEntryUser]", url);
        params.put("args[fromConvert]", "urlconverter");

        if (isPlay) {
            params.put("args[requestExt]", "mp4");
        } else {
            params.put("args[requestExt]", "mp3");
        }

        params.put("args[serverId]", serverId);
        params.put("args[nbRetry]", "0");
        params.put("args[title]", title);
        params.put("args[keyHash]", keyHash);
        params.put("args[serverUrl]]", serverUrl);
        params.put("args[id_process]", idProccess);
        params.put("args[audioBitrate]", "0");
        params.put("args[videoResolution]", "-1");
        params.put("args[audioFrequency]", "0");
        params.put("args[channel]", "stereo");
        params.put("args[volume]", "0");
        params.put("args[startFrom]", "-1");
        params.put("args[endTo]", "-1");
        params.put("args[custom_resx]", "-1");
        params.put("args[custom_resy]", "-1");
        params.put("args[advSettings]", "false");
        params.put("args[aspectRatio]", "-1");
        Log.e("Request", params.toString());
        // The target is serverUrl with "/webservice" appended, so serverUrl must be a base URL
        // with no trailing path.
        client.post(serverUrl + "/webservice", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.e("ResponseStatus", new String(responseBody));
                Gson gson = new Gson();
                try {
                    ProccessDownload proccessDownload = gson.fromJson(new String(responseBody), ProccessDownload.class);
                    // Keep polling until the conversion has finished
                    if (!proccessDownload.getResult().getStatus().equals("processFileEnd")) {
                        getVideoStatus(position, url, title, serverId, keyHash, serverUrl, idProccess, isPlay);
                    } else {
                        getDownloadVideoFilename(position, url, title, serverId, keyHash, serverUrl, idProccess, isPlay);
                    }
                } catch (Exception e) {
                    Toast.makeText(mContext, R.string.downloadFailed, Toast.LENGTH_SHORT).show();
                    ((SearchResult) searchResults.get(position)).setDownload(false);
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("ResponseFailure", responseBody != null ? new String(responseBody) : "" + error);
                Toast.makeText(mContext, R.string.downloadFailed, Toast.LENGTH_SHORT).show();
                ((SearchResult) searchResults.get(position)).setDownload(false);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * The final converter call once processing has ended: posts "getDownloadVideoFilename" and
     * passes the returned page id to getVideoDownloadUrl without checking its value.
     */
    public void getDownloadVideoFilename(final int position, final String url, final String title, String serverId, String keyHash, String serverUrl, String idProccess, final boolean isPlay) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("function", "getDownloadVideoFilename");
        params.put("args[dummy]", "1");
        params.put("args[urlEntryUser]", url);
        params.put("args[fromConvert]", "urlconverter");

        if (isPlay) {
            params.put("args[requestExt]", "mp4");
        } else {
            params.put("args[requestExt]", "mp3");
        }

        params.put("args[serverId]", serverId);
        params.put("args[nbRetry]", "0");
        params.put("args[title]", title);
        params.put("args[keyHash]", keyHash);
        params.put("args[serverUrl]]", serverUrl);
        params.put("args[id_process]", idProccess);
        params.put("args[audioBitrate]", "0");
        params.put("args[videoResolution]", "-1");
        params.put("args[audioFrequency]", "0");
        params.put("args[channel]", "stereo");
        params.put("args[volume]", "0");
        params.put("args[startFrom]", "-1");
        params.put("args[endTo]", "-1");
        params.put("args[custom_resx]", "-1");
        params.put("args[custom_resy]", "-1");
        params.put("args[advSettings]", "false");
        params.put("args[aspectRatio]", "-1");
        Log.e("Request", params.toString());
        client.post("https://www3.onlinevideoconverter.com/webservice", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.e("ResponseDownload", new String(responseBody));
                Gson gson = new Gson();
                try {
                    RedirectDownload redirectDownload = gson.fromJson(new String(responseBody), RedirectDownload.class);
                    getVideoDownloadUrl(position, redirectDownload.getResult().getDPageId(), isPlay);
                } catch (Exception e) {
                    Toast.makeText(mContext, R.string.downloadFailed, Toast.LENGTH_SHORT).show();
                    ((SearchResult) searchResults.get(position)).setDownload(false);
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("ResponseFailure", responseBody != null ? new String(responseBody) : "" + error);
                Toast.makeText(mContext, R.string.downloadFailed, Toast.LENGTH_SHORT).show();
                ((SearchResult) searchResults.get(position)).setDownload(false);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Fetches the converter's success page for pageId and takes the href of the anchor with id
     * downloadq. That link is then either queued as an mp3 download or passed to PlayerActivity as
     * a stream.
     */
    public void getVideoDownloadUrl(final int position, String pageId, final boolean isPlay) {
        // The false argument leaves the library's default SSL handling unchanged, and the ports
        // are the standard 80 for HTTP and 443 for HTTPS.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        Log.e("PageId", pageId);
        final String pageUrl = "https://www.onlinevideoconverter.com/success?id=" + pageId;
        client.get(pageUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    Log.e("Response", new String(responseBody));
                    // abs:href resolves a relative link against pageUrl. If no anchor matches,
                    // attr returns an empty string, and the download or player call then receives
                    // that.
                    String downloadUrl = Jsoup.parse(new String(responseBody), pageUrl).select("a#downloadq").attr("abs:href");
                    Log.e("DownloadUrl", downloadUrl);
                    if (!isPlay) {
                        // Spaces in the link become underscores before parsing, so "my song.mp3"
                        // becomes "my_song.mp3".
                        addDownload(mContext, Uri.parse(downloadUrl.replace(" ", "_")), (SearchResult) searchResults.get(position));
                    } else {
                        // The player gets action "stream" and the parsed Uri under the "url"
                        // extra.
                        Intent intent = new Intent(mContext, PlayerActivity.class);
                        intent.putExtra("action", "stream");
                        intent.putExtra("url", Uri.parse(downloadUrl.replace(" ", "_")));
                        mContext.startActivity(intent);
                    }
                } catch (Exception e) {
                    Toast.makeText(mContext, R.string.downloadFailed, Toast.LENGTH_SHORT).show();
                    ((SearchResult) searchResults.get(position)).setDownload(false);
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("ResponseFailure", statusCode + "/" + error);
                Toast.makeText(mContext, R.string.downloadFailed, Toast.LENGTH_SHORT).show();
                ((SearchResult) searchResults.get(position)).setDownload(false);
                notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ((SearchResult) searchResults.get(position)).setDownload(false);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Queues the file with the system DownloadManager under Constant.DOWNLOADS_PATH in public
     * external storage, with a visible notification. The file is named after the title, so "Song"
     * becomes "Song.mp3" and "A/B" becomes "A_B.mp3". Media scanning is allowed so the finished
     * file is indexed as media.
     */
    public void addDownload(Context context, Uri youtubeDl, SearchResult searchResult) {
        String name = searchResult.getTitle().replace("/", "_") + ".mp3";
        DownloadManager mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        // The Request constructor accepts only http or https URIs and throws otherwise, which the
        // calling callback's catch then handles.
        DownloadManager.Request request = new DownloadManager.Request(youtubeDl);
        request.setTitle(searchResult.getTitle());
        request.setDescription("Downloading");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setDestinationInExternalPublicDir(Constant.DOWNLOADS_PATH, name);
        request.allowScanningByMediaScanner();
        mgr.enqueue(request);
        // The toast uses the adapter's activity, not the context argument.
        Toast.makeText(mContext, R.string.downloadStarted, Toast.LENGTH_SHORT).show();
    }
}
