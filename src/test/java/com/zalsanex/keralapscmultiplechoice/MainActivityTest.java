/*
 * Drives the quiz screen under Robolectric against the local quiz server. Most tests open
 * MainActivity through a SelectorActivity button, so it gets the launch intent a user would; one
 * builds the intent by hand for a category no button gives. The server's answer comes on another
 * thread, so tests poll the main looper in real time until the first question or a toast appears.
 * After that, they advance the looper's clock by hand past the answer pause and the close-sound
 * delay. Two tests point http.proxyPort elsewhere and put the saved value back in finally.
 */
package com.zalsanex.keralapscmultiplechoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Needs the quiz server replacement, stubs/quizserver.py, as the README's test command starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs before each test. A Robolectric MediaPlayer has no duration for a source unless a
     * MediaInfo provider gives one, so each sound is declared 500 ms long with no preparation
     * delay.
     */
    @Before
    public void soundsLastHalfASecond() {
        // A device decodes the sound files; Robolectric is told their length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /**
     * Runs even after a failing test, so a dialog left showing cannot affect the next test's
     * isShowing checks.
     */
    @After
    public void dropTheSharedLoadingDialog() {
        // It is static, so it would outlive this test, as it outlives an activity.
        MainActivity.removeSimpleProgressDialog();
    }

    /**
     * Clicks a category button on a fully set-up menu, takes the intent that the click started,
     * and builds MainActivity from it through create, start and resume. It returns without
     * waiting, so the question request may still be in flight.
     */
    private static MainActivity openQuiz(int button) {
        SelectorActivity menu = Robolectric.buildActivity(SelectorActivity.class).setup().get();
        menu.findViewById(button).performClick();
        Intent quiz = shadowOf(menu).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, quiz).setup().get();
    }

    private static MainActivity openLoadedGkQuiz() {
        MainActivity quiz = openQuiz(R.id.imgBtnGK);
        // A non-empty question text is the sign that the server's first GK question has been
        // shown.
        waitFor(() -> quiz.txtQuestion.length() > 0);
        return quiz;
    }

    /**
     * Each round runs the main-looper tasks that are due, checks the condition, then sleeps 20 ms
     * in real time. After 500 rounds, about ten seconds of sleeping, the test fails.
     */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            // Runs the tasks that the background request has posted back to the main thread so
            // far.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /**
     * Moves the looper's clock forward and runs every task due by then, with no real waiting. The
     * tests use it to get past the quiz's timed delays.
     */
    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The colour at the centre of the picture shown: placeholder art is one solid shape. */
    private static int imageColour(MainActivity quiz) {
        Drawable drawable = quiz.imageView.getDrawable();
        // Returns 0 when no bitmap is shown. 0 matches none of the expected colours, so waitFor
        // keeps polling.
        if (!(drawable instanceof BitmapDrawable)) return 0;
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // For a 100 by 80 bitmap, this reads pixel (50, 40).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static String text(android.widget.TextView view) {
        return view.getText().toString();
    }

    @Test
    public void loadsTheFirstQuestionOfTheCategory() {
        MainActivity quiz = openLoadedGkQuiz();
        assertEquals("Which is the capital of Kerala?", text(quiz.txtQuestion));
        assertEquals("Kochi", text(quiz.btnOptOne));
        assertEquals("Thiruvananthapuram", text(quiz.btnOptTwo));
        assertEquals("Kozhikode", text(quiz.btnOptThree));
        assertEquals("Thrissur", text(quiz.btnOptFour));
        // The score text is the resource string followed by the number, so a fresh quiz shows the
        // prefix plus 0.
        assertEquals(quiz.getString(R.string.your_score_is) + 0, text(quiz.txtScore));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void categoryWithoutQuestionsDismissesTheLoadingDialog() throws InterruptedException {
        // No menu button sends this key, so the intent is built by hand.
        Intent intent = new Intent().putExtra("anyimage", "no such category");
        MainActivity quiz = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Thread.sleep(1000);  // the local server's answer is in by then
        // Runs whatever the server's answer posted to the main thread during the sleep.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(quiz.txtQuestion));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        quiz.btnOptOne.performClick();  // a blank option takes no tap
        assertEquals(quiz.getString(R.string.your_score_is) + 0, text(quiz.txtScore));
    }

    @Test
    public void leavingWhileLoadingDismissesTheDialog() throws IOException {
        String port = System.getProperty("http.proxyPort");
        // Port 0 lets the system choose a free port. Connections to it queue up but are never
        // answered, so the request stays pending.
        try (ServerSocket silent = new ServerSocket(0)) {  // takes the request, never answers
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            Intent intent = new Intent().putExtra("anyimage", "gkquiz");
            ActivityController<MainActivity> quiz = Robolectric.buildActivity(MainActivity.class, intent).setup();
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            // Tearing the activity down while the request is still pending must close the loading
            // dialog.
            quiz.pause().stop().destroy();
            assertFalse(loading.isShowing());
        } finally {
            // Needs http.proxyPort to be set before the test, because System.setProperty throws on
            // a null value.
            System.setProperty("http.proxyPort", port);
        }
        // Closing the socket at the end of the try ends the hung connection, and that makes the
        // request fail with a toast.
        waitFor(() -> ShadowToast.getLatestToast() != null);  // the closed request's error, here and not in the next test
    }

    @Test
    public void unreachableServerShowsTheErrorToast() {
        String port = System.getProperty("http.proxyPort");
        // Port 1 normally has no listener, so the connection is refused quickly.
        System.setProperty("http.proxyPort", "1");
        try {
            openQuiz(R.id.imgBtnGK);
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void rightAnswerScoresAndClapsThenShowsTheNextQuestion() {
        MainActivity quiz = openLoadedGkQuiz();
        quiz.btnOptTwo.performClick();
        quiz.btnOptTwo.performClick();  // again during the pause: blank, so it counts once
        // During the pause, the question area shows the processing text instead of the next
        // question.
        assertEquals(quiz.getString(R.string.processing), text(quiz.txtQuestion));
        assertEquals(quiz.getString(R.string.your_score_is) + 1, text(quiz.txtScore));
        // mp is the activity's MediaPlayer. Its source shows which sound the answer played.
        assertEquals(R.raw.clap, shadowOf(quiz.mp).getSourceResId());
        waitFor(() -> imageColour(quiz) == 0xFF43A047);  // drawable/correct.png

        // The pause before the next question ends within 4000 ms of clock time.
        idle(4000);
        assertEquals("How many districts does Kerala have?", text(quiz.txtQuestion));
        assertEquals("14", text(quiz.btnOptThree));
    }

    @Test
    public void wrongAnswerShowsTheAnswerAndPenaltyThenTheNextQuestion() {
        MainActivity quiz = openLoadedGkQuiz();
        quiz.btnOptOne.performClick();
        assertEquals(quiz.getString(R.string.sorry) + "Thiruvananthapuram", text(quiz.txtQuestion));
        assertEquals("Sorry.. Wrong Answer, Penalty..Watch an Ad", ShadowToast.getTextOfLatestToast());
        // A wrong answer takes one point from 0, so the text ends in -1.
        assertEquals(quiz.getString(R.string.your_score_is) + -1, text(quiz.txtScore));
        assertEquals(R.raw.laugh, shadowOf(quiz.mp).getSourceResId());
        waitFor(() -> imageColour(quiz) == 0xFFE53935);  // drawable/sorry.png

        idle(4000);
        // The penalty interstitial must have reported onAdLoaded under its log tag within those
        // 4000 ms.
        assertTrue(ShadowLog.getLogsForTag("Admob Interstitial").stream().anyMatch(log -> log.msg.equals("onAdLoaded")));
        assertEquals("How many districts does Kerala have?", text(quiz.txtQuestion));
    }

    @Test
    public void lastAnswerEndsTheCategory() {
        MainActivity quiz = openLoadedGkQuiz();
        // The first answer is right. After the pause, the third button holds 14, the right answer
        // to the second and last GK question.
        quiz.btnOptTwo.performClick();
        idle(4000);
        quiz.btnOptThree.performClick();
        // The menu is not started at once: the last answer also waits out the pause.
        assertNull(shadowOf(quiz).getNextStartedActivity());
        idle(4000);
        assertEquals("Questions in this category completed", ShadowToast.getTextOfLatestToast());
        assertEquals(SelectorActivity.class.getName(), shadowOf(quiz).getNextStartedActivity().getComponent().getClassName());
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void backPlaysTheCloseSoundThenReturnsToTheMenu() {
        MainActivity quiz = openLoadedGkQuiz();
        // The back press is called directly, as a user's back button would trigger it.
        quiz.onBackPressed();
        assertEquals("Closing..be patient", ShadowToast.getTextOfLatestToast());
        assertEquals(R.raw.close, shadowOf(quiz.mp).getSourceResId());
        // The menu waits for the close sound, which lasts 500 ms here.
        assertNull(shadowOf(quiz).getNextStartedActivity());

        idle(500);
        Intent menu = shadowOf(quiz).getNextStartedActivity();
        assertNotNull(menu);
        assertEquals(SelectorActivity.class.getName(), menu.getComponent().getClassName());
        assertTrue(quiz.isFinishing());
    }
}
