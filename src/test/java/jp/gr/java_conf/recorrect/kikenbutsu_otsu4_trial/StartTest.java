/*
 * Tests that drive MainActivity under Robolectric and check what its starts leave behind: the
 * question, program and score tables read back through DBAdapter, the preference flags from
 * prefs(), and the dialog shown last. One test rewrites stored texts, clears the update flag and
 * starts again, showing that the rewrite keeps answer judges. Another covers the overlay
 * permission alert, the swallowed back key and the store link. The last opens the success road
 * menu and leaves it. Robolectric gives each test a fresh application, so every test builds its
 * own database through start().
 */
package jp.gr.java_conf.recorrect.kikenbutsu_otsu4_trial;

import static jp.gr.java_conf.recorrect.kikenbutsu_otsu4_trial.AppFlow.click;
import static jp.gr.java_conf.recorrect.kikenbutsu_otsu4_trial.AppFlow.prefs;
import static jp.gr.java_conf.recorrect.kikenbutsu_otsu4_trial.AppFlow.start;
import static jp.gr.java_conf.recorrect.kikenbutsu_otsu4_trial.AppFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The start, the data update and the success road. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Closes the cursor after reading its row count, so a freshly queried cursor can be passed
     * inline without leaking.
     */
    private static int count(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void firstStartBuildsTheTablesFromTheAssetsThenShowsTheFontAlert() {
        MainActivity main = start();

        DBAdapter genre = new DBAdapter(main, "genre").open();
        // These counts tie the test to the shipped assets, so changing the asset rows means
        // updating these numbers.
        assertEquals(8, count(genre.getData("0", QuestionData.HOUREI)));
        assertEquals(12, count(genre.getData("0", QuestionData.BUTSURI)));
        assertEquals(6, count(genre.getUnanswered("0", QuestionData.SHOUKA)));
        genre.close();
        DBAdapter program = new DBAdapter(main, "program").open();
        // Days are addressed by string ids, and day "2" holding 3 entries is consistent with the
        // day count of 3 checked below.
        assertEquals(2, program.getOrderCount("0"));
        assertEquals(3, program.getOrderCount("2"));
        assertEquals(QuestionData.SHOUKA, program.getProgramGenre("1", "0"));
        // Only day 1's first drill is marked as the active round.
        assertEquals(3, count(program.getUnanswered("0", QuestionData.HOUREI)));
        assertEquals(0, count(program.getUnanswered("1", QuestionData.BUTSURI)));
        program.close();
        DBAdapter score = new DBAdapter(main, "score").open();
        assertEquals(0, score.getTestTimes(QuestionData.BUTSURI));
        score.close();

        // The flags prove that the first start marked the database as built, the description as
        // shown and the update as applied.
        assertEquals(3, prefs().getInt(MainActivity.KEY_DAYCOUNT, 0));
        assertTrue(prefs().getBoolean(MainActivity.KEY_CREATEDB, false));
        assertTrue(prefs().getBoolean(MainActivity.KEY_FIRSTDESCRIPTION, false));
        assertTrue(prefs().getBoolean(MainActivity.KEY_UPDATE1_0_6, false));
        // The font alert must be the latest dialog, so it is the last one the first start opens.
        assertEquals(main.getString(R.string.alert_font_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(main.findViewById(R.id.top_startGenre).isEnabled());
    }

    @Test
    public void startWithTheUpdateFlagUnsetRewritesQuestionTextsInPlaceAndKeepsJudges() {
        MainActivity main = start();
        DBAdapter genre = new DBAdapter(main, "genre").open();
        Cursor first = genre.getData("0", QuestionData.HOUREI);
        first.moveToFirst();
        // Column 0 is the question text, and column 1 (read below) holds the saved judge.
        String line = first.getString(0);
        first.close();
        genre.saveJudge("0", QuestionData.HOUREI, line, "correct");
        // Overwrites the text of row 1 in both tables; the assertions below assume this is the
        // HOUREI row read above.
        genre.updateAllData(1, "old text");
        genre.close();
        DBAdapter program = new DBAdapter(main, "program").open();
        program.updateAllData(1, "old text");
        program.close();
        // commit() writes synchronously, so the flag is already gone when the next start reads it;
        // its absence is what triggers the rewrite.
        prefs().edit().remove(MainActivity.KEY_UPDATE1_0_6).commit();

        // The new activity is not kept; main is only used as a Context to reopen the tables.
        start();

        genre = new DBAdapter(main, "genre").open();
        Cursor updated = genre.getData("0", QuestionData.HOUREI);
        updated.moveToFirst();
        assertEquals(line, updated.getString(0));
        assertEquals("correct", updated.getString(1));
        updated.close();
        genre.close();
        program = new DBAdapter(main, "program").open();
        Cursor round = program.getProgramRound("0", "0", QuestionData.HOUREI);
        round.moveToFirst();
        assertEquals(line, round.getString(0));
        round.close();
        program.close();
        assertTrue(prefs().getBoolean(MainActivity.KEY_UPDATE1_0_6, false));
    }

    @Test
    public void everyStartAsksForOverlaysSwallowsBackAndLinksTheStore() {
        MainActivity main = start();
        // A second start with the database built shows only the overlay alert.
        ShadowDialog.reset();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.alert_overray_title), shadowOf(alert).getTitle().toString());

        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work that the click posted to the main looper before the started activity is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // Coming back without the permission opens the setting again.
        shadowOf(main).receiveResult(settings, 0, null);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).getNextStartedActivity().getAction());

        // True means the activity consumed the back key, and it keeps running instead of
        // finishing.
        assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(main.isFinishing());
        main.findViewById(R.id.top_product).performClick();
        assertEquals("market://details?id=com.example.kikenbutsu_otsu4",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void successRoadShowsItsDescriptionAndReturns() {
        MainActivity main = start();
        SuccessMenuActivity menu = click(main, R.id.top_successRoad, SuccessMenuActivity.class);
        assertEquals(menu.getString(R.string.successmenu_description), text(menu, R.id.successmenu_descriptionText));
        menu.findViewById(R.id.back).performClick();
        assertTrue(menu.isFinishing());
    }
}
