/*
 * Robolectric tests of the 物理・化学 (BUTSURI) test mode, reached from MainActivity's test button.
 * Helpers open the test screen, answer a whole test with a chosen number of right answers through
 * AppFlow, read the three stored score slots, and record the strings the radar chart draws. The
 * tests check that a result is stored, that the score slots keep the newest three tests, that the
 * chart shows their truncated average, and that reopening the screen discards a half-finished
 * round.
 */
package jp.gr.java_conf.recorrect.kikenbutsu_otsu4_trial;

import static jp.gr.java_conf.recorrect.kikenbutsu_otsu4_trial.AppFlow.answer;
import static jp.gr.java_conf.recorrect.kikenbutsu_otsu4_trial.AppFlow.answerAll;
import static jp.gr.java_conf.recorrect.kikenbutsu_otsu4_trial.AppFlow.click;
import static jp.gr.java_conf.recorrect.kikenbutsu_otsu4_trial.AppFlow.start;
import static jp.gr.java_conf.recorrect.kikenbutsu_otsu4_trial.AppFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The 物理・化学 test, its result, its stored scores and the radar chart. */
@RunWith(RobolectricTestRunner.class)
public class TestModeTest {

    private static TestDescriptionActivity testScreen(MainActivity main) {
        return click(main, R.id.top_startTest, TestDescriptionActivity.class);
    }

    /** Takes the 物理・化学 test with rightCount right answers and closes its result. */
    private static ResultActivity takeTest(MainActivity main, int rightCount) {
        // Each call goes through a freshly opened test screen, because opening a question finishes
        // the test screen.
        QuestionDisplayActivity question = click(testScreen(main), R.id.butsuri_btn, QuestionDisplayActivity.class);
        ResultActivity result = answerAll(question, rightCount);
        result.findViewById(R.id.result_return).performClick();
        return result;
    }

    private static String scores(TestDescriptionActivity test) {
        // Keeps only the number before the first space of each slot; the slots run newest first,
        // so after scores 6, 7, 9, 10 this gives "10,9,7".
        return text(test, R.id.test_butsuriScore1).split(" ")[0] + "," + text(test, R.id.test_butsuriScore2).split(" ")[0]
                + "," + text(test, R.id.test_butsuriScore3).split(" ")[0];
    }

    /** The texts that the radar chart draws. */
    private static List<String> chartTexts(TestDescriptionActivity test) {
        List<String> texts = new ArrayList<>();
        // Records every drawText string instead of drawing it, so the chart's labels and legend
        // can be compared as plain strings.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        };
        View chart = test.findViewById(R.id.test_radarchart);
        // The chart has never been laid out in a test, so it is given a 400 by 400 size before
        // drawing.
        chart.layout(0, 0, 400, 400);
        chart.draw(canvas);
        return texts;
    }

    @Test
    public void theButsuriTestStoresItsScoreWhichTheTestScreenThenShows() {
        MainActivity main = start();
        TestDescriptionActivity test = testScreen(main);
        assertEquals("0,0,0", scores(test));
        // Genres that were not tested show "-", while the BUTSURI slots start at 0.
        assertEquals("-", text(test, R.id.test_houreiScore1));
        assertEquals("-", text(test, R.id.test_shoukaScore3));

        QuestionDisplayActivity question = click(test, R.id.butsuri_btn, QuestionDisplayActivity.class);
        assertTrue(test.isFinishing());
        assertEquals(QuestionData.BUTSURI, text(question, R.id.program_title));
        assertEquals("1 / 10", text(question, R.id.program_progress));
        // The step-back control is hidden on the first question.
        assertEquals(View.INVISIBLE, question.findViewById(R.id.program_backone).getVisibility());
        ResultActivity result = answerAll(question, 7);
        assertEquals("7 / 10", text(result, R.id.result_score));
        assertEquals("70%", text(result, R.id.result_percentage));
        result.findViewById(R.id.result_return).performClick();
        assertTrue(result.isFinishing());

        test = testScreen(main);
        assertEquals("7,0,0", scores(test));
        List<String> texts = chartTexts(test);
        // The chart writes a full-width ％, unlike the ASCII % on the result screen; the list
        // itself is the failure message.
        assertTrue(texts.toString(), texts.contains("物理・化学 : 70％"));
        assertTrue(texts.contains("法令 : 0％"));
        assertTrue(texts.contains(test.getString(R.string.test_radar_average)));
    }

    @Test
    public void scoresAreKeptNewestFirstAndAveragedOverTheTestsTaken() {
        // The average covers the tests stored, not the three slots: 60, then (60+70)/2=65, then
        // (60+70+90)/3=73.3 cut to 73; after the fourth test only 10,9,7 remain, so
        // (100+90+70)/3=86.7 cut to 86.
        MainActivity main = start();
        takeTest(main, 6);
        assertTrue(chartTexts(testScreen(main)).contains("物理・化学 : 60％"));
        takeTest(main, 7);
        TestDescriptionActivity test = testScreen(main);
        assertEquals("7,6,0", scores(test));
        assertTrue(chartTexts(test).contains("物理・化学 : 65％"));
        takeTest(main, 9);
        assertTrue(chartTexts(testScreen(main)).contains("物理・化学 : 73％"));
        takeTest(main, 10);
        test = testScreen(main);
        assertEquals("10,9,7", scores(test));
        assertTrue(chartTexts(test).contains("物理・化学 : 86％"));
    }

    @Test
    public void openingTheTestScreenResetsTheTestRoundLeftBefore() {
        MainActivity main = start();
        QuestionDisplayActivity question = click(testScreen(main), R.id.butsuri_btn, QuestionDisplayActivity.class);
        answer(question, true);
        // Leaves the round with one answer recorded and without reaching the result.
        question.finish();

        question = click(testScreen(main), R.id.butsuri_btn, QuestionDisplayActivity.class);
        assertEquals("1 / 10", text(question, R.id.program_progress));
        assertEquals("10 / 10", text(answerAll(question, 10), R.id.result_score));
    }
}
