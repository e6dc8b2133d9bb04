/*
 * Shows how far the user has got in each of the three genres and how many stocked questions each
 * holds, then opens QuestionDisplayActivity for the genre the user taps. onCreate reads row counts
 * from the "genre" table through DBAdapter, fills the text views, closes every cursor and the
 * adapter, and prepares a preferences editor. onClick uses that editor to store the chosen genre,
 * and it records in `from` whether a genre button or a stock button was pressed.
 * moveQuestionDisplay then passes `from` on and closes this screen. The hardware back key is
 * swallowed, so the screen is left through its own buttons.
 */
package jp.gr.java_conf.recorrect.kikenbutsu_otsu4_trial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

public class GenreDescriptionActivity extends Activity implements View.OnClickListener{

	//dailyrecordのday
	public static final String DAY = "0";
	//分野毎の問題文
	public static final String ORDER = "0";

	private DBAdapter dbAdapter_genre;
	/**
	 * Opened from the same preferences file as saveGenre.
	 */
	private SharedPreferences saveProgram;
    private SharedPreferences saveGenre;
	/**
	 * Set by onClick just before moveQuestionDisplay reads it, so it always holds the value for
	 * the button just pressed.
	 */
	private String from;

	/**
	 * Created in onCreate; onClick depends on onCreate having run first, or this would still be
	 * null.
	 */
	SharedPreferences.Editor editor;
	/**
	 * Physical screen size from DisplaySizeCheck, used to scale every font. For example, a 5.0
	 * inch screen gives 13 dip for the description and 15 dip for each count.
	 */
	private double inch;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genredescription);

        saveProgram = getSharedPreferences(
				MainActivity.PREF_KEY, Context.MODE_PRIVATE);

		inch = DisplaySizeCheck.getDisplayInch(this);

		TextView genre_descriptionText = findViewById(R.id.genre_descriptionText);
		genre_descriptionText.setText(getString(R.string.genre_description));
		genre_descriptionText.setTextColor(Color.BLACK);
		genre_descriptionText.setTextSize(
				TypedValue.COMPLEX_UNIT_DIP,(int)(inch * 2.6));

		// The adapter is opened here and closed once all counts have been taken.
		dbAdapter_genre = new DBAdapter(this,"genre");
		dbAdapter_genre.open();

		//分野・法令
		TextView genre_houreiProgress = findViewById(R.id.genre_houreiProgress);
		Cursor hourei = dbAdapter_genre.getData(DAY,QuestionData.HOUREI);
		Cursor houreiUnanswered = dbAdapter_genre.getUnanswered(DAY,QuestionData.HOUREI);
		// Percentage answered, computed in integers with the multiply done before the divide. For
		// example, 40 rows with 10 unanswered gives (30*100)/40 = 75, and 41 rows with 40
		// unanswered gives 100/41 = 2, truncated.
		int houreiProgress = ((hourei.getCount()-houreiUnanswered.getCount())*100)/
				hourei.getCount();
		genre_houreiProgress.setText(houreiProgress+"%");
		genre_houreiProgress.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)(inch * 3.0));
		genre_houreiProgress.setTextColor(Color.BLACK);

		//分野・物理
		TextView genre_butsuriProgress = findViewById(R.id.genre_butsuriProgress);
		Cursor butsuri = dbAdapter_genre.getData(DAY,QuestionData.BUTSURI);
		Cursor butsuriUnanswered = dbAdapter_genre.getUnanswered(DAY,QuestionData.BUTSURI);
		int butsuriProgress = ((butsuri.getCount()-butsuriUnanswered.getCount())*100)/
				butsuri.getCount();
		genre_butsuriProgress.setText(butsuriProgress+"%");
		genre_butsuriProgress.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)(inch * 3.0));
		genre_butsuriProgress.setTextColor(Color.BLACK);

		//分野・消火
		TextView genre_shoukaProgress = findViewById(R.id.genre_shoukaProgress);
		Cursor shouka = dbAdapter_genre.getData(DAY,QuestionData.SHOUKA);
		Cursor shoukaUnanswered = dbAdapter_genre.getUnanswered(DAY,QuestionData.SHOUKA);
		int shoukaProgress = ((shouka.getCount()-shoukaUnanswered.getCount())*100)/
				shouka.getCount();
		genre_shoukaProgress.setText(shoukaProgress+"%");
		genre_shoukaProgress.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)(inch * 3.0));
		genre_shoukaProgress.setTextColor(Color.BLACK);

		// ストック線
		TextView stock_houreiProgress = findViewById(R.id.stock_houreiProgress);
		// The stock count is shown as a plain number of questions rather than as a percentage.
		Cursor stock_houreiCursor = dbAdapter_genre.getStock(DAY,QuestionData.HOUREI);
		stock_houreiProgress.setText(stock_houreiCursor.getCount()+"問");
		stock_houreiProgress.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)(inch * 3.0));
		stock_houreiProgress.setTextColor(Color.BLACK);
		// With no stocked questions the button is disabled, so its stock branch in onClick cannot
		// fire for an empty stock.
		if(stock_houreiCursor.getCount() < 1){
			findViewById(R.id.stock_hourei_btn).setEnabled(false);
		}

		TextView stock_butsuriProgress = findViewById(R.id.stock_butsuriProgress);
		Cursor stock_butsuriCursor = dbAdapter_genre.getStock(DAY,QuestionData.BUTSURI);
		stock_butsuriProgress.setText(stock_butsuriCursor.getCount()+"問");
		stock_butsuriProgress.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)(inch * 3.0));
		stock_butsuriProgress.setTextColor(Color.BLACK);
		if(stock_butsuriCursor.getCount() < 1){
			findViewById(R.id.stock_butsuri_btn).setEnabled(false);
		}

		TextView stock_shoukaProgress = findViewById(R.id.stock_shoukaProgress);
		Cursor stock_shoukaCursor = dbAdapter_genre.getStock(DAY,QuestionData.SHOUKA);
		stock_shoukaProgress.setText(stock_shoukaCursor.getCount()+"問");
		stock_shoukaProgress.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)(inch * 3.0));
		stock_shoukaProgress.setTextColor(Color.BLACK);
		if(stock_shoukaCursor.getCount() < 1){
			findViewById(R.id.stock_shouka_btn).setEnabled(false);
		}

		// All counts are read above, before the cursors and the adapter are closed.
		hourei.close(); houreiUnanswered.close(); butsuri.close(); butsuriUnanswered.close();
		shouka.close(); shoukaUnanswered.close();
		stock_houreiCursor.close(); stock_butsuriCursor.close(); stock_shoukaCursor.close();
		dbAdapter_genre.close();

        // Uses the same file name and mode as saveProgram, so both fields read and write the same
        // preference entries.
        saveGenre = getSharedPreferences(
                MainActivity.PREF_KEY, Context.MODE_PRIVATE);
        editor = saveGenre.edit();

        // All six buttons share this activity as their listener, and onClick tells them apart by
        // view id.
        findViewById(R.id.genre_hourei_btn).setOnClickListener(this);
        findViewById(R.id.genre_butsuri_btn).setOnClickListener(this);
        findViewById(R.id.genre_shouka_btn).setOnClickListener(this);
        findViewById(R.id.stock_hourei_btn).setOnClickListener(this);
        findViewById(R.id.stock_butsuri_btn).setOnClickListener(this);
        findViewById(R.id.stock_shouka_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A genre button and the stock button for the same genre write the same KEY_GENRE_GENRE
        // value and differ only in `from`, FROM_GENRE versus FROM_STOCK. apply updates the
        // in-memory preferences at once and writes to disk later.
        if (id == R.id.genre_hourei_btn) {
            editor.putString(MainActivity.KEY_GENRE_GENRE, QuestionData.HOUREI);
            editor.apply();
            from = QuestionDisplayActivity.FROM_GENRE;
            moveQuestionDisplay();
        } else if (id == R.id.genre_butsuri_btn) {
            editor.putString(MainActivity.KEY_GENRE_GENRE, QuestionData.BUTSURI);
            editor.apply();
            from = QuestionDisplayActivity.FROM_GENRE;
            moveQuestionDisplay();
        } else if (id == R.id.genre_shouka_btn) {
            editor.putString(MainActivity.KEY_GENRE_GENRE, QuestionData.SHOUKA);
            editor.apply();
            from = QuestionDisplayActivity.FROM_GENRE;
            moveQuestionDisplay();
        } else if (id == R.id.stock_hourei_btn) {
            editor.putString(MainActivity.KEY_GENRE_GENRE, QuestionData.HOUREI);
            editor.apply();
            from = QuestionDisplayActivity.FROM_STOCK;
            moveQuestionDisplay();
        } else if (id == R.id.stock_butsuri_btn) {
            editor.putString(MainActivity.KEY_GENRE_GENRE, QuestionData.BUTSURI);
            editor.apply();
            from = QuestionDisplayActivity.FROM_STOCK;
            moveQuestionDisplay();
        } else if (id == R.id.stock_shouka_btn) {
            editor.putString(MainActivity.KEY_GENRE_GENRE, QuestionData.SHOUKA);
            editor.apply();
            from = QuestionDisplayActivity.FROM_STOCK;
            moveQuestionDisplay();
        }
    }

    private void moveQuestionDisplay(){
        // The "FROM" extra carries the mode. finish removes this screen from the back stack, so
        // returning from the question screen does not land here.
        Intent intent = new Intent(GenreDescriptionActivity.this,QuestionDisplayActivity.class);
        intent.putExtra("FROM", from);
        startActivity(intent);
        finish();
    }

	/**
	 * Closes the screen without storing a genre.
	 */
	public void onClickReturnButton(View view){
		finish();
	}

	//戻るボタン無効
	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		// Only the down press of the back key is consumed. Returning true stops the default back
		// handling, and every other key goes to super.
		if (e.getAction() == KeyEvent.ACTION_DOWN){
			switch (e.getKeyCode()){
				case KeyEvent.KEYCODE_BACK:
					return true;
			}
		}

		return super.dispatchKeyEvent(e);
	}
}
