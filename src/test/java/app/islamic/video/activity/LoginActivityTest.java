/*
 * Drives LoginActivity against the backend and checks the shared preferences it writes: sign0 as
 * the signed-in flag, sign1 to sign3 as email, name and photo, and VIP as the coin count. Each
 * test starts the backend and clears its recorded posts first. signIn feeds the chosen account
 * back as an activity result, the way the sign-in screen would return it.
 */
package app.islamic.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import app.islamic.video.Host;
import app.islamic.video.R;

import backend.Backend;

import com.google.android.gms.common.ConnectionResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    Backend backend;
    /**
     * The preferences file LoginActivity writes; the tests read it and seed it directly.
     */
    SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("hawij_prefs", 0);

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        backend.posts.clear();
    }

    LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Signs in through the button, the chosen account coming back as the sign-in screen's result. */
    LoginActivity signIn(String email, String name) {
        LoginActivity activity = open();
        activity.findViewById(R.id.btn_sign_in).performClick();
        // The click must start a sign-in screen for a result with request code 7; its intent is
        // what receiveResult answers.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7, request.requestCode);
        // A null email sends back no data intent, as a cancelled sign-in would.
        Intent account = email == null ? null : new Intent().putExtra("email", email).putExtra("displayName", name)
                .putExtra("photoUrl", "https://video-api.example/files/2.png");
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, account);
        return activity;
    }

    @Test
    public void notSignedInOffersSignIn() {
        LoginActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_sign_in).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.card_sign_out).getVisibility());
        assertEquals("برای ثبت نام از طریق جیمیل کلیک کنید", Host.text(activity, R.id.txtEmail));
    }

    @Test
    public void knownUserSignsInWithTheCoinsTheServerHolds() {
        // Users map to {name, coins}, so index 1 is the server's coin count for this account.
        int coins = Integer.parseInt(backend.users.get("reza@example.com")[1]);
        LoginActivity activity = signIn("reza@example.com", "Reza Tehrani");
        assertEquals("Reza Tehrani", Host.text(activity, R.id.txtName));
        assertEquals("reza@example.com", Host.text(activity, R.id.txtEmail));
        // Waiting for finish covers the server round trip. The post still carries vip=0, while the
        // stored coins come from the server's record.
        Host.await(activity::isFinishing);
        assertTrue(Host.posted(backend, "vip_add_user.php", "name=Reza+Tehrani", "email=reza%40example.com", "vip=0"));
        assertEquals("حساب کاربری ثبت شد", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getBoolean("sign0", false));
        assertEquals("reza@example.com", prefs.getString("sign1", ""));
        assertEquals("Reza Tehrani", prefs.getString("sign2", ""));
        assertEquals("https://video-api.example/files/2.png", prefs.getString("sign3", ""));
        assertEquals(coins, prefs.getInt("VIP", -1));
        assertTrue(coins > 0);
    }

    @Test
    public void newUserIsAddedWithNoCoins() {
        LoginActivity activity = signIn("new.user@example.com", "New User");
        Host.await(activity::isFinishing);
        assertEquals("New User", backend.users.get("new.user@example.com")[0]);
        assertEquals(0, prefs.getInt("VIP", -1));
        assertTrue(prefs.getBoolean("sign0", false));
    }

    @Test
    public void statusIsAskedAgainInOneDialogUntilTheServerHoldsTheUser() {
        LoginActivity activity = open();
        activity.checkVipStatus("later@example.com");
        // Three shown dialogs means the status was asked for at least three times. At most one may
        // still be showing, so each retry replaces the previous dialog.
        Host.await(() -> ShadowDialog.getShownDialogs().size() >= 3);
        assertTrue(ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count() <= 1);
        // The new user is added under the backend's monitor, the same lock other tests hold to
        // pause the server.
        synchronized (backend) {
            backend.users.put("later@example.com", new String[]{"Later", "2"});
        }
        Host.await(activity::isFinishing);
        assertEquals(2, prefs.getInt("VIP", -1));
    }

    @Test
    public void cancelledSignInChangesNothing() {
        LoginActivity activity = signIn(null, null);
        Host.await(() -> true);
        assertFalse(activity.isFinishing());
        // A cancelled result must send nothing to the server and must leave the sign-in button in
        // place.
        assertTrue(backend.posts.isEmpty());
        assertFalse(prefs.contains("sign0"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_sign_in).getVisibility());
    }

    @Test
    public void signOutResetsTheAccount() {
        // Seeds a signed-in account so the sign-out card is shown on open.
        prefs.edit().putBoolean("sign0", true).putString("sign1", "reza@example.com").putString("sign2", "Reza")
                .putString("sign3", "photo").putInt("VIP", 3).apply();
        LoginActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_sign_out).getVisibility());
        activity.findViewById(R.id.card_sign_out).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("شما از حساب کاربری خود خارج شدید", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("sign0", true));
        // The concatenation equals the empty string only if each string is empty; a missing key
        // would add the word null.
        assertEquals("", prefs.getString("sign1", null) + prefs.getString("sign2", null) + prefs.getString("sign3", null));
        assertEquals(0, prefs.getInt("VIP", -1));
    }

    @Test
    public void connectionFailureIsShown() {
        // Calls the failure callback directly with a network error; no sign-in is started.
        open().onConnectionFailed(new ConnectionResult(ConnectionResult.NETWORK_ERROR));
        assertEquals("خطا در برقراری ارتباط با جیمیل لطفا مجددا تلاش کنید", ShadowToast.getTextOfLatestToast());
    }
}
