/*
 * Lets a user sign in with a Google account, registers that account with a backend and stores the
 * result in the "hawij_prefs" preferences. On start it reads the saved "sign0" flag to show either
 * the sign-in button or the sign-out card, then tries a silent Google sign-in. A successful
 * sign-in, silent or from the activity result for request code 7, fills the profile views. Unless
 * the user was already signed in, it then calls addUser, which chains into checkVipStatus. That
 * step saves the account and VIP count and closes the screen. Both network steps retry every
 * second until they succeed or the activity is finishing.
 */
package app.islamic.video.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import app.islamic.video.R;
import app.islamic.video.lib.Utilities;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {
    public CardView signOutCard;
    /**
     * Filled by handleSignInResult and read later by checkVipStatus, which saves displayName and
     * imageUrl with the account once the VIP lookup succeeds.
     */
    public String imageUrl = "", displayName = "", email = "";
    public GoogleApiClient apiClient;
    public ImageView profilePic;
    public TextView nameText;
    public TextView emailText;
    public SignInButton signInButton;
    public ProgressDialog progressDialog;
    /**
     * Mirrors the saved "sign0" flag read in onCreate; when true, a successful Google sign-in only
     * refreshes the views and does not register the user again.
     */
    public boolean isSignedIn = false;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context routes this activity's view inflation through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Posts name, email and a vip value of "0" as form parameters, then hands over to
     * checkVipStatus on any successful response, whatever its body. A failed request is sent again
     * after one second, with the same arguments, for as long as the activity is not finishing.
     */
    public final void addUser(final String email, final String name) {
        progressDialog.show();
        Utilities.requestQueue(this).add(new StringRequest(Request.Method.POST, "https://backend.example/App-V2/api/vip_add_user.php",
                response -> {
                    progressDialog.hide();
                    checkVipStatus(email);
                },
                error -> new Handler().postDelayed(() -> {
                    if (!isFinishing()) {
                        addUser(email, name);
                    }
                }, 1000)) {
            @Override
            public Map<String, String> getParams() {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("name", name);
                hashMap.put("email", email);
                hashMap.put("vip", "0");
                return hashMap;
            }
        });
    }

    /**
     * Looks up the VIP count for the email and, once a response mentions "VIP", persists the
     * signed-in state and closes the activity. Any other response, or a network error, schedules a
     * new call one second later, which opens its own wait dialog.
     */
    public final void checkVipStatus(final String email) {
        // The dialog is indeterminate and not cancelable, so the user waits on the lookup.
        final ProgressDialog waitDialog = ProgressDialog.show(this, "", "لطفا کمی صبر کنید...", true, false);
        // Each retry comes a second later, in a new dialog.
        final Runnable checkAgain = () -> {
            if (!isFinishing()) {
                checkVipStatus(email);
            }
        };
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://backend.example/App-V2/api/vip_get.php?email=" + Uri.encode(email),
                response -> {
                    try {
                        if (response.contains("VIP")) {
                            // Brackets, quotes and backslashes are stripped, so a body like
                            // [{"VIP":"3"}] becomes VIP:3; indexOf gives 0 and substring(4) yields
                            // "3", which is stored as 3.
                            String uDetail = response.replace("[{", "").replace("}]", "").replace("\"", "").replace("\\", "");
                            int index = uDetail.indexOf("VIP:");
                            // Everything after "VIP:" up to the end of the text is parsed. If
                            // other fields follow it, parseInt throws, and the catch only prints
                            // the stack trace.
                            String vipCount = uDetail.substring(index + 4);
                            SharedPreferences settings = getSharedPreferences("hawij_prefs", 0);
                            SharedPreferences.Editor editor = settings.edit();
                            // "sign0" is the flag onCreate reads to choose between the sign-in
                            // button and the sign-out card.
                            editor.putBoolean("sign0", true);
                            editor.putString("sign1", email);
                            editor.putString("sign2", displayName);
                            editor.putString("sign3", imageUrl);
                            editor.putInt("VIP", Integer.parseInt(vipCount));
                            editor.apply();
                            if (waitDialog != null) {
                                waitDialog.dismiss();
                            }
                            Toast.makeText(LoginActivity.this, "حساب کاربری ثبت شد", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            waitDialog.dismiss();
                            new Handler().postDelayed(checkAgain, 1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                    }
                    new Handler().postDelayed(checkAgain, 1000);
        }) {
            @Override
            public VolleyError parseNetworkError(VolleyError volleyError) {
                waitDialog.dismiss();
                return volleyError;
            }

            @Override
            public void deliverResponse(String response) {
                super.deliverResponse(response);
            }
        };
        Utilities.requestQueue(this).add(stringRequest);
    }

    /**
     * A failed result changes nothing. On success it shows the account's name, email and photo,
     * hides the sign-in button and registers the user only when isSignedIn is false. Called from
     * both the silent sign-in in onCreate and onActivityResult.
     */
    public final void handleSignInResult(GoogleSignInResult result) {
        Log.d("Login", "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            Log.e("Login", "display name: " + acct.getDisplayName());
            displayName = acct.getDisplayName();

            Uri photoUrl = acct.getPhotoUrl();

            // imageUrl keeps its previous value, empty at first, when the account has no photo.
            if (photoUrl != null) imageUrl = photoUrl.toString();

            email = acct.getEmail();
            Log.e("Login", "Name: " + displayName + ", email: " + email + ", Image: " + imageUrl);
            nameText.setText(displayName);
            emailText.setText(email);
            if (imageUrl != null) {
                Glide.with(this).load(imageUrl).into(profilePic);
            }

            signInButton.setVisibility(View.GONE);
            progressDialog.hide();
            if (!isSignedIn) addUser(email, displayName);
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Toast
                .makeText(getApplicationContext(), "خطا در برقراری ارتباط با جیمیل لطفا مجددا تلاش کنید", Toast.LENGTH_SHORT)
                .show();
        Log.d("Login", "onConnectionFailed:" + connectionResult);
    }

    public void onSignInClick(View view) {
        // Request code 7 is the value onActivityResult checks before reading the sign-in result.
        startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(apiClient), 7);
    }

    public void onSignOutClick(View view) {
        progressDialog.show();
        // The preferences are cleared only in the sign-out callback, after the Google sign-out has
        // produced a result, and the activity then finishes.
        Auth.GoogleSignInApi.signOut(apiClient).setResultCallback(status -> {
            SharedPreferences settings = getSharedPreferences("hawij_prefs", 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("sign0", false);
            // Blank strings and a VIP count of 0 overwrite the values checkVipStatus saved.
            editor.putString("sign1", "");
            editor.putString("sign2", "");
            editor.putString("sign3", "");
            editor.putInt("VIP", 0);
            editor.apply();
            Toast.makeText(LoginActivity.this, "شما از حساب کاربری خود خارج شدید", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            finish();
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7) {
            handleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("لطفا صبر کنید ...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        // The negative button closes the whole activity, not only the dialog.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "انصراف", (dialog, which) -> finish());

        profilePic = findViewById(R.id.imgProfilePic);
        nameText = findViewById(R.id.txtName);
        emailText = findViewById(R.id.txtEmail);
        signInButton = findViewById(R.id.btn_sign_in);
        signOutCard = findViewById(R.id.card_sign_out);
        Glide.with(getApplicationContext()).load(R.drawable.login_logo).into(profilePic);
        emailText.setText("برای ثبت نام از طریق جیمیل کلیک کنید");

        SharedPreferences settings = getSharedPreferences("hawij_prefs", 0);
        // Without a saved flag the screen starts in the signed-out layout.
        boolean signedIn = settings.getBoolean("sign0", false);

        if (signedIn) {
            isSignedIn = true;
            signInButton.setVisibility(View.GONE);
            signOutCard.setVisibility(View.VISIBLE);
        } else {
            isSignedIn = false;
            signInButton.setVisibility(View.VISIBLE);
            signOutCard.setVisibility(View.GONE);
        }
        signInButton.setSize(SignInButton.SIZE_WIDE);
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addApi(Auth.GOOGLE_SIGN_IN_API, gso);
        // Auto-manage ties the client's connect and disconnect to this activity's lifecycle and
        // reports connection failures to onConnectionFailed.
        builder.enableAutoManage(this, this);
        apiClient = builder.build();
        signInButton.setOnClickListener(this::onSignInClick);
        signOutCard.setOnClickListener(this::onSignOutClick);
        // Both the immediate and the delayed result go through handleSignInResult, so a returning
        // Google user is shown, and registered when isSignedIn is false, without pressing the
        // button.
        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(apiClient);
        if (opr.isDone()) {
            Log.d("Login", "Got cached sign-in");
            // If the user has already signed in, the result will be available without delay.
            GoogleSignInResult result = opr.get();
            handleSignInResult(result);
        } else {
            // If the user has not previously signed in on this device or the sign-in has expired,
            // this asynchronous branch will attempt to sign in the user silently.
            opr.setResultCallback(result -> handleSignInResult(result));
        }
    }
}
