package com.bridetro.convoy.android.phone.scenes.shipment_details;

import com.bridetro.convoy.android.phone.Phone;
import com.bridetro.convoy.android.phone.model.PreferencesManager;
import com.bridetro.convoy.android.phone.scenes.shared_models.ActiveShipment;
import com.bridetro.convoy.android.phone.scenes.shipments.ShipmentsActivity;
import com.bridetro.convoy.android.phone.service.ShipmentService;
import com.google.gson.JsonObject;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import backend.BackendServer;
import de.greenrobot.event.EventBus;

/**
 * Test helper: the backend replacement for one test, and a driver logged in to its seeded
 * shipment TF1001 (stops 1 to 3) on the shipment details screen. Robolectric keeps one class
 * loader for many tests, so the app's singletons and the event bus are emptied before and after
 * each test, as a new process on a phone would have them (a tracking service left registered on
 * the bus by one test would otherwise answer the next test's events).
 */
public class LoggedIn extends ExternalResource {

    public BackendServer server;

    @Override
    protected void before() throws Exception {
        freshProcess();
        server = BackendServer.start();
    }

    @Override
    protected void after() {
        server.stop();
        freshProcess();
    }

    private static void freshProcess() {
        for (Class<?> type : new Class<?>[] {EventBus.class, PreferencesManager.class, ActiveShipment.class, ShipmentService.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type && Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    try {
                        field.setAccessible(true);
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    public Phone onDetails() {
        Phone phone = new Phone().allowAll().boot(server.baseUrl());
        phone.tap("OK");
        phone.type("shipment_id_edit_text", "TF1001");
        phone.type("motor_carrier_number_edit_text", "100200");
        phone.tap("track_shipment_button");
        if (phone.activity() instanceof ShipmentsActivity) {
            phone.tap("Resume");
        }
        return phone;
    }

    /** The server's state of the stop with that sequence. */
    public JsonObject stop(int sequence) {
        return server.shipment("TF1001").getAsJsonArray("Stops").get(sequence - 1).getAsJsonObject();
    }

    /** The server's state of an order at a stop. */
    public JsonObject order(int stopSequence, int index) {
        return stop(stopSequence).getAsJsonArray("Orders").get(index).getAsJsonObject();
    }
}
