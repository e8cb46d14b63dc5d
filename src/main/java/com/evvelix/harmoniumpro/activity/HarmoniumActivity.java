/*
 * Hosts the harmonium screen: it keeps the display on, starts ads, builds the keyboard view on a
 * background task, and shows a splash fragment in the fragment container. The task sets
 * isKeyBoardViewInitialize on the UI thread once construction ends, so other code can check that
 * flag before using keyBoardView. Immersive full-screen flags are applied on create, on resume and
 * after the exit dialog closes, because the system bars come back after such interruptions. Back
 * closes the saved-list overlay if it is visible; otherwise it offers share, rate or close, and
 * close shows an interstitial only if one has finished loading.
 */
package com.evvelix.harmoniumpro.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.evvelix.harmoniumpro.R;
import com.evvelix.harmoniumpro.adapter.PlayListAdapter;
import com.evvelix.harmoniumpro.customview.KeyBoardView;
import com.evvelix.harmoniumpro.fragment.SplashFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class HarmoniumActivity extends AppCompatActivity {

    private static final String SHARE_MSG = "I want to share this awesome Harmonium Pro app.\nhttp://play.google.com/store/apps/details?id=com.example.harmonium";
    /**
     * Loaded in onResume and shown only by the close-app button, so a new load is tried each time
     * the activity resumes without a ready ad.
     */
    private InterstitialAd mInterstitialAd;
    public KeyBoardView keyBoardView;
    private ProgressBar progressBar;

    /**
     * Set in onPostExecute on the UI thread; it also becomes true when the KeyBoardView
     * constructor threw and keyBoardView was not assigned.
     */
    public boolean isKeyBoardViewInitialize = false;

    KeyBoardAnsync ansync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_harmonium);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MobileAds.initialize(this, this.getString(R.string.admob_app_id));
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(this.getString(R.string.admob_inter_id));
        // The task starts before the splash fragment is added, so keyboard construction runs while
        // the splash is on screen.
        ansync = new KeyBoardAnsync();
        ansync.execute();
        init();
    }

    private void init() {
        progressBar = findViewById(R.id.progress_bar);
        SplashFragment splashFragment = new SplashFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, splashFragment).commit();
        onImmerseMode();
    }

    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipping the load when an ad is already loaded keeps that ad ready for the close button.
        if (!mInterstitialAd.isLoaded()) {
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
        onImmerseMode();
    }

    public void onImmerseMode() {
        View decorView = getWindow().getDecorView();
        // IMMERSIVE_STICKY lets a swipe show the bars briefly and hide them again without clearing
        // these flags.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
    }

    @Override
    public void onBackPressed() {
        // Needs saved_list_view in the layout; openListPopup makes it visible and dismissPopList
        // hides it.
        if (findViewById(R.id.saved_list_view).getVisibility() == View.VISIBLE) {
            dismissPopList();
        } else {
            showExitAlertDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt the worker thread, and a cancelled AsyncTask runs onCancelled
        // instead of onPostExecute, so the flag is not set after destruction.
        if (!ansync.isCancelled())
            ansync.cancel(true);
    }

    private void showExitAlertDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(HarmoniumActivity.this);
        dialog.setPositiveButton("Share", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openShareAlertDialog();
            }
        });
        dialog.setNegativeButton("Rate Us", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openRateAlertDialog();
            }
        });
        dialog.setNeutralButton("Close App", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The interstitial opens over the activity before finish; with no loaded ad the
                // app simply closes.
                showAd();
                finish();
            }
        });
        // Any dismissal, by a button, back or a tap outside since the dialog is cancelable,
        // restores the immersive flags the dialog cleared.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onImmerseMode();
            }
        });
        AlertDialog alert = dialog.create();
        alert.setTitle("Harmonium Pro");
        alert.setMessage("Would you like to Rate Us Or Share?");
        alert.setCancelable(true);
        alert.show();
    }

    private void showAd() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Each call shows the overlay and attaches a new vertical layout manager and the given
     * adapter.
     */
    public void openListPopup(PlayListAdapter adapter) {
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        findViewById(R.id.saved_list_view).setVisibility(View.VISIBLE);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }

    public void dismissPopList() {
        findViewById(R.id.saved_list_view).setVisibility(View.GONE);
    }

    /**
     * Returns false when getActiveNetworkInfo gives null, meaning no active network, or when that
     * network is not connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void openShareAlertDialog() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, SHARE_MSG);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Harmonium Pro"));
    }

    public void openRateAlertDialog() {
        String mPackageName = "com.example.harmonium";
        Uri uri = Uri.parse("market://details?id=" + mPackageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store screen off the back stack; MULTIPLE_TASK with NEW_DOCUMENT
        // opens it in its own task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + mPackageName)));
        }
    }

    public class KeyBoardAnsync extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Any exception from the constructor is printed and swallowed, so the task still
                // ends normally and onPostExecute runs.
                keyBoardView = new KeyBoardView(HarmoniumActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("HarmoniumActivity", "get view in activity");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            isKeyBoardViewInitialize = true;
        }
    }
}
