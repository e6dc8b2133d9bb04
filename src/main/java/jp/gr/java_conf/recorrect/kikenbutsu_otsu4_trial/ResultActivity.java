/*
 * Counts the correct answers of the round that just ended and shows them as a fraction and a
 * percentage. The "FROM" extra picks the rows: the active program drill, the genre's stock, its
 * test round or its whole genre round. A test also pushes its score into the score table. The
 * return button either just closes the screen, or in program mode moves the round flag and the
 * saved drill index to the next drill, or starts building the next day. The back key is swallowed,
 * so that button is the only way out.
 */
package jp.gr.java_conf.recorrect.kikenbutsu_otsu4_trial;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Shows how many questions of the finished round were answered correctly. A test stores its score
 * here; a program drill moves on to the next drill, or the next day, when the screen is left.
 */
public class ResultActivity extends Activity {

	/**
	 * Kept for onClickReturnButton, which branches on it.
	 */
	private String from;
	private SharedPreferences savePref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);

		double inch = DisplaySizeCheck.getDisplayInch(this);
		savePref = getSharedPreferences(MainActivity.PREF_KEY, Context.MODE_PRIVATE);
		from = getIntent().getStringExtra("FROM");
		String genre = savePref.getString(MainActivity.KEY_GENRE_GENRE, "");

		//終わった回の問題と解答を取得
		DBAdapter dbAdapter;
		Cursor cursor;
		// Program results use the saved day and drill index, and the genre saved for the program
		// replaces the genre screen's genre.
		if (from.equals(QuestionDisplayActivity.FROM_PROGRAM)) {
			dbAdapter = new DBAdapter(this, "program").open();
			genre = savePref.getString(MainActivity.KEY_PROGRAM_GENRE, "");
			cursor = dbAdapter.getProgramRound(Integer.toString(savePref.getInt(MainActivity.KEY_DAYS, 0)),
					Integer.toString(savePref.getInt(MainActivity.KEY_ORDERNUM, 0)), genre);
		} else {
			dbAdapter = new DBAdapter(this, "genre").open();
			if (from.equals(QuestionDisplayActivity.FROM_STOCK)) {
				cursor = dbAdapter.getStock(GenreDescriptionActivity.ORDER, genre);
			} else if (from.equals(QuestionDisplayActivity.FROM_TEST)) {
				cursor = dbAdapter.getTestRound(genre);
			} else {
				cursor = dbAdapter.getRound(GenreDescriptionActivity.ORDER, genre);
			}
		}
		QuestionData questionData = new QuestionData(cursor, "テスト");
		cursor.close();
		dbAdapter.close();

		int score = 0;
		// setQuestion is called until it returns true, and each question it yields adds one if its
		// judge equals CORRECT.
		while (!questionData.setQuestion()) {
			if (QuestionDisplayActivity.CORRECT.equals(questionData.getJudge())) {
				score++;
			}
		}
		int count = questionData.getQuestionCount();

		//テストの点数を保存
		if (from.equals(QuestionDisplayActivity.FROM_TEST)) {
			dbAdapter = new DBAdapter(this, "score").open();
			dbAdapter.saveScore(genre, score);
			dbAdapter.close();
		}

		TextView result_score = findViewById(R.id.result_score);
		result_score.setText(score + " / " + count);
		// 6 dip per inch of diagonal, truncated: a 5.5 inch screen gives 33.
		result_score.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch * 6.0));
		result_score.setTextColor(Color.BLACK);
		TextView result_percentage = findViewById(R.id.result_percentage);
		// Integer division truncates: 4 of 6 gives 400 / 6 = 66%.
		result_percentage.setText(score * 100 / count + "%");
		result_percentage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch * 6.0));
		result_percentage.setTextColor(Color.BLACK);
	}

	public void onClickReturnButton(View view) {
		if (from.equals(QuestionDisplayActivity.FROM_PROGRAM)) {
			moveOnProgram();
		} else {
			finish();
		}
	}

	//その日の次のドリルへ、最後のドリルなら次の日へ移る
	private void moveOnProgram() {
		int day = savePref.getInt(MainActivity.KEY_DAYS, 0);
		int order = savePref.getInt(MainActivity.KEY_ORDERNUM, 0);
		// With ORDERCOUNT 3, drill 1 moves on to drill 2, while drill 2 falls through to the next
		// day; on the last day the screen only closes, and day and drill stay as they are.
		if (order + 1 < savePref.getInt(MainActivity.KEY_ORDERCOUNT, 0)) {
			String today = Integer.toString(day);
			String next = Integer.toString(order + 1);
			DBAdapter dbAdapter = new DBAdapter(this, "program").open();
			// The old drill is unset before the next is set, so only one program drill holds round
			// = 1 for getUnanswered and saveJudge.
			dbAdapter.unsetProgramRound(today, Integer.toString(order), savePref.getString(MainActivity.KEY_PROGRAM_GENRE, ""));
			dbAdapter.setProgramRound(today, next, dbAdapter.getProgramGenre(today, next));
			dbAdapter.close();
			savePref.edit().putInt(MainActivity.KEY_ORDERNUM, order + 1).apply();
			finish();
		} else if (day + 1 < savePref.getInt(MainActivity.KEY_DAYCOUNT, 0)) {
			// CreateDB closes this screen and goes back to the main screen when the day is ready.
			new CreateDB(this, day + 1, false).execute();
		} else {
			finish();
		}
	}

	//戻るボタン無効
	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		// Consumes the back key's press, so the key never reaches the activity.
		if (e.getAction() == KeyEvent.ACTION_DOWN && e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.dispatchKeyEvent(e);
	}
}
