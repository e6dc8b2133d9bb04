/*
 * Robolectric tests that start the app to build its database, then open the genre screen directly
 * and drive questions with AppFlow's taps. The progress texts are read from a freshly built genre
 * screen each time, so they reflect the database as it stands. The tests cover a full genre drill,
 * stock drills and their separate judges, and resuming a drill left midway.
 */
package jp.gr.java_conf.recorrect.kikenbutsu_otsu4_trial;

import static jp.gr.java_conf.recorrect.kikenbutsu_otsu4_trial.AppFlow.answer;
import static jp.gr.java_conf.recorrect.kikenbutsu_otsu4_trial.AppFlow.answerAll;
import static jp.gr.java_conf.recorrect.kikenbutsu_otsu4_trial.AppFlow.click;
import static jp.gr.java_conf.recorrect.kikenbutsu_otsu4_trial.AppFlow.start;
import static jp.gr.java_conf.recorrect.kikenbutsu_otsu4_trial.AppFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The genre and stock drills, behind the trial's disabled genre button. */
@RunWith(RobolectricTestRunner.class)
public class GenreDrillTest {

    /**
     * A new screen on each call, since its progress texts are filled in only when it is set up.
     */
    private static GenreDescriptionActivity genreScreen() {
        return Robolectric.buildActivity(GenreDescriptionActivity.class).setup().get();
    }

    private static QuestionDisplayActivity drill(int button) {
        return click(genreScreen(), button, QuestionDisplayActivity.class);
    }

    @Test
    public void aGenreDrillRunsItsQuestionsToTheResultAndRaisesTheProgress() {
        start();
        GenreDescriptionActivity genre = genreScreen();
        // Before any answer, nothing counts as done and the stock is empty, so its button is off.
        assertEquals("0%", text(genre, R.id.genre_shoukaProgress));
        assertEquals("0問", text(genre, R.id.stock_shoukaProgress));
        assertFalse(genre.findViewById(R.id.stock_shouka_btn).isEnabled());

        QuestionDisplayActivity question = click(genre, R.id.genre_shouka_btn, QuestionDisplayActivity.class);
        // Starting a drill closes the genre screen.
        assertTrue(genre.isFinishing());
        assertEquals(QuestionData.SHOUKA, text(question, R.id.program_title));
        // The shouka genre has six questions, and genre drills show the stock buttons.
        assertEquals("1 / 6", text(question, R.id.program_progress));
        assertEquals(View.VISIBLE, question.findViewById(R.id.stock_button_field).getVisibility());
        answer(question, true);
        answer(question, true);
        // Two of six answered: 200 / 6 truncates to 33%.
        assertEquals("33%", text(genreScreen(), R.id.genre_shoukaProgress));
        // The four left get two right answers, so 2 + 2 = 4 of 6 are right, and 400 / 6 gives 66%.
        ResultActivity result = answerAll(question, 2);
        assertEquals("4 / 6", text(result, R.id.result_score));
        assertEquals("66%", text(result, R.id.result_percentage));
        result.findViewById(R.id.result_return).performClick();
        assertTrue(result.isFinishing());
        // Progress counts answered questions, right or wrong, so all six give 100%.
        assertEquals("100%", text(genreScreen(), R.id.genre_shoukaProgress));
    }

    @Test
    public void stockedQuestionsAreDrilledWithJudgesOfTheirOwn() {
        start();
        QuestionDisplayActivity question = drill(R.id.genre_butsuri_btn);
        String first = text(question, R.id.question_text);
        // Stocks each question while it is still shown, before it is answered.
        question.findViewById(R.id.stock_on_button).performClick();
        answer(question, true);
        question.findViewById(R.id.stock_on_button).performClick();
        answer(question, true);

        GenreDescriptionActivity genre = genreScreen();
        // Only the genre that has stocked questions enables its stock button.
        assertEquals("2問", text(genre, R.id.stock_butsuriProgress));
        assertTrue(genre.findViewById(R.id.stock_butsuri_btn).isEnabled());
        assertFalse(genre.findViewById(R.id.stock_hourei_btn).isEnabled());
        assertEquals("16%", text(genre, R.id.genre_butsuriProgress));

        QuestionDisplayActivity stock = click(genre, R.id.stock_butsuri_btn, QuestionDisplayActivity.class);
        assertEquals("1 / 2", text(stock, R.id.program_progress));
        // The stock drill starts with the first question stocked, as rows come in _id order.
        assertEquals(first, text(stock, R.id.question_text));
        // Every stock answer is wrong, giving 0 / 2 and 0%.
        ResultActivity result = answerAll(stock, 0);
        assertEquals("0 / 2", text(result, R.id.result_score));
        assertEquals("0%", text(result, R.id.result_percentage));
        // The genre drill keeps its own judges.
        assertEquals("16%", text(genreScreen(), R.id.genre_butsuriProgress));
    }

    @Test
    public void aGenreDrillLeftMidwayResumesAtTheFirstUnansweredQuestion() {
        start();
        QuestionDisplayActivity question = drill(R.id.genre_hourei_btn);
        // A wrong answer still counts as answered, so both questions are passed on resume.
        answer(question, false);
        answer(question, true);
        String third = text(question, R.id.question_text);
        question.findViewById(R.id.program_interruption).performClick();
        // Confirms the interruption, and idling the looper runs what the tap posted so the screen
        // can finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(question.isFinishing());

        question = drill(R.id.genre_hourei_btn);
        // The hourei genre has eight questions, and the drill reopens at the third.
        assertEquals("3 / 8", text(question, R.id.program_progress));
        assertEquals(third, text(question, R.id.question_text));
    }
}
