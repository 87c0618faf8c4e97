/*
 * Checks shouldShowAd2 from a fresh preference store: the first three taps give false, true and
 * false.
 */
package com.welrefen.player.managers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigUtilsTest {

    @Test
    public void theClickAdShowsOnEverySecondTap() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(ConfigUtils.shouldShowAd2(context));
        assertTrue(ConfigUtils.shouldShowAd2(context));
        assertFalse(ConfigUtils.shouldShowAd2(context));
    }
}
