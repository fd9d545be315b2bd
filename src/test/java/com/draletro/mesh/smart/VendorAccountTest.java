/*
 * Runs the AppHttpClient account calls in one sequence: log in, gateway create, list and delete,
 * password change, log out and version check. Each call is asynchronous; the shared Callback puts
 * either the body text or the IOException into a one-slot queue, and answer() blocks for it, turns
 * a failure into an AssertionError and parses the body as a JSON object. Every request must be
 * followed by answer() before the next is made.
 */
package com.draletro.mesh.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import standin.VendorServer;

/**
 * The dormant vendor-server gateway account API of AppHttpClient against the vendor stand-in.
 */
public class VendorAccountTest extends AppTestBase {

    /**
     * Capacity one: add() throws IllegalStateException if a second answer arrives before the first
     * is taken.
     */
    private final BlockingQueue<Object> answers = new ArrayBlockingQueue<>(1);

    private final Callback callback = new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
            answers.add(e);
        }

        @Override
        public void onResponse(Response response) throws IOException {
            // The body is read on OkHttp's callback thread, so only the finished text crosses to
            // the test thread.
            answers.add(response.body().string());
        }
    };

    private JsonObject answer() throws InterruptedException {
        // poll returns null after 20 seconds without an answer, which fails with "no answer".
        Object answer = answers.poll(20, TimeUnit.SECONDS);
        assertNotNull("no answer", answer);
        if (answer instanceof IOException) {
            throw new AssertionError((IOException) answer);
        }
        return new JsonParser().parse((String) answer).getAsJsonObject();
    }

    @Test
    public void accountAndGatewaysOnTheVendorServer() throws Exception {
        AppHttpClient http = AppHttpClient.getInstance(app);
        vendor.addUser("anna", "pw1");

        http.logIn("anna", "pw1", callback);
        assertEquals(VendorServer.CODE_OK, answer().get("code").getAsInt());
        http.logIn("anna", "nope", callback);
        assertEquals(VendorServer.CODE_WRONG_LOGIN, answer().get("code").getAsInt());

        http.createGateWay("anna", "pw1", "gw-1", "gwpw", callback);
        // The server-assigned id is needed because deleteGateWay takes the id as a string.
        int id = answer().getAsJsonObject("device").get("device_id").getAsInt();
        http.findGatways("anna", "pw1", callback);
        JsonArray devices = answer().getAsJsonArray("devices");
        assertEquals(1, devices.size());
        assertEquals("gw-1", devices.get(0).getAsJsonObject().get("username").getAsString());
        http.deleteGateWay("anna", "pw1", String.valueOf(id), callback);
        assertEquals(VendorServer.CODE_OK, answer().get("code").getAsInt());
        http.findGatways("anna", "pw1", callback);
        assertEquals(0, answer().getAsJsonArray("devices").size());

        // the confirmation must match; then the new password is the one that logs in
        http.updatePassword("anna", "pw1", "pw2", "pw3", callback);
        // New password pw2 with confirmation pw3 must be refused.
        assertEquals(VendorServer.CODE_PASSWORDS_DIFFER, answer().get("code").getAsInt());
        http.updatePassword("anna", "pw1", "pw2", "pw2", callback);
        assertEquals(VendorServer.CODE_OK, answer().get("code").getAsInt());
        http.logIn("anna", "pw2", callback);
        assertEquals(VendorServer.CODE_OK, answer().get("code").getAsInt());

        // no cookie is kept, so log out finds no session
        http.logOut(callback);
        assertEquals(VendorServer.CODE_NOT_LOGGED_IN, answer().get("code").getAsInt());

        http.checkVer(callback);
        // No version was offered in this test, so the server is expected to report the app's own
        // VERSION_CODE.
        assertEquals(BuildConfig.VERSION_CODE, answer().get("version").getAsInt());
    }
}
