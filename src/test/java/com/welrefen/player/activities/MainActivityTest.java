/*
 * Robolectric tests that drive MainActivity against the local server started by StandIn, once per
 * test class. They check the listed rows, thumbnails, row menus, MP3 downloads, streaming and
 * sharing. Each test creates a fresh activity and waits until its config fetch has been stored, so
 * the server's config applies unless a test overwrites it. The helpers type a query and wait for
 * rows, lay the list out at a fixed size so that rows exist as child views, find rows by title,
 * and open a row's popup menu and pick an item from it.
 */
package com.welrefen.player.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welrefen.player.R;
import com.welrefen.player.StandIn;
import com.welrefen.player.adapters.SearchResultAdapter;
import com.welrefen.player.constant.Constant;
import com.welrefen.player.models.Config;
import com.welrefen.player.models.SearchResult;
import com.welrefen.player.renderer.ads.AdsItemHolder;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private RecyclerView list;

    @BeforeClass
    public static void startStandIn() throws Exception {
        StandIn.start();
    }

    @Before
    public void setUp() throws Exception {
        // setup() runs the activity through create, start and resume, so the config fetch is
        // already under way when this returns.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.searchResults);
        // Waiting for Config.KEY means every test starts from the server's config rather than
        // Config's defaults; setReal overwrites it only afterwards.
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PreferenceManager.getDefaultSharedPreferences(activity).contains(Config.KEY);
            }
        });
    }

    private void search(String query) throws Exception {
        EditText field = activity.findViewById(R.id.searchQuery);
        field.setText(query);
        // Fires the editor-action listener that MainActivity registered; that listener ignores the
        // action code.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends on the first non-empty list, so a query that returns no results
                // would time out here.
                return list.getAdapter().getItemCount() > 0;
            }
        });
        // row() and titles() see only rows laid out as child views, so the list is laid out
        // explicitly at 480 by 4000 pixels; any row beyond that height would not be found.
        layout();
    }

    private void layout() {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }

    private View row(String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.song_title);
            // Rows without a song_title view give null and are skipped; the first row whose shown
            // text matches is returned.
            if (text != null && title.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    private PopupMenu tapRow(String title) {
        row(title).performClick();
        // Assumes that a click on the row opens a PopupMenu; if none opens, the latest popup from
        // an earlier tap would be returned instead.
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private void choose(PopupMenu popup, int itemId) {
        // Calls the popup's item listener directly, as a user's choice would, without the menu
        // being shown.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            titles.add(holder instanceof AdsItemHolder ? "ad"
                    : ((TextView) holder.itemView.findViewById(R.id.song_title)).getText().toString());
        }
        return titles;
    }

    private void setReal(boolean real) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(Config.KEY, "{\"real\": " + real + "}").commit();
    }

    private static List<Integer> itemIds(Menu menu) {
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < menu.size(); i++) {
            ids.add(menu.getItem(i).getItemId());
        }
        return ids;
    }

    private DownloadManager.Request download(final String title) throws Exception {
        final ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // The request count from before the choice lets the wait recognise the request this
        // download adds, even after earlier downloads in the same test.
        final int before = downloads.getRequestCount();
        choose(tapRow(title), R.id.downloadMP3);
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return downloads.getRequestCount() > before;
            }
        });
        layout();
        assertEquals(activity.getString(R.string.downloadStarted), ShadowToast.getTextOfLatestToast());
        // Once the download has been queued, the row must show its menu button again and hide its
        // progress bar.
        assertMenuBack(title);
        // The newest request is the one this choice added.
        return downloads.getRequest(downloads.getRequestCount() - 1);
    }

    private void assertMenuBack(String title) {
        assertEquals(View.VISIBLE, row(title).findViewById(R.id.popup_menu).getVisibility());
        assertEquals(View.GONE, row(title).findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void searchListsTitlesWithAnAdRow() throws Exception {
        search("song");
        List<String> expected = new ArrayList<String>();
        for (String title : new String[]{"Morning Song", "Evening Song", "Song of the Sea", "River Song",
                "Mountain Song", "ad", "City Song", "Rain Song"}) {
            expected.add(title);
        }
        assertEquals(expected, titles());
    }

    @Test
    public void realModeShowsThumbnailsAndTheFullMenu() throws Exception {
        search("morning");
        final ImageView albumArt = row("Morning Song").findViewById(R.id.albumArt);
        // The thumbnail loads asynchronously, so the test waits until the view holds a
        // BitmapDrawable before reading it.
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return albumArt.getDrawable() instanceof BitmapDrawable;
            }
        });
        Bitmap thumbnail = ((BitmapDrawable) albumArt.getDrawable()).getBitmap();
        // This top-left pixel value differs from the one the not-real test expects, so the two
        // checks tell the loaded thumbnail from the placeholder.
        assertEquals(0xFFC83C28, thumbnail.getPixel(0, 0));
        List<Integer> menu = itemIds(tapRow("Morning Song").getMenu());
        // With the server's config, the menu must hold exactly the three items download, play and
        // share.
        assertEquals(3, menu.size());
        assertTrue(menu.contains(R.id.downloadMP3) && menu.contains(R.id.play) && menu.contains(R.id.share));
    }

    @Test
    public void notRealModeShowsThePlaceholderAndTheOtherMenu() throws Exception {
        // Overwrites the config stored during setUp before searching, so the adapter sees real set
        // to false.
        setReal(false);
        search("morning");
        ImageView albumArt = row("Morning Song").findViewById(R.id.albumArt);
        // Read straight after layout, with no wait, unlike the thumbnail in real mode.
        assertEquals(0xFF787882, ((BitmapDrawable) albumArt.getDrawable()).getBitmap().getPixel(0, 0));
        assertFalse(itemIds(tapRow("Morning Song").getMenu()).contains(R.id.downloadMP3));
    }

    @Test
    public void downloadConvertsOnceThenUsesTheCache() throws Exception {
        search("river");
        DownloadManager.Request first = download("River Song");
        Uri converted = shadowOf(first).getUri();
        assertEquals("www.onlinevideoconverter.com", converted.getHost());
        // In the converter's link, the title's spaces become underscores ("River Song" gives
        // River_Song.mp3), while the saved file under DOWNLOADS_PATH keeps the spaces.
        assertTrue(converted.getPath().endsWith("/River_Song.mp3"));
        assertTrue(shadowOf(first).getDestination().getPath().endsWith(Constant.DOWNLOADS_PATH + "/River Song.mp3"));
        assertEquals("api.welrefen.com", shadowOf(download("River Song")).getUri().getHost());
    }

    @Test
    public void aRefusedVideoFailsAndBringsTheMenuBack() throws Exception {
        search("city");
        // Replaces the city results with a single result whose video id the server does not know,
        // so each download step fails for it.
        List<Object> results = new ArrayList<Object>();
        results.add(new Gson().fromJson("{\"title\": \"Gone Song\", \"url\": \"notInCatalogue\"}", SearchResult.class));
        SearchResultAdapter adapter = (SearchResultAdapter) list.getAdapter();
        adapter.updateSearchResults(results);
        adapter.notifyDataSetChanged();
        layout();
        choose(tapRow("Gone Song"), R.id.downloadMP3);
        assertFailsAndBringsTheMenuBack();

        // The later steps get the same answer with no result when they name a video the
        // converter does not know.
        String url = "http://youtube.com/watch?v=notInCatalogue";
        ((SearchResult) results.get(0)).setDownload(true);
        // Each later step is called directly for position 0, after the row has been marked busy
        // again the way an earlier step would leave it.
        adapter.getVideoData2(0, url, "Gone Song", "7", "key", "https://w7.onlinevideoconverter.com", "100", false);
        assertFailsAndBringsTheMenuBack();
        ((SearchResult) results.get(0)).setDownload(true);
        adapter.getDownloadVideoFilename(0, url, "Gone Song", "7", "key", "https://w7.onlinevideoconverter.com", "100", false);
        assertFailsAndBringsTheMenuBack();
    }

    private void assertFailsAndBringsTheMenuBack() throws Exception {
        final String failed = activity.getString(R.string.downloadFailed);
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return failed.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Clearing the toasts stops the next wait from matching this failure's toast.
        ShadowToast.reset();
        layout();
        assertMenuBack("Gone Song");
    }

    private Intent play(String title) throws Exception {
        choose(tapRow(title), R.id.play);
        StandIn.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent queued, so getNextStartedActivity below still returns it.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        // getNextStartedActivity removes the intent from the queue, so a second play() in the same
        // test waits for a new intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void playStreamsTheConvertedVideoAndReusesTheFinishedConversion() throws Exception {
        search("evening");
        Intent intent = play("Evening Song");
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("stream", intent.getStringExtra("action"));
        Uri url = intent.getParcelableExtra("url");
        assertTrue(url.toString().startsWith("https://www.onlinevideoconverter.com/download/"));
        assertTrue(url.getPath().endsWith("/Evening_Song.mp4"));
        layout();
        // Playing the same title a second time must give the same stream Uri, taken from the
        // finished conversion.
        assertEquals(url, play("Evening Song").getParcelableExtra("url"));

        // Registers this Uri with ShadowMediaPlayer so it can be prepared: 1000 ms long, with a 0
        // ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        // Idling runs the prepared callback, which starts playback.
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(player.mediaPlayer.isPlaying());
    }

    @Test
    public void shareOffersTheLinkAndTitle() throws Exception {
        search("rain");
        choose(tapRow("Rain Song"), R.id.share);
        // The chooser is checked with no wait, so it must be started synchronously by the menu
        // choice.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is a watch link built from the result's video id; the subject is the
        // title.
        assertEquals("https://www.youtube.com/watch?v=h8Ef2tGd9Xx", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Rain Song", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
