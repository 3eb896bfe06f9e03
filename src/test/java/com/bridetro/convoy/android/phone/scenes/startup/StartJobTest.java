/*
 * Checks what the app does at startup: the first-launch message, routing by login state, and
 * update prompts driven by Firebase Remote Config build values. FetchedValues shadows
 * FirebaseRemoteConfig so that a test can set chosen keys while every other key keeps the app's
 * defaults. The shared map is cleared before each test so that values do not carry over between
 * tests.
 */
package com.bridetro.convoy.android.phone.scenes.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Intent;

import androidx.preference.PreferenceManager;

import com.bridetro.convoy.android.phone.Backend;
import com.bridetro.convoy.android.phone.Phone;
import com.bridetro.convoy.android.phone.TenFourApplication;
import com.bridetro.convoy.android.phone.model.PreferencesManager;
import com.bridetro.convoy.android.phone.scenes.login.LoginActivity;
import com.bridetro.convoy.android.phone.scenes.shipment_details.ShipmentDetailsActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartJobTest.FetchedValues.class)
public class StartJobTest {

    /** Values Remote Config would have fetched from Google's servers; other keys keep the app's defaults. */
    @Implements(FirebaseRemoteConfig.class)
    public static class FetchedValues {
        /**
         * Static so tests can fill it without a handle on the shadow instance Robolectric creates.
         */
        static final Map<String, String> values = new HashMap<>();
        /**
         * Robolectric injects the shadowed FirebaseRemoteConfig here, so the real method can still
         * be reached.
         */
        @RealObject FirebaseRemoteConfig real;

        @Implementation
        protected String getString(String key) {
            // The @Direct reflector runs the real getString body and skips this shadow, so the
            // fallback cannot recurse into itself.
            return values.containsKey(key) ? values.get(key) : reflector(Defaults.class, real).getString(key);
        }

        @ForType(FirebaseRemoteConfig.class)
        interface Defaults {
            @Direct
            String getString(String key);
        }
    }

    @Rule
    public final Backend backend = new Backend();
    private Phone phone;

    @Before
    public void startServer() {
        FetchedValues.values.clear();
        // The Phone is built after the map is cleared, so nothing from an earlier test leaks into
        // its startup.
        phone = new Phone().allowAll();
    }

    @Test
    public void firstLaunchShowsMessageThenLaterLaunchesGoByLoginState() {
        phone.boot(backend.server.baseUrl());
        assertTrue(phone.describe().contains("It is the same great app"));
        phone.tap("OK");
        assertTrue(phone.activity() instanceof LoginActivity);
        // The base URL given at boot becomes the app's host URL.
        assertEquals(backend.server.baseUrl(), TenFourApplication.getInstance().mHostUrl);

        phone.logIn("TF2001", "300400");
        phone.boot(backend.server.baseUrl());
        // After a login, a later boot skips the first-launch dialog and goes straight to the
        // started shipment's details.
        assertNull(phone.dialog());
        assertTrue(phone.activity() instanceof ShipmentDetailsActivity);
        assertTrue(phone.describe().contains("PRO-770310"));
        // The tracking-problem text comes from Remote Config, here the app's default since no
        // value was set.
        assertTrue(PreferencesManager.getInstance().getPreferences().getTrackingProblemMessage().startsWith("We are having trouble"));
    }

    @Test
    public void newerBuildIsOfferedOncePerBuildAndRequiredBelowMinimum() {
        // Only raising the minimum from 165 to 169 turns the offer into a requirement, so the
        // running build falls between those thresholds under the app's comparison.
        FetchedValues.values.put("current_build_android", "170");
        FetchedValues.values.put("minimum_build_android", "165");
        phone.boot(backend.server.baseUrl());
        // The first launch shows its own message instead of the offer, so the offer comes only on
        // a later boot.
        assertTrue(phone.describe().contains("It is the same great app"));
        phone.tap("OK");

        phone.boot(backend.server.baseUrl());
        assertTrue(phone.describe().contains("Update Available"));
        // The offered build is stored under lastDisplayBuild, and the next boot with the same
        // current build goes straight to login.
        assertEquals("170", PreferenceManager.getDefaultSharedPreferences(phone.app).getString("lastDisplayBuild", null));
        phone.tap("Not Now");
        assertTrue(phone.activity() instanceof LoginActivity);

        phone.boot(backend.server.baseUrl());
        assertTrue(phone.activity() instanceof LoginActivity);

        // A minimum above the running build turns the prompt into Update Required, whatever was
        // shown before.
        FetchedValues.values.put("minimum_build_android", "169");
        phone.boot(backend.server.baseUrl());
        assertTrue(phone.describe().contains("Update Required"));
        phone.tap("Update");
        // Update sends a store details intent for the app's package; it is the first intent this
        // test sends outside the app.
        assertEquals("market://details?id=com.bridetro.convoy.android.phone", phone.outsideIntents.get(0).getDataString());
    }

    @Test
    public void olderStartScreenChecksTheBuildToo() {
        // Opening the older StartUpActivity directly with default values leads to login; with a
        // high minimum it shows the required prompt too.
        phone.open(new Intent(phone.app, StartUpActivity.class));
        assertTrue(phone.activity() instanceof LoginActivity);

        FetchedValues.values.put("current_build_android", "170");
        FetchedValues.values.put("minimum_build_android", "169");
        phone.open(new Intent(phone.app, StartUpActivity.class));
        assertTrue(phone.describe().contains("Update Required"));
    }
}
