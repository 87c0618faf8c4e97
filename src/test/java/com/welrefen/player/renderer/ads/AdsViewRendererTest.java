/*
 * Stores a config with an active native ad unit, then binds the same holder twice. After each
 * bind, the ad container must hold exactly one ad view carrying that unit, so a rebind replaces
 * the view instead of adding another.
 */
package com.welrefen.player.renderer.ads;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;

import com.google.android.gms.ads.NativeExpressAdView;
import com.welrefen.player.models.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsViewRendererTest {

    @Test
    public void eachBindLeavesOneAdViewWithTheConfiguredUnit() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the config is already stored when the renderer is built
        // and bound.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(Config.KEY, "{\"nativeAd\": {\"unitId\": \"native-1\", \"active\": true}}").commit();
        // Type 1 is the value AdsItem.getType returns.
        AdsViewRenderer renderer = new AdsViewRenderer(1, context);
        AdsItemHolder holder = renderer.createViewHolder(new FrameLayout(context));
        for (int bind = 0; bind < 2; bind++) {
            renderer.bindView(new AdsItem(), holder);
            assertEquals(1, holder.lnAdView.getChildCount());
            assertEquals("native-1", ((NativeExpressAdView) holder.lnAdView.getChildAt(0)).getAdUnitId());
        }
    }
}
