package com.bridetro.convoy.android.phone.scenes.permissions;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.PowerManager;

import com.bridetro.convoy.android.phone.Backend;
import com.bridetro.convoy.android.phone.Phone;
import com.bridetro.convoy.android.phone.scenes.login.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionsJobTest {

    private static final String REQUIRED = "You must set the required permissions";

    @Rule
    public final Backend backend = new Backend();
    private final Phone phone = new Phone();

    private void allow(boolean ok) {
        phone.tap("buttonFinish");
        phone.answer(ok);
    }

    @Test
    public void grantingEveryStepReachesLogin() {
        phone.boot(backend.server.baseUrl());
        phone.tap("OK");
        assertTrue(phone.describe().contains("Step 1 of 3"));
        allow(true);
        assertTrue(phone.describe().contains("Step 2 of 3"));
        allow(true);
        assertTrue(phone.describe().contains("Step 3 of 3"));
        allow(true);
        phone.tap("buttonFinish");
        assertTrue(phone.activity() instanceof LoginActivity);
    }

    @Test
    public void denialsShowTheMessageAndKeepTheStep() {
        phone.boot(backend.server.baseUrl());
        phone.tap("OK");
        allow(false);
        assertTrue(phone.describe().contains(REQUIRED));
        phone.tap("OK");
        assertTrue(phone.describe().contains("Step 1 of 3"));
        allow(true);
        allow(true);
        allow(false);
        assertTrue(phone.describe().contains(REQUIRED));
        phone.tap("OK");
        assertTrue(phone.describe().contains("Step 3 of 3"));

        phone.back();
        assertNull(phone.activity());
    }

    @Test
    public void phoneExemptFromBatteryOptimisationHasTwoSteps() {
        shadowOf((PowerManager) phone.app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(phone.app.getPackageName(), true);
        phone.boot(backend.server.baseUrl());
        phone.tap("OK");
        assertTrue(phone.describe().contains("Step 1 of 2"));
        allow(true);
        assertTrue(phone.describe().contains("Step 2 of 2"));
        allow(true);
        phone.tap("buttonFinish");
        assertTrue(phone.activity() instanceof LoginActivity);
    }
}
