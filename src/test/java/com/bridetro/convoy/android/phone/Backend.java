package com.bridetro.convoy.android.phone;

import com.bridetro.convoy.android.phone.scenes.shipments.ShipmentsActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.rules.ExternalResource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.function.Consumer;

import backend.BackendServer;

/**
 * Test helper: the backend replacement for one test (tests may put another in its place), and a
 * driver logged in to its seeded shipment TF1001 (stops 1 to 3) on the shipment details screen.
 */
public class Backend extends ExternalResource {

    public BackendServer server;

    @Override
    protected void before() throws Exception {
        server = BackendServer.start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Puts a backend replacement seeded from a changed copy of seed.json in this one's place. */
    public void reseed(Consumer<JsonObject> change) throws IOException {
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(BackendServer.class.getResourceAsStream("seed.json"))).getAsJsonObject();
        change.accept(seed);
        server.stop();
        server = BackendServer.start(new ByteArrayInputStream(seed.toString().getBytes()), 0);
    }

    public Phone onDetails() {
        Phone phone = new Phone().allowAll().boot(server.baseUrl());
        phone.tap("OK");
        phone.logIn("TF1001", "100200");
        if (phone.activity() instanceof ShipmentsActivity) {
            phone.tap("Resume");
        }
        return phone;
    }

    /** onDetails, from a backend replacement whose seeded TF1001 stops were changed first. */
    public Phone onDetailsWithStops(Consumer<JsonArray> change) throws IOException {
        reseed(seed -> change.accept(seed.getAsJsonArray("Shipments").get(0).getAsJsonObject().getAsJsonArray("Stops")));
        return onDetails();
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
