package jp.gr.java_conf.recorrect.kikenbutsu_otsu4_trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** Moves through the app the way a learner does: starts, taps and follows started screens. */
final class AppFlow {

    private AppFlow() {}

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREF_KEY, Context.MODE_PRIVATE);
    }

    /** CreateDB works on a background thread and posts its end to the main looper. */
    static void waitUntil(BooleanSupplier done) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertEquals(true, done.getAsBoolean());
    }

    /** Waits for the progress dialog of the CreateDB that was just started to close. */
    static void waitForCreateDB() {
        Dialog progress = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.progress_text) != null) {
                progress = dialog;
            }
        }
        Dialog shown = progress;
        waitUntil(() -> !shown.isShowing());
    }

    /** Starts the app as its launcher does and waits for the database to be ready. */
    static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForCreateDB();
        return main;
    }

    /** The screen that from started, set up. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends Activity> T click(Activity on, int id, Class<T> type) {
        on.findViewById(id).performClick();
        return next(on, type);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static final int[] ANSWER_BUTTONS = {R.id.answer1_button, R.id.answer2_button, R.id.answer3_button,
            R.id.answer4_button, R.id.answer5_button, R.id.answerbatsu_button};
    private static final String ANSWERS = "12345×";

    /** Answers the shown question right or wrong, then goes on with the next button. */
    static void answer(QuestionDisplayActivity question, boolean right) {
        int key = ANSWERS.indexOf(text(question, R.id.answer));
        View button = question.findViewById(ANSWER_BUTTONS[right ? key : (key + 1) % ANSWER_BUTTONS.length]);
        button.performClick();
        assertEquals(right ? "正解" : "不正解", text(question, R.id.seigo_text));
        question.findViewById(R.id.next_button).performClick();
    }

    /** Answers every question left, the first rightCount of them right, and opens the result. */
    static ResultActivity answerAll(QuestionDisplayActivity question, int rightCount) {
        for (int i = 0; shadowOf(question).peekNextStartedActivity() == null; i++) {
            answer(question, i < rightCount);
        }
        return next(question, ResultActivity.class);
    }
}
