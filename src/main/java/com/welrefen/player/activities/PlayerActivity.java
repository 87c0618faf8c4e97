/*
 * Creates a MediaPlayer only for the stream action, starts playback when asynchronous preparation
 * completes, and releases the player when the activity is destroyed. With any other action,
 * mediaPlayer stays null and the screen stays empty.
 */
package com.welrefen.player.activities;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.welrefen.player.R;

import java.io.IOException;

/**
 * Streams the parcelable Uri in extra "url" when extra "action" is "stream".
 */
public class PlayerActivity extends Activity {
    MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ("stream".equals(getIntent().getStringExtra("action"))) {
            Uri url = getIntent().getParcelableExtra("url");
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            try {
                mediaPlayer.setDataSource(this, url);
                // prepareAsync returns at once, and playback starts only in the prepared listener.
                // That listener must therefore be registered before this call.
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                Toast.makeText(this, R.string.playFailed, Toast.LENGTH_SHORT).show();
                // If setDataSource throws, the screen closes, and the player created above is
                // released later in onDestroy.
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }
}
