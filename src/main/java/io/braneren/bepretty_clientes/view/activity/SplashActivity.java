/*
 * Shows a splash layout for three seconds and then routes the user. Onboarding is shown when it is
 * not completed and no user is stored; otherwise init() runs. init() passes an incoming data URI
 * to BranchNotificationHandler, and it falls back to runLoginCheck() when that handler fails, when
 * an exception occurs or when there is no URI. The login check takes a stored user down the
 * homepage path. Without one, it starts MainActivity and then tries an existing Facebook token,
 * saving the user returned. goToHomepage() routes to a matching deep link, a notification target
 * or HomePageActivity, and ignores calls that come within ten seconds of the previous one.
 */
package io.braneren.bepretty_clientes.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;

import io.braneren.bepretty_clientes.R;
import io.braneren.bepretty_clientes.models.User;
import io.braneren.bepretty_clientes.models.storage.StorageAPI;
import io.braneren.bepretty_clientes.network.LemmonetAPI;
import io.braneren.bepretty_clientes.network.RestError;
import io.braneren.bepretty_clientes.repositories.UserRepository;
import io.braneren.bepretty_clientes.repositories.impl.UserRepositoryImpl;
import io.braneren.bepretty_clientes.util.Analytics;
import io.braneren.bepretty_clientes.util.Libcomun;
import io.braneren.bepretty_clientes.util.Utils;
import io.braneren.bepretty_clientes.util.analytics.BePrettyAnalytics;
import io.braneren.bepretty_clientes.util.analytics.trackers.AbstractBePrettyAnalytics;
import io.braneren.bepretty_clientes.util.analytics.trackers.BePrettyTracker;
import io.braneren.bepretty_clientes.view.notifications.CustomNotification;
import io.braneren.bepretty_clientes.view.notifications.NotificationFactory;
import io.braneren.bepretty_clientes.view.notifications.NotificationHandler;
import io.braneren.bepretty_clientes.view.notifications.handlers.BranchNotificationHandler;
import io.braneren.bepretty_clientes.view.util.OnBoardingUtil;
import io.sentry.Sentry;

import java.util.Date;

public class SplashActivity extends AppCompatActivity {
    private final static String TAG = "SplashActivity";
    // Splash screen timer
    private final int SPLASH_DISPLAY_LENGTH = 3000;
    /**
     * Read once in onCreate from storage. Later routing uses this snapshot, and saving a Facebook
     * user does not update it.
     */
    private boolean isUserLogged;

    /**
     * Created by checkFacebookLogin with an empty callback. onDestroy stops it if it exists.
     */
    AccessTokenTracker mAccessTokenTracker;
    /**
     * Kept per SplashActivity instance. goToHomepage() uses it to drop repeat navigation.
     */
    Long lastLogin;
    UserRepository userRepository = new UserRepositoryImpl();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BePrettyAnalytics.trackUser(this);

        setContentView(R.layout.splash);
        Log.d(TAG, "Started OnCreate SplashActivity activity");

