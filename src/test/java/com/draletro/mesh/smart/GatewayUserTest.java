package com.draletro.mesh.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.draletro.mesh.smart.bean.gateway.UserGateway;
import com.draletro.mesh.smart.ui.SingleBackActivity;
import com.draletro.mesh.smart.ui.SingleBackPage;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The register page and the forgot-password page against the cloud stand-in (and
 * without it), and the login page: its error for a wrong password, and the password it
 * stores when opened with an account.
 * (The app reads the cloud's address once per JVM, so these run as one test.)
 */
public class GatewayUserTest extends AppTestBase {

    private SingleBackActivity open(SingleBackPage page) {
        return open(page, null);
    }

    private SingleBackActivity open(SingleBackPage page, Bundle args) {
        Intent intent = new Intent(app, SingleBackActivity.class);
        intent.putExtra(SingleBackActivity.BUNDLE_KEY_PAGE, page.getValue());
        intent.putExtra(SingleBackActivity.BUNDLE_KEY_ARGS, args);
        return Robolectric.buildActivity(SingleBackActivity.class, intent).setup().get();
    }

    /** Waits for a shown dialog other than {@code before} and returns its message. */
    private static String awaitDialogMessage(final Dialog before) {
        waitUntil("a dialog", 50, new Condition() {
            @Override
            public boolean done() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog != before && dialog.isShowing()
                        && dialog.findViewById(android.R.id.message) != null;
            }
        });
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void registerThenForgotPassword() {
        startApp();
        String email = "anna" + System.nanoTime() + "@example.com";

        SingleBackActivity register = open(SingleBackPage.GATEWAY_USER_REGISTER);
        type(register, R.id.fragment_gateway_user_register_account_mail, email);
        type(register, R.id.fragment_gateway_user_register_account_password, "secret1");
        type(register, R.id.fragment_gateway_user_register_account_password_again, "secret2");
        click(register.findViewById(R.id.fragment_gateway_user_register));
        assertEquals(app.getString(R.string.account_password_again_differ_from_password), ShadowToast.getTextOfLatestToast());

        type(register, R.id.fragment_gateway_user_register_account_password_again, "secret1");
        click(register.findViewById(R.id.fragment_gateway_user_register));
        assertEquals(app.getString(R.string.register_success_tip), awaitDialogMessage(null));
        assertNotNull(cloud.getUser(email));
        Dialog success = ShadowDialog.getLatestDialog();
        click(((AlertDialog) success).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(register.isFinishing());

        // the same mail a second time: the cloud refuses it and the page says so
        SingleBackActivity again = open(SingleBackPage.GATEWAY_USER_REGISTER);
        type(again, R.id.fragment_gateway_user_register_account_mail, email);
        type(again, R.id.fragment_gateway_user_register_account_password, "secret1");
        type(again, R.id.fragment_gateway_user_register_account_password_again, "secret1");
        click(again.findViewById(R.id.fragment_gateway_user_register));
        assertEquals(app.getString(R.string.error_unknown), awaitDialogMessage(success));

        // forgot password: the cloud sends the mail and the page says so
        Dialog refused = ShadowDialog.getLatestDialog();
        SingleBackActivity forgot = open(SingleBackPage.GATEWAY_USER_FORGOT_PASSWORD);
        type(forgot, R.id.fragment_gateway_forgot_password_mail, email);
        click(forgot.findViewById(R.id.fragment_gateway_forgot_password_confirm));
        assertEquals(app.getString(R.string.forgot_password_tip), awaitDialogMessage(refused));
        List<String[]> mails = cloud.getMails();
        assertEquals(email, mails.get(mails.size() - 1)[0]);

        // the login page with a password the cloud does not take shows the app's error
        Dialog mailSent = ShadowDialog.getLatestDialog();
        SingleBackActivity login = open(SingleBackPage.GATEWAY_USER_LOGIN);
        type(login, R.id.fragment_gateway_user_login_account_mail, email);
        type(login, R.id.fragment_gateway_user_login_account_password, "wrong12");
        click(login.findViewById(R.id.fragment_gateway_user_login_login));
        assertEquals(app.getString(R.string.error_unknown), awaitDialogMessage(mailSent));
        assertFalse(login.isFinishing());

        // the login page opened with the stored account (as the user centre opens it): the password
        // typed there is the one stored after the login
        Dialog wrong = ShadowDialog.getLatestDialog();
        UserGateway stored = new UserGateway(email, "old1234");
        ((AppContext) app).appDb.saveUserGateway(stored);
        Bundle args = new Bundle();
        args.putParcelable("UserGateway", stored);
        final SingleBackActivity relogin = open(SingleBackPage.GATEWAY_USER_LOGIN, args);
        type(relogin, R.id.fragment_gateway_user_login_account_password, "secret1");
        click(relogin.findViewById(R.id.fragment_gateway_user_login_login));
        waitUntil("the login page closed", 50, new Condition() {
            @Override
            public boolean done() {
                return relogin.isFinishing();
            }
        });
        assertEquals("secret1", ((AppContext) app).appDb.getUserGateway(email).getPwd());

        // forgot password with the cloud unreachable: the page says so in its dialog
        cloud.stop();
        SingleBackActivity unreachable = open(SingleBackPage.GATEWAY_USER_FORGOT_PASSWORD);
        type(unreachable, R.id.fragment_gateway_forgot_password_mail, email);
        click(unreachable.findViewById(R.id.fragment_gateway_forgot_password_confirm));
        assertEquals(app.getString(R.string.error_unknown), awaitDialogMessage(wrong));
    }
}
