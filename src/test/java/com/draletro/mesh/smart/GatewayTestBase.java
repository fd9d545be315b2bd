package com.draletro.mesh.smart;

import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;

import cn.aldevia.restful.api.app.UserAuthApi;

import com.draletro.mesh.smart.bean.gateway.UserGateway;
import com.draletro.mesh.smart.ui.MainActivity;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import standin.MeshLights;

/**
 * A gateway node brought into a new region by the app's own add flow, as startAppConnected does
 * for lights (the app lists gateways apart from its lights, so it is waited for as a gateway).
 */
public abstract class GatewayTestBase extends MeshJobTestBase {

    protected MeshLights.Light node;
    /** The gateway's Wi-Fi MAC as the app keys its gateways (12 hex digits). */
    protected String gatewayMac;

    protected MainActivity connectGateway() {
        return connectGateway(0);
    }

    /** The gateway node (short address 1) and {@code lightCount} lights after it, added. */
    protected MainActivity connectGateway(int lightCount) {
        node = lights.add("A4:C1:38:00:00:01", "G1", 0x20, 1, 5, 1);
        for (int n = 1; n <= lightCount; n++) {
            lights.add("A4:C1:38:00:00:1" + n, "L" + n, 4, 1, 5, n + 1);
        }
        gatewayMac = String.format(Locale.ROOT, "%02X%02X%02X%02X%02X%02X", node.gatewayMac[0], node.gatewayMac[1],
                node.gatewayMac[2], node.gatewayMac[3], node.gatewayMac[4], node.gatewayMac[5]);
        MainActivity main = startApp();
        shadowOf(main).clickMenuItem(R.id.menu_add);
        addFoundLights(1 + lightCount);
        final AppMesh mesh = AppMesh.getInstance(app);
        waitUntil("the gateway known in the region", 500, new Condition() {
            @Override
            public boolean done() {
                return mesh.getGateway(gatewayMac) != null;
            }
        });
        return main;
    }

    /** A new cloud account, which the app signs in with as at its start. */
    protected String signIn() {
        final String email = "gw" + System.nanoTime() + "@example.com";
        final AtomicReference<Response<UserAuthApi.EmailRegisterResponse>> registered = new AtomicReference<>();
        AppXLink.register(email, "secret1", new Callback<UserAuthApi.EmailRegisterResponse>() {
            @Override
            public void onResponse(Call<UserAuthApi.EmailRegisterResponse> call, Response<UserAuthApi.EmailRegisterResponse> response) {
                registered.set(response);
            }

            @Override
            public void onFailure(Call<UserAuthApi.EmailRegisterResponse> call, Throwable t) {
            }
        });
        waitUntil("register", 50, new Condition() {
            @Override
            public boolean done() {
                return registered.get() != null;
            }
        });
        UserGateway user = new UserGateway(email, "secret1");
        ((AppContext) app).appDb.saveUserGateway(user);
        final AppMesh meshBle = AppMesh.getInstance(app);
        meshBle.setUserGateway(user, true);
        waitUntil("login", 100, new Condition() {
            @Override
            public boolean done() {
                return meshBle.getUserGateway().isLogin();
            }
        });
        return email;
    }

    /** Peripherals tab -> the gateway's row -> GATEWAY_DETAIL. */
    protected Page openGatewayDetail(MainActivity main) {
        tab(main, 4);
        RecyclerView list = (RecyclerView) fragment(main, com.draletro.mesh.smart.ui.fragment.PeripheralFragment.class)
                .getView().findViewById(R.id.fragment_peripheral_recyclerView);
        click(row(list, 0));
        return page();
    }
}
