/*
 * Runs one quiz round for the category named in the launching Intent. It fetches the whole
 * question list in one HTTP request, then shows one question at a time on four option buttons and
 * scores each tap. getQuizData loads the list and shows element 0. Each tap compares the chosen
 * text with answer, changes score, blanks the options and, after a pause, calls quizdata, which
 * shows the next index or returns to SelectorActivity once the list is used up. A wrong tap also
 * plays a sound and may show an interstitial ad, while a static progress dialog covers the network
 * wait.
 */
package com.zalsanex.keralapscmultiplechoice;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one quiz session in instance fields that the answer listeners, the delayed tasks and
 * quizdata all read and write on the main thread.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * quizId is the array index of the question on screen. getQuizData shows index 0 itself, and
     * each answer adds one before quizdata shows the next. quizNo goes into the request URL as the
     * id parameter.
     */
    int quizId=0, quizNo =1;
    /**
     * Goes up by 1 for a right answer and down by 1 for a wrong one, with no lower bound; for
     * example, two wrong answers from the start give -2.
     */
    int score =0;
    /**
     * Hold the question on screen. answer is compared with String.equals against the option text,
     * so the server's answer must match one option exactly, and questionNumber is the element's id
     * kept as text.
     */
    String optionOne,optionTwo,optionThree,optionFour,answer,questionNumber,selectedAnswer;
    AdView mAdView;

    Button btnOptOne,btnOptTwo,btnOptThree,btnOptFour;
    TextView txtScore,txtQuestion;
    ImageView imageView;
    ProgressBar pbMain;
    /**
     * The full list from the last response whose status was "true"; quizdata reads it by quizId,
     * and it stays null until such a response arrives.
     */
    JSONArray dataArraypsc;
    String category;
    /**
     * Highest valid index in dataArraypsc; it stays 0 until a list loads.
     */
    int lastQuestionIndex;

    /**
     * Static, so one dialog is shared by every instance of this activity, and it keeps the Context
     * it was created with. onDestroy dismisses it, so it does not outlive that activity.
     */
    private static ProgressDialog mProgressDialog ;

    /**
     * Set by the load callback in interAds and cleared when an ad shows or a load fails.
     */
    private InterstitialAd mInterstitialAd;
    private static final String TAG = "Admob Interstitial";
    /**
     * Built in onCreate and reused for the banner and for every interstitial load, so interAds
     * depends on onCreate having run first.
     */
    AdRequest adRequest;
    /**
     * Holds only the most recent player; each sound creates a new one that resets and releases
     * itself on completion.
     */
    MediaPlayer mp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (getSupportActionBar() != null){
            getSupportActionBar().hide();
        }

        pbMain = findViewById(R.id.pbMain);
        txtQuestion = findViewById(R.id.textViewQuestion);
        btnOptOne = findViewById(R.id.btnOptOne);
        btnOptTwo = findViewById(R.id.btnOptTwo);
        btnOptThree = findViewById(R.id.btnOptThree);
        btnOptFour = findViewById(R.id.btnOptFour);
        txtScore = findViewById(R.id.txtScore);
        imageView = findViewById(R.id.imageView);

        txtScore.setText(getString(R.string.your_score_is) + score);

        Intent intent = getIntent();
        // The "anyimage" extra becomes the artist parameter of the question request.
        category=intent.getStringExtra("anyimage");

        pbMain.setVisibility(View.INVISIBLE);
       // Only queues the request; the first question appears later, when the response is
       // delivered.
       getQuizData();

        Glide.with(getApplicationContext()).load(R.drawable.waiting).into(imageView);

        btnOptOne.setOnClickListener(v -> {
            // Options are blank until the questions load and during the pause after an answer,
            // and a blank option takes no tap, so each question is answered once.
            if (btnOptOne.getText().length() == 0) return;
            // The option's text, not its position, is what gets compared with answer.
            selectedAnswer = optionOne;
           // Stays visible through the pause; quizdata hides it again when it draws the next
           // question.
           pbMain.setVisibility(View.VISIBLE);
            if (selectedAnswer.equals(answer)){
                Glide.with(getApplicationContext()).load(R.drawable.correct).into(imageView);
                playSound();
                txtQuestion.setText(getString(R.string.processing));
                btnOptOne.setText("");btnOptTwo.setText("");btnOptThree.setText("");btnOptFour.setText("");
                // The next id comes from the element's id, e.g. "57" gives quizNo 58; a
                // non-numeric id throws NumberFormatException, which this listener does not catch.
                quizNo = Integer.parseInt(questionNumber);
                quizNo = quizNo + 1;
                // The array index advances on both branches, so a wrong answer also moves on to
                // the next question.
                quizId= quizId + 1;
                score = score + 1;
                txtScore.setText(getString(R.string.your_score_is) + score);

                // The next question replaces this one only after 4000 ms, so the result image and
                // text stay visible. Each answer posts its own delayed task.
                new Handler().postDelayed(() -> {
                    try {
                        quizdata();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Glide.with(getApplicationContext()).load(R.drawable.waiting).into(imageView);
                }, 4000);
            } else {
                Glide.with(getApplicationContext()).load(R.drawable.sorry).into(imageView);
               // The format joins the sorry string and the correct answer with nothing between
               // them.
               txtQuestion.setText(String.format("%s%s", getString(R.string.sorry), answer));
                btnOptOne.setText("");btnOptTwo.setText("");btnOptThree.setText("");btnOptFour.setText("");
                Toast.makeText(MainActivity.this, "Sorry.. Wrong Answer, Penalty..Watch an Ad", Toast.LENGTH_LONG).show();

                // For example, score 1 becomes 0 and 0 becomes -1.
                score = score - 1;
                txtScore.setText(getString(R.string.your_score_is) + score);
                quizNo = Integer.parseInt(questionNumber);
                quizNo = quizNo + 1;
                quizId= quizId + 1;
                new Handler().postDelayed(() -> {
                    try {
                        quizdata();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Glide.with(getApplicationContext()).load(R.drawable.waiting).into(imageView);
                }, 4000);
                // VERSION_CODES.N is API 24, so the interstitial and the laugh sound happen only
                // on API 25 and above; older devices still lose the point and get the delayed next
                // question.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N){
                    interAds();
                }
            }
        });
        // The second, third and fourth listeners repeat the first one's steps and differ only in
        // which option field becomes selectedAnswer.
        btnOptTwo.setOnClickListener(v -> {
            if (btnOptTwo.getText().length() == 0) return;
            selectedAnswer = optionTwo;
            pbMain.setVisibility(View.VISIBLE);
            if (selectedAnswer.equals(answer)){
                Glide.with(getApplicationContext()).load(R.drawable.correct).into(imageView);
                playSound();
                txtQuestion.setText(getString(R.string.processing));
                btnOptOne.setText("");btnOptTwo.setText("");btnOptThree.setText("");btnOptFour.setText("");
                quizNo = Integer.parseInt(questionNumber);
                quizNo = quizNo +1;
                quizId= quizId + 1;
                score = score + 1;
                txtScore.setText(getString(R.string.your_score_is) + score);
                new Handler().postDelayed(() -> {
                    try {
                        quizdata();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Glide.with(getApplicationContext()).load(R.drawable.waiting).into(imageView);
                }, 4000);
            } else {
                Glide.with(getApplicationContext()).load(R.drawable.sorry).into(imageView);
                txtQuestion.setText(String.format("%s%s", getString(R.string.sorry), answer));
                btnOptOne.setText("");btnOptTwo.setText("");btnOptThree.setText("");btnOptFour.setText("");
                Toast.makeText(MainActivity.this, "Sorry.. Wrong Answer, Penalty..Watch an Ad", Toast.LENGTH_LONG).show();
                score = score - 1;
                txtScore.setText(getString(R.string.your_score_is) + score);
                quizNo = Integer.parseInt(questionNumber);
                quizNo = quizNo + 1;
                quizId= quizId + 1;
                new Handler().postDelayed(() -> {
                    try {
                        quizdata();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Glide.with(getApplicationContext()).load(R.drawable.waiting).into(imageView);
                }, 4000);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N){
                    interAds();
                }
            }
        });
        btnOptThree.setOnClickListener(v -> {
            if (btnOptThree.getText().length() == 0) return;
            selectedAnswer = optionThree;
            pbMain.setVisibility(View.VISIBLE);
            if (selectedAnswer.equals(answer)) {
                Glide.with(getApplicationContext()).load(R.drawable.correct).into(imageView);
                playSound();
                txtQuestion.setText(getString(R.string.processing));
                btnOptOne.setText("");btnOptTwo.setText("");btnOptThree.setText("");btnOptFour.setText("");
                quizNo = Integer.parseInt(questionNumber);
                quizNo = quizNo + 1;
                quizId= quizId + 1;
                score = score + 1;
                txtScore.setText(getString(R.string.your_score_is) + score);
                new Handler().postDelayed(() -> {
                    try {
                        quizdata();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Glide.with(getApplicationContext()).load(R.drawable.waiting).into(imageView);
                }, 4000);
            } else {
                Glide.with(getApplicationContext()).load(R.drawable.sorry).into(imageView);
                txtQuestion.setText(String.format("%s%s", getString(R.string.sorry), answer));
                btnOptOne.setText("");btnOptTwo.setText("");btnOptThree.setText("");btnOptFour.setText("");
                Toast.makeText(MainActivity.this, "Sorry.. Wrong Answer, Penalty..Watch an Ad", Toast.LENGTH_LONG).show();
                score = score - 1;
                txtScore.setText(getString(R.string.your_score_is) + score);
                quizNo = Integer.parseInt(questionNumber);
                quizNo = quizNo + 1;
                quizId= quizId + 1;
                new Handler().postDelayed(() -> {
                    try {
                        quizdata();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Glide.with(getApplicationContext()).load(R.drawable.waiting).into(imageView);
                }, 4000);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N){
                    interAds();
                }
            }
        });
        btnOptFour.setOnClickListener(v -> {
            if (btnOptFour.getText().length() == 0) return;
            selectedAnswer = optionFour;
            pbMain.setVisibility(View.VISIBLE);
            if (selectedAnswer.equals(answer)) {
                Glide.with(getApplicationContext()).load(R.drawable.correct).into(imageView);
                playSound();
                txtQuestion.setText(getString(R.string.processing));
                btnOptOne.setText("");btnOptTwo.setText("");btnOptThree.setText("");btnOptFour.setText("");
                quizNo = Integer.parseInt(questionNumber);
                quizNo = quizNo + 1;
                quizId= quizId + 1;
                score = score + 1;
                txtScore.setText(getString(R.string.your_score_is) + score);
                new Handler().postDelayed(() -> {
                    try {
                        quizdata();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Glide.with(getApplicationContext()).load(R.drawable.waiting).into(imageView);
                }, 4000);
            } else {
                Glide.with(getApplicationContext()).load(R.drawable.sorry).into(imageView);
                txtQuestion.setText(String.format("%s%s", getString(R.string.sorry), answer));
                btnOptOne.setText("");btnOptTwo.setText("");btnOptThree.setText("");btnOptFour.setText("");
                Toast.makeText(MainActivity.this, "Sorry.. Wrong Answer, Penalty..Watch an Ad", Toast.LENGTH_LONG).show();
                score = score - 1;
                txtScore.setText(getString(R.string.your_score_is) + score);
                quizNo= Integer.parseInt(questionNumber);
                quizNo = quizNo + 1;
                quizId= quizId + 1;
                new Handler().postDelayed(() -> {
                    try {
                        quizdata();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Glide.with(getApplicationContext()).load(R.drawable.waiting).into(imageView);
                }, 4000);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N){
                    interAds();
                }
            }
        });

        // The empty callback ignores the initialization status, and the banner load below does not
        // wait for it.
        MobileAds.initialize(MainActivity.this, initializationStatus -> {});
        mAdView = findViewById(R.id.adView2);
        adRequest = new AdRequest.Builder().build();
       mAdView.loadAd(adRequest);
    }
    /**
     * Fetches the whole question list for the category in one request, shows element 0 and records
     * the last index for quizdata. Only a response whose status is the string "true" fills the
     * screen. Every response, and every error, clears the progress dialog.
     */
    private void getQuizData() {
        // Hidden while the dialog covers the load; the answer listeners show it again.
        pbMain.setVisibility(View.INVISIBLE);

        // Not cancelable, so it stays until the response path, the error path or onDestroy calls
        // removeSimpleProgressDialog.
        showSimpleProgressDialog(MainActivity.this,"Loading...","Fetching Questions",false);

        // Uri.encode escapes the category value so spaces or '&' cannot break the query string.
        // quizNo is still 1 when this runs from onCreate.
        String url = "http://www.quizserver.example/cinemaquiz/generalquiz.php?id="+quizNo+"&artist="+Uri.encode(category);

        // Volley delivers both the response and the error callback on the main thread, so the
        // views are updated directly.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, response -> {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(response);
                // optString gives a default instead of throwing when status is absent, so such a
                // response falls through, leaving dataArraypsc null and the options unchanged.
                if (jsonObject.optString("status").equals("true")) {
                    dataArraypsc = jsonObject.getJSONArray("data");
                    JSONObject dataObj = dataArraypsc.getJSONObject(0);
                    String inputString = dataObj.getString("question");
                    this.optionOne = dataObj.getString("optionone");
                    this.optionTwo = dataObj.getString("optiontwo");
                    this.optionThree = dataObj.getString("optionthree");
                    this.optionFour = dataObj.getString("optionfour");
                    this.answer = dataObj.getString("answer");
                    this.questionNumber = dataObj.getString("id");
                    txtQuestion.setText(inputString);
                    btnOptOne.setText(this.optionOne);
                    btnOptTwo.setText(this.optionTwo);
                    btnOptThree.setText(this.optionThree);
                    btnOptFour.setText(this.optionFour);
                    // Example: 10 questions give lastQuestionIndex 9, so quizdata shows indices 1
                    // to 9 and then leaves.
                    lastQuestionIndex=dataArraypsc.length()-1;
                }
            } catch (JSONException e) {
                // A malformed body or a missing key stops the parse here; fields assigned before
                // the failing key keep their new values, and the dialog is still removed below.
                e.printStackTrace();
            }
            removeSimpleProgressDialog();
        }, error -> {
            removeSimpleProgressDialog();
            Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
        });

        // A new queue is created on every call.
        RequestQueue requestQueue = Volley.newRequestQueue(MainActivity.this);
        requestQueue.add(stringRequest);
    }

    /**
     * Shows the element at quizId, or closes the quiz once quizId passes lastQuestionIndex. It
     * reads the same keys as the parse in getQuizData, so the two must agree on key names.
     * Example: a one-question list gives lastQuestionIndex 0, the first answer makes quizId 1, and
     * the first call after the pause goes straight to the else branch.
     */
    public void quizdata() throws JSONException {
        if (quizId <= lastQuestionIndex) {

            JSONObject dataObj = dataArraypsc.getJSONObject(quizId);
            String inputString = dataObj.getString("question");
            optionOne = dataObj.getString("optionone");
            optionTwo = dataObj.getString("optiontwo");
            optionThree = dataObj.getString("optionthree");
            optionFour = dataObj.getString("optionfour");
            answer = dataObj.getString("answer");
            questionNumber = dataObj.getString("id");
            txtQuestion.setText(inputString);
            btnOptOne.setText(optionOne);
            btnOptTwo.setText(optionTwo);
            btnOptThree.setText(optionThree);
            btnOptFour.setText(optionFour);
            // GONE, unlike the INVISIBLE used in getQuizData, also gives up the bar's layout
            // space.
            pbMain.setVisibility(View.GONE);
        }
         else { Toast.makeText(MainActivity.this, "Questions in this category completed", Toast.LENGTH_LONG).show();
             // Finishing after starting the selector removes this quiz from the back stack.
             startActivity(new Intent(MainActivity.this, SelectorActivity.class));
             finish();
        }
    }
    /**
     * Clears the field only when the dialog was showing. A hidden dialog stays referenced and is
     * shown again by the next showSimpleProgressDialog. Every exception from dismiss is printed
     * and swallowed, so callers never see a failure.
     */
    public static void removeSimpleProgressDialog() {
        try {
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
        } catch (IllegalArgumentException ie) {
            ie.printStackTrace();

        } catch (RuntimeException re) {
            re.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Creates the dialog with the given context only while the field is null and reuses it
     * afterwards, so title, msg and isCancelable take effect only on creation. ProgressDialog.show
     * already displays a new dialog, so the isShowing check matters only for a reused one.
     */
    public static void showSimpleProgressDialog(Context context, String title, String msg, boolean isCancelable) {
        try {
            if (mProgressDialog == null) {
                mProgressDialog = ProgressDialog.show(context, title, msg);
                mProgressDialog.setCancelable(isCancelable);
            }
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }

        } catch (IllegalArgumentException ie) {
            ie.printStackTrace();
        } catch (RuntimeException re) {
            re.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Penalty for a wrong answer: it requests an interstitial, shows one if the field already
     * holds an ad, and plays the laugh clip.
     */
    private void interAds() {
        String adUnitId = getString(R.string.admob_interstitial);
        // load returns at once and its callback fires later, so the check below sees only an ad
        // stored by an earlier call; the ad requested here is kept for a later wrong answer.
        InterstitialAd.load(getApplicationContext(), adUnitId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        Log.i(TAG, "onAdLoaded");
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d("TAG", "The ad was dismissed.");
                            }
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.d("TAG", "The ad failed to show.");
                            }
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Cleared on show so the same ad object is not shown a second
                                // time.
                                mInterstitialAd = null;
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                    }
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i(TAG, loadAdError.getMessage());
                        mInterstitialAd = null;
                    }
                });

        if (mInterstitialAd != null) {
            mInterstitialAd.show(MainActivity.this);
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }

        // Runs whether or not an ad was shown. MediaPlayer.create returns null when the clip
        // cannot be prepared, and the check then skips the sound.
        mp = MediaPlayer.create(MainActivity.this, R.raw.laugh);
        if (mp != null) {
            mp.start();
            mp.setOnCompletionListener(mediaPlayer -> {
                mediaPlayer.reset();
                mediaPlayer.release();  // Called to release and free resources of MediaPlayer.
            });
        }

    }

    /**
     * Applause for a correct answer, using the same create, null check and self-release steps as
     * the other clips.
     */
    private void playSound(){
        mp = MediaPlayer.create(MainActivity.this, R.raw.clap);
        if (mp != null) {
            mp.start();
            mp.setOnCompletionListener(mediaPlayer -> {
                mediaPlayer.reset();
                mediaPlayer.release();  // Called to release and free resources of MediaPlayer.
            });
        }
    }

    @Override
    public void onBackPressed() {
        Toast.makeText(MainActivity.this,"Closing..be patient",Toast.LENGTH_LONG).show();
        mp = MediaPlayer.create(MainActivity.this, R.raw.close);
        if (mp != null) {
            mp.start();
            // Navigation waits for the clip to end, so the close sound plays out before the
            // selector opens.
            mp.setOnCompletionListener(mediaPlayer -> {
                mediaPlayer.reset();
                mediaPlayer.release();  // Called to release and free resources of MediaPlayer.
                startActivity(new Intent(MainActivity.this, SelectorActivity.class));
                finish();
            });
        } else {
            // Without a player, the selector opens at once.
            startActivity(new Intent(MainActivity.this, SelectorActivity.class));
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers an activity that ends while the question request is still pending, since
        // otherwise only the response or error callback would remove the dialog.
        removeSimpleProgressDialog();
    }
}