        StorageAPI storageAPI = new StorageAPI(this);
        // Any non-null stored user counts as logged in.
        isUserLogged = storageAPI.getUser() != null;
        Log.d(TAG, "User is logged in " + isUserLogged);
        Log.d(TAG, "has onboarding  " + OnBoardingUtil.isOnboardingCompleted(this));
        // The Handler is created on the main thread in onCreate, so the routing Runnable runs on
        // the main thread after the delay.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Onboarding is shown only when it is incomplete and no user is stored. A stored
                // user skips it, and the else branch marks it complete so later launches skip it
                // too.
                if (!OnBoardingUtil.isOnboardingCompleted(SplashActivity.this) && !isUserLogged) {
                    Log.d(TAG, "No user or onboard, going to OnboardingActivity");
                    OnBoardingUtil.startOnboarding(SplashActivity.this);
                    SplashActivity.this.finish();
                } else {
                    Log.d(TAG, "No need for onboarding, going to init...");
                    OnBoardingUtil.setOnboardingCompleted(SplashActivity.this);
                    init();
                }
            }
        }, SPLASH_DISPLAY_LENGTH);

    }

    public void init() {

        Intent intent = getIntent();
        try {
            // A data URI means the launch came from a link. The handler's onFail callback falls
            // back to the login check.
            if (intent.getData() != null) {
                Log.i("BRANCH", intent.getData().toString());
                intent.getExtras();
                // from_notification defaults to false when the extra is absent.
                boolean fromNotification = intent.getBooleanExtra("from_notification", false);

                new BranchNotificationHandler().handleBranchNotification(SplashActivity.this, intent.getData(), SplashActivity.this, new BranchNotificationHandler.Callback() {
                    @Override
                    public void onFail() {
                        runLoginCheck();
                    }
                },fromNotification,true);
            } else {
               runLoginCheck();
            }
        } catch (Exception e){
            // Any exception while handling the link still continues to the login check before
            // being reported to Sentry.
            runLoginCheck();
            Sentry.capture(e);

        }
    }

    /**
     * For a stored user, this starts the homepage path and returns true. Otherwise it starts
     * MainActivity and returns false, after which runLoginCheck goes on to try a Facebook token.
     */
    private boolean checkLogin() {
        if (isUserLogged) {
            Log.d(TAG, "User logged in, going to homepage");
            goToHomepage(false);
            return true;
        } else {
            Log.d(TAG, "User not logged in, going to main");
            Intent main = new Intent(this, MainActivity.class);
            startActivity(main);

            return false;
        }
    }

    private void checkFacebookLogin() {
        Log.d(TAG, "Checking facebook login, if user has token");
        CallbackManager.Factory.create();

        mAccessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
            }
        };

        // A login request is made only when a current access token exists; with none, nothing
        // further happens here.
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken != null) {
            final Context context = this;
            // On success the returned user is saved before goToHomepage runs. Then the environment
            // is set from the stored country code and the user is passed to analytics.
            userRepository.loginWithFacebook(accessToken.getToken(), this, new UserRepository.OnUserSignUpListener() {
                @Override
                public void onUserRetrieved(User user, Boolean isNewUser) {
                    Log.d(TAG, "I have a facebook token, saving user and going to homepage");

                    StorageAPI storageAPI = new StorageAPI(context);

                    storageAPI.saveUser(user);
                    goToHomepage(true);

                    String countryCode = Libcomun.getStoredCountryCode(context);

                    Utils.setEnvironment(countryCode);

                    BePrettyTracker analytics = Analytics.getInstance();
                    analytics.peopleSetUser(user, Libcomun.getStoredCountryCode(context));

                    // A new user is reported as a signup to the app's API, the AppsFlyer library
                    // and the tracker. A returning user is tracked as a Facebook login with the
                    // country code.
                    if (isNewUser){
                        new LemmonetAPI(context).reportSignUp(user.id + "");
                        AppsFlyerLib.sendTrackingWithEvent(context, "SignUp", "success");
                        analytics.trackSignup(user.email);
                    }else {
                        analytics.trackLogin(countryCode, AbstractBePrettyAnalytics.getKValueFacebook(), user.email);
                    }
                }

                @Override
                public void onFail(RestError restError) {
                    // A failed server login logs out of Facebook, dropping the current token.
                    callFacebookLogout();
                }
            });
        }
    }

    public void callFacebookLogout() {
        LoginManager.getInstance().logOut();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Still null if checkFacebookLogin never ran.
        if (mAccessTokenTracker != null) {
            mAccessTokenTracker.stopTracking();
        }

    }

    private void goToHomepage(boolean facebookLogin) {

        // Example: a call at lastLogin+4000 ms returns at once, while a call at lastLogin+12000 ms
        // proceeds, because only differences under 10000 ms are dropped.
        if(lastLogin != null){
            if(new Date().getTime()-lastLogin < 10000 ){
                return;
            }
        }

        // The time is stamped before any routing, so a repeat call made while routing is under way
        // is dropped.
        lastLogin = new Date().getTime();

        if(facebookLogin) {
            Log.d(TAG, "I'm a facebook login request");
            String storedCountryCode = Libcomun.getStoredCountryCode(this);
            // Deep link values are read from the deepLink preferences. Missing ints default to -1
            // and missing strings to null.
            SharedPreferences myPrefsDeepLink = this.getApplicationContext().getSharedPreferences("deepLink", MODE_PRIVATE);
            String deeplinkCountryCode = myPrefsDeepLink.getString("country_code", null);
            String couponCode = myPrefsDeepLink.getString("coupon_code", null);
            int venueId = myPrefsDeepLink.getInt("venue_id", -1);
            int serviceId = myPrefsDeepLink.getInt("service_id", -1);
            int categoryId = myPrefsDeepLink.getInt("category_id", -1);

            // The deep link is followed only when its country code equals the stored one, ignoring
            // case. A null deep link code never matches.
            boolean sameCountryCode = (deeplinkCountryCode != null && deeplinkCountryCode.compareToIgnoreCase(storedCountryCode) == 0);

            if (sameCountryCode) {


                new BranchNotificationHandler().chooseDeepLinkActivity(this, venueId, serviceId, categoryId, couponCode,
                        new BranchNotificationHandler.Callback() {
                            @Override
                            public void onFail() {
                                runLoginCheck();
                            }
                        }
                        , this, true);
                // The linked screen, or on failure the login check, takes over from here.
                return;
            }
        }

        // Without a matching deep link, the extras decide the target. A notification built from
        // them is handled with the intent's type set to the notification's type. Extras that build
        // no notification, or no extras at all, lead to HomePageActivity.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Log.d(TAG, "I have extras, going to check if its a notification");
            CustomNotification notification = NotificationFactory.getNotification(0, this, getApplicationContext(), extras);
            if (notification != null) {
                Intent intent = getIntent();
                intent.setType(notification.notificationType.toString());
                new NotificationHandler().handle(intent, this, true);
            } else {
                Log.d(TAG, "I'm from notification but no params, going to homepage");
                startHomePageActivity();
            }
        } else {
            Log.d(TAG, "No extras, going to homepage");
            startHomePageActivity();
        }

    }

    private void runLoginCheck() {
        // The thread's only work is posting back to the UI thread, so checkLogin and
        // checkFacebookLogin always run on the main thread.
        Thread thread = new Thread() {
            @Override
            public void run() {

                synchronized (this) {
                    SplashActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Log.d(TAG, "I'm on thread and going to check if user has login");
                            boolean hasUser = checkLogin();
                            if (!hasUser) {
                                Log.d(TAG, "User not logged in via email, checking facebook");
                                checkFacebookLogin();
                            }
                        }
                    });
                }
            }
        };

        thread.start();

    }

    private void startHomePageActivity() {
        Intent homepage = new Intent(SplashActivity.this, HomePageActivity.class);
        // NEW_TASK with CLEAR_TASK makes HomePageActivity the root of a fresh task and removes
        // earlier activities. finish() closes this one as well.
        homepage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(homepage);
        finish();
    }
}
