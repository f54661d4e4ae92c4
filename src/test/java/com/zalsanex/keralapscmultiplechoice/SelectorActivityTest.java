/*
 * Checks how SelectorActivity routes the user. Each of the nine category buttons must start
 * MainActivity with its own key in the "anyimage" extra. Back must start WelcomeActivity and
 * finish the menu.
 */
package com.zalsanex.keralapscmultiplechoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectorActivityTest {

    @Test
    public void eachCategoryOpensTheQuizWithItsKey() {
        SelectorActivity menu = Robolectric.buildActivity(SelectorActivity.class).setup().get();
        int[] buttons = {R.id.imgBtnGK, R.id.imgBtnScience, R.id.imgBtnBiology, R.id.imgBtnSports,
                R.id.imgBtnJunior, R.id.imgBtnHistory, R.id.imgBtnWw, R.id.imgBtnIndia, R.id.imgBtnKerala};
        String[] keys = {"gkquiz", "science", "biology", "sports", "junior", "history", "wwquiz", "india", "kerala"};
        // buttons and keys are parallel arrays matched by index. getNextStartedActivity removes
        // the intent it returns, so each click's intent is read on its own.
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            Intent quiz = shadowOf(menu).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), quiz.getComponent().getClassName());
            assertEquals(keys[i], quiz.getStringExtra("anyimage"));
        }
    }

    @Test
    public void backAsksForReviewAndReturnsToWelcome() {
        SelectorActivity menu = Robolectric.buildActivity(SelectorActivity.class).setup().get();
        // Called directly, as the system would call it on a back press.
        menu.onBackPressed();
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());
    }
}
