/*
 * Robolectric tests of the program drill, from the main screen through the program screen and
 * questions to the result, and on through drills and days. Judges are read straight from the
 * program table, and day and drill indexes from SharedPreferences. The calendar and first-time
 * description are overlay views added through the window manager, so helpers look them up among
 * its views. The schedule these tests walk has two drills on day 1 and three on each of days 2 and
 * 3, with days and drills counted from 0.
 */
package jp.gr.java_conf.recorrect.kikenbutsu_otsu4_trial;

import static jp.gr.java_conf.recorrect.kikenbutsu_otsu4_trial.AppFlow.answer;
import static jp.gr.java_conf.recorrect.kikenbutsu_otsu4_trial.AppFlow.answerAll;
import static jp.gr.java_conf.recorrect.kikenbutsu_otsu4_trial.AppFlow.click;
import static jp.gr.java_conf.recorrect.kikenbutsu_otsu4_trial.AppFlow.next;
import static jp.gr.java_conf.recorrect.kikenbutsu_otsu4_trial.AppFlow.prefs;
import static jp.gr.java_conf.recorrect.kikenbutsu_otsu4_trial.AppFlow.start;
import static jp.gr.java_conf.recorrect.kikenbutsu_otsu4_trial.AppFlow.text;
import static jp.gr.java_conf.recorrect.kikenbutsu_otsu4_trial.AppFlow.waitForCreateDB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/** The program drill, moving on in the program, and the drill's result. */
@RunWith(RobolectricTestRunner.class)
public class ProgramDrillTest {

    private static ProgramDescriptionActivity program(MainActivity main) {
        return click(main, R.id.top_startProgram, ProgramDescriptionActivity.class);
    }

    private static QuestionDisplayActivity drill(ProgramDescriptionActivity program) {
        return click(program, R.id.programDiscription_next, QuestionDisplayActivity.class);
    }

