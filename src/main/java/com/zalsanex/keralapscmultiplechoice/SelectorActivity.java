/*
 * Shows nine image buttons, each opening MainActivity with a string extra under the "anyimage" key
 * that names one quiz category. onCreate also starts the Mobile Ads SDK, loads the banner and logs
 * one SELECT_CONTENT analytics event each time it runs. Pressing back calls the default handling,
 * asks Play for the in-app review flow, then opens WelcomeActivity and finishes this screen.
 */
package com.zalsanex.keralapscmultiplechoice;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

public class SelectorActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selector);

        // getSupportActionBar returns null when the theme has no action bar, so the check keeps
        // hide() from throwing a NullPointerException.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        ImageButton imgBtnGk = findViewById(R.id.imgBtnGK);
        ImageButton imgBtnScience = findViewById(R.id.imgBtnScience);
        ImageButton imgBtnBiology = findViewById(R.id.imgBtnBiology);
        ImageButton imgBtnSports = findViewById(R.id.imgBtnSports);
        ImageButton imgBtnJunior = findViewById(R.id.imgBtnJunior);
        ImageButton imgBtnHistory = findViewById(R.id.imgBtnHistory);
        ImageButton imgBtnWw = findViewById(R.id.imgBtnWw);
        ImageButton imgBtnIndia = findViewById(R.id.imgBtnIndia);
        ImageButton imgBtnKerala = findViewById(R.id.imgBtnKerala);

        // The nine listeners differ only in the "anyimage" value, for example "gkquiz" here and
        // "wwquiz" for the Ww button. A new category needs its own button, view id and value.
        imgBtnGk.setOnClickListener(view -> {
            Intent anyimage = new Intent(SelectorActivity.this, MainActivity.class);
            anyimage.putExtra("anyimage", "gkquiz");
            startActivity(anyimage);

        });
        imgBtnScience.setOnClickListener(view -> {
            Intent anyimage = new Intent(SelectorActivity.this, MainActivity.class);
            anyimage.putExtra("anyimage", "science");
            startActivity(anyimage);

        });
        imgBtnBiology.setOnClickListener(view -> {
            Intent anyimage = new Intent(SelectorActivity.this, MainActivity.class);
            anyimage.putExtra("anyimage", "biology");
            startActivity(anyimage);

        });
        imgBtnSports.setOnClickListener(view -> {
            Intent anyimage = new Intent(SelectorActivity.this, MainActivity.class);
            anyimage.putExtra("anyimage", "sports");
            startActivity(anyimage);

        });
        imgBtnJunior.setOnClickListener(view -> {
            Intent anyimage = new Intent(SelectorActivity.this, MainActivity.class);
            anyimage.putExtra("anyimage", "junior");
            startActivity(anyimage);

        });
        imgBtnHistory.setOnClickListener(view -> {
            Intent anyimage = new Intent(SelectorActivity.this, MainActivity.class);
            anyimage.putExtra("anyimage", "history");
            startActivity(anyimage);

        });
        imgBtnWw.setOnClickListener(view -> {
            Intent anyimage = new Intent(SelectorActivity.this, MainActivity.class);
            anyimage.putExtra("anyimage", "wwquiz");
            startActivity(anyimage);

        });
        imgBtnIndia.setOnClickListener(view -> {
            Intent anyimage = new Intent(SelectorActivity.this, MainActivity.class);
            anyimage.putExtra("anyimage", "india");
            startActivity(anyimage);

        });

        imgBtnKerala.setOnClickListener(view -> {
            Intent anyimage = new Intent(SelectorActivity.this, MainActivity.class);
            anyimage.putExtra("anyimage", "kerala");
            startActivity(anyimage);
        });

        // The initialization callback is empty, and loadAd is called right away without waiting
        // for it to finish.
        MobileAds.initialize(this, initializationStatus -> {
        });
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        // ITEM_ID is always "1" and the other params are fixed strings, so every event this screen
        // logs carries the same values.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(1));
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Quiz activity");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first. After it, requestReview only starts an asynchronous
        // request, and WelcomeActivity is started before any review result arrives.
        super.onBackPressed();
        requestReview();
        Intent mainIntent = new Intent(SelectorActivity.this, WelcomeActivity.class);
        SelectorActivity.this.startActivity(mainIntent);
        SelectorActivity.this.finish();

    }

    // Asks the Play Store for the in-app review dialog
    private void requestReview() {
        // A new ReviewManager is created on each call, and nothing is cached between back presses.
        ReviewManager manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            // On success the ReviewInfo is passed straight to launchReviewFlow. On failure nothing
            // is retried, and only a log line is written.
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                // Inside the lambda, this is the enclosing SelectorActivity, which
                // launchReviewFlow needs as its host activity.
                Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
                // The completion listener is empty, so the flow's outcome is ignored, and back
                // navigation does not depend on it.
                flow.addOnCompleteListener(task1 -> {

                });
            } else {
                Log.i("TAG", "No Rewiew");
            }
        });
    }

}
