/*
 * Shows a search field and a result list. At start it fetches the config JSON from the app's
 * server and stores the raw body in the default preferences, where Config.fromSP later reads it.
 * Each editor action on the field sends its text to the search endpoint. A successful answer
 * replaces the adapter's whole list with the parsed results plus ad markers. A failed search shows
 * a toast, while a failed config fetch is reported to the server instead.
 */
package com.welrefen.player.activities;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.welrefen.player.R;
import com.welrefen.player.adapters.SearchResultAdapter;
import com.welrefen.player.managers.ConfigUtils;
import com.welrefen.player.models.Config;
import com.welrefen.player.models.SearchResult;
import com.welrefen.player.renderer.ads.AdsItem;
import com.welrefen.player.utils.UrlBuilder;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher screen: fetches the config at start, then lists the results of each query with an
 * ad row after every fifth result.
 */
public class MainActivity extends Activity {
    private SearchResultAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        adapter = new SearchResultAdapter(this);
        RecyclerView recyclerView = findViewById(R.id.searchResults);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        ((TextView) findViewById(R.id.searchQuery)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action searches, whatever actionId or event it carries; returning
                // true marks the action as handled.
                search(v.getText().toString());
                return true;
            }
        });
        // Nothing waits for this fetch; a config stored earlier stays in place until a later
        // success overwrites it.
        fetchConfig();
    }

    private void fetchConfig() {
        new AsyncHttpClient().get(UrlBuilder.getConfigUrl(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is stored unparsed under Config.KEY, replacing the previous one, so a
                // malformed body only surfaces when Config.fromSP parses it; apply writes to disk
                // asynchronously.
                PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putString(Config.KEY, new String(responseBody)).apply();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ConfigUtils.pushError("fetchConfig.onFailure Exception", error + "", MainActivity.this);
            }
        });
    }

    private void search(String query) {
        new AsyncHttpClient().get(UrlBuilder.getSearchUrl(query), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Expects a JSON array of objects with title and url fields, which Gson maps onto
                // SearchResult by field name.
                SearchResult[] found = new Gson().fromJson(new String(responseBody), SearchResult[].class);
                List<Object> results = new ArrayList<Object>();
                for (int i = 0; i < found.length; i++) {
                    results.add(found[i]);
                    // i % 5 == 4 adds an ad row after the 5th, 10th, … result: 7 results become 8
                    // rows with the ad at index 5, and exactly 5 results end with an ad row.
                    if (i % 5 == 4) {
                        results.add(new AdsItem());
                    }
                }
                // The list is replaced rather than appended to, so a new search drops the previous
                // results and their ad rows.
                adapter.updateSearchResults(results);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(MainActivity.this, R.string.searchFailed, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