    /**
     * Views added through the activity's window manager, as the Robolectric shadow records them.
     */
    private static List<View> windows(Activity activity) {
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    /** The newest overlay window holding the view id. */
    private static View overlay(Activity activity, int id) {
        // Stays null when no window holds the id.
        View overlay = null;
        for (View view : windows(activity)) {
            if (view.findViewById(id) != null) {
                overlay = view;
            }
        }
        return overlay;
    }

    /**
     * Judges of one drill in _id order; day and order are passed as text.
     */
    private static List<String> judges(Context context, String day, String order, String genre) {
        DBAdapter db = new DBAdapter(context, "program").open();
        Cursor cursor = db.getProgramRound(day, order, genre);
        List<String> judges = new ArrayList<>();
        while (cursor.moveToNext()) {
            judges.add(cursor.getString(1));
        }
        cursor.close();
        db.close();
        return judges;
    }

    /** Runs the active drill of the day to its result and leaves it with the return button. */
    private static ResultActivity finishDrill(MainActivity main) {
        // One right answer and the rest wrong. The return tap runs the result screen's move to the
        // next drill or day.
        ResultActivity result = answerAll(drill(program(main)), 1);
        result.findViewById(R.id.result_return).performClick();
        return result;
    }

    @Test
    public void aDrillRunsFromTheProgramScreenThroughItsQuestionsToTheResult() throws InterruptedException {
        MainActivity main = start();
        main.findViewById(R.id.top_startProgram).performClick();
        // Main starts the program screen with CALENDAR set.
        assertTrue(shadowOf(main).peekNextStartedActivity().getBooleanExtra("CALENDAR", false));
        ProgramDescriptionActivity program = next(main, ProgramDescriptionActivity.class);
        // Day index 0 is shown as 1日目.
        assertEquals("1日目", text(program, R.id.genre_descriptionText));
        assertEquals(QuestionData.HOUREI, text(program, R.id.programDiscription_nextprogram));
        View calendar = overlay(program, R.id.cal_1);
        ImageView today = calendar.findViewById(R.id.cal_1_flag);
        // Today's calendar flag uses the today image and is animated.
        assertEquals(R.mipmap.cal_today, shadowOf(today.getDrawable()).getCreatedFromResId());
        assertNotNull(today.getAnimation());
        // A tap within a second of opening is ignored.
        calendar.findViewById(R.id.cal_5).performClick();
        assertTrue(windows(program).contains(calendar));
        // Real time has to pass the one-second guard before a tap closes the calendar.
        Thread.sleep(1100);
        calendar.findViewById(R.id.cal_5).performClick();
        assertFalse(windows(program).contains(calendar));

        QuestionDisplayActivity question = drill(program);
        // The first question screen ever shows how it works, once.
        View description = overlay(question, R.id.return_btn);
        // The flag is cleared as soon as the description shows, so later question screens skip it.
        assertFalse(prefs().getBoolean(MainActivity.KEY_FIRSTDESCRIPTION, true));
        description.findViewById(R.id.return_btn).performClick();
        assertFalse(windows(question).contains(description));
        assertEquals(QuestionData.HOUREI, text(question, R.id.program_title));
        assertEquals("1 / 3", text(question, R.id.program_progress));
        assertTrue(text(question, R.id.question_text).startsWith("ガソリンの指定数量"));
        // The answer area stays hidden until an answer is given, and program drills hide the stock
        // buttons.
        assertEquals(View.GONE, question.findViewById(R.id.kaitoulayout).getVisibility());
        assertEquals(View.GONE, question.findViewById(R.id.stock_button_field).getVisibility());
        answer(question, true);
        assertEquals("2 / 3", text(question, R.id.program_progress));
        answer(question, false);
        // The last question gets the one right answer: right, wrong, right gives 2 / 3 and 200 / 3
        // = 66%.
        ResultActivity result = answerAll(question, 1);

        assertEquals(List.of("correct", "incorrect", "correct"), judges(main, "0", "0", QuestionData.HOUREI));
        assertEquals("2 / 3", text(result, R.id.result_score));
        assertEquals("66%", text(result, R.id.result_percentage));
    }

    @Test
    public void aDrillLeftMidwayResumesAtTheFirstUnansweredQuestion() {
        MainActivity main = start();
        QuestionDisplayActivity question = drill(program(main));
        answer(question, true);
        String second = text(question, R.id.question_text);
        question.findViewById(R.id.program_interruption).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(question.isFinishing());

        // One answered question, so the drill reopens at 2 / 3.
        question = drill(program(main));
        assertEquals("2 / 3", text(question, R.id.program_progress));
        assertEquals(second, text(question, R.id.question_text));
    }

    @Test
    public void backOneShowsThePreviousQuestionAgainButNeverGoesBeforeTheFirst() {
        MainActivity main = start();
        QuestionDisplayActivity question = drill(program(main));
        String first = text(question, R.id.question_text);
        // On the first question, back one stays at 1 / 3.
        question.findViewById(R.id.program_backone).performClick();
        assertEquals("1 / 3", text(question, R.id.program_progress));
        answer(question, true);
        // After one answer, back one returns to the first question.
        question.findViewById(R.id.program_backone).performClick();
        assertEquals("1 / 3", text(question, R.id.program_progress));
        assertEquals(first, text(question, R.id.question_text));
    }

    @Test
    public void afterADrillTheNextDrillOfTheDayBecomesTheActiveOne() {
        MainActivity main = start();
        ResultActivity result = finishDrill(main);
        assertTrue(result.isFinishing());
        // The drill index goes from 0 to 1.
        assertEquals(1, prefs().getInt(MainActivity.KEY_ORDERNUM, 0));

        ProgramDescriptionActivity program = program(main);
        assertEquals("1日目", text(program, R.id.genre_descriptionText));
        // Day 1's second drill is butsuri.
        assertEquals(QuestionData.BUTSURI, text(program, R.id.programDiscription_nextprogram));
        QuestionDisplayActivity question = drill(program);
        assertEquals(QuestionData.BUTSURI, text(question, R.id.program_title));
        assertEquals("1 / 3", text(question, R.id.program_progress));
    }

    @Test
    public void afterTheDaysLastDrillTheProgramMovesToTheNextDayButNotPastTheSchedule() {
        MainActivity main = start();
        finishDrill(main);
        ResultActivity result = finishDrill(main);
        // Day 1 has two drills, so the second return starts CreateDB for day index 1.
        waitForCreateDB();
        assertTrue(result.isFinishing());
        next(result, MainActivity.class);
        // The toast raised when the new day is ready names it as 2日目.
        assertEquals("「2日目」に移動しました。", ShadowToast.getTextOfLatestToast());
        // Day index 1 is 2日目, and the drill index starts again at 0.
        assertEquals(1, prefs().getInt(MainActivity.KEY_DAYS, 0));
        assertEquals(0, prefs().getInt(MainActivity.KEY_ORDERNUM, 0));

        ProgramDescriptionActivity program = program(main);
        assertEquals("2日目", text(program, R.id.genre_descriptionText));
        assertEquals(QuestionData.SHOUKA, text(program, R.id.programDiscription_nextprogram));
        ImageView done = overlay(program, R.id.cal_1).findViewById(R.id.cal_1_flag);
        // The finished day 1 now shows the check image.
        assertEquals(R.mipmap.cal_check, shadowOf(done.getDrawable()).getCreatedFromResId());
        program.finish();

        // Day 2 has three drills, day 3 (the last) three more.
        for (int i = 0; i < 3; i++) {
            finishDrill(main);
        }
        // The third drill of day 2 starts building day 3; its end starts MainActivity, which is
        // taken off the queue here.
        waitForCreateDB();
        next(main, MainActivity.class);
        assertEquals(2, prefs().getInt(MainActivity.KEY_DAYS, 0));
        for (int i = 0; i < 3; i++) {
            result = finishDrill(main);
        }
        assertTrue(result.isFinishing());
        // After the last drill of the last day, no new screen is started, and day and drill stay
        // at 2 and 2.
        assertNull(shadowOf(result).getNextStartedActivity());
        assertEquals(2, prefs().getInt(MainActivity.KEY_DAYS, 0));
        assertEquals(2, prefs().getInt(MainActivity.KEY_ORDERNUM, 0));
        // Every question of the last drill has a judge written.
        assertFalse(judges(main, "2", "2", QuestionData.BUTSURI).contains("unanswered"));
    }
}
