/*
 * Home screen that routes to the program, test, success-road and genre screens and holds the
 * preference keys the other activities share. onCreate sizes the text, disables the genre button,
 * and asks for the draw-over-other-apps permission when it is missing. On first run it also starts
 * CreateDB and records flags in preferences. When an existing install lacks the KEY_UPDATE1_0_6
 * flag, it runs CreateDB with a different argument instead. The permission flow loops through
 * onActivityResult until the permission is granted or the user leaves it.
 */
package jp.gr.java_conf.recorrect.kikenbutsu_otsu4_trial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends Activity {

	/**
	 * Name of the preferences file opened by every activity shown here; the keys below name the
	 * entries inside it.
	 */
	public static final String PREF_KEY = "hoikushi";
	public static final String KEY_FIRSTDESCRIPTION = "FirstDescription";
	public static final String KEY_CREATEDB = "CreateDB";
	public static final String KEY_DAYS = "Days";
	public static final String KEY_PROGRAM_GENRE = "ProgramGenre";
	public static final String KEY_ORDERNUM = "ProgramOrderNum";
	public static final String KEY_ORDERCOUNT = "ProgramOrderCount";
	public static final String KEY_GENRE_GENRE = "GenreGenre";
    public static final String KEY_DAYCOUNT = "DayCount";

	public static final String KEY_UPDATE1_0_6 = "KEY_UPDATE1_0_6";

    private SharedPreferences.Editor editor;
    /**
     * Links the startActivityForResult call in startOverrayCheck to the check in onActivityResult.
     */
    private static final int REQUEST_CODE = 1;

	//全ての分野の種類
	public static final String[] allGenre =
			{
					QuestionData.HOUREI,
					QuestionData.BUTSURI,
					QuestionData.SHOUKA
			};

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

		double inch = DisplaySizeCheck.getDisplayInch(this);

        SharedPreferences save = getSharedPreferences(PREF_KEY,Context.MODE_PRIVATE);
        editor = save.edit();

        // Genreモードボタンを無効化
		findViewById(R.id.top_startGenre).setEnabled(false);

        //テキストのサイズを決める
        TextView textView = findViewById(R.id.top_discriptionText);
        int textSize = (int)(inch * 2.7);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,textSize);
		textView.setTextColor(Color.BLACK);

        //オーバーレイ
        startOverrayDialog();

        //DBを作成する
        if(!save.getBoolean(KEY_CREATEDB, false)){
        	new CreateDB(this,0,true).execute();

        	editor.putBoolean(KEY_FIRSTDESCRIPTION ,true);
			editor.putBoolean(KEY_UPDATE1_0_6 ,true);
        	editor.apply();
        }

		// Reached with the flag false only when KEY_CREATEDB was already true, that is, on an
		// install created before this flag existed.
		if(!save.getBoolean(KEY_UPDATE1_0_6,false)){
        	new CreateDB(this,100,true).execute();
			editor.putBoolean(KEY_UPDATE1_0_6 ,true);
			editor.apply();
		}

    }

	private void startOverrayDialog(){//アラートを表示させるメソッド

		//権限を取得済みかどうかでアラートを表示するかしないかを決める
		if(!canDrawOverlays()) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.alert_overray_title);
			builder.setMessage(R.string.alert_overray_message);
			builder.setPositiveButton(R.string.alert_overray_btn, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					startOverrayCheck();
				}
			});
			builder.show();
		}

	}

	private void startOverrayCheck(){
		Intent newintent = null;

		// The intent is built only while the permission is still missing, so once it is granted
		// this method does nothing.
		if (!canDrawOverlays() ){

			Uri uri = Uri.parse("package:" + getPackageName());
			newintent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri);
		}
		if(newintent != null){
			startActivityForResult(newintent, REQUEST_CODE);
			Toast.makeText(getApplicationContext(),"Please turn ON",Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Calls the check again on return from settings. If the user came back without granting,
		// settings reopen with the toast; once granted, the chain stops.
		if (requestCode == REQUEST_CODE) {
			startOverrayCheck();
		}
	}

	private boolean canDrawOverlays() {
		// Settings.canDrawOverlays exists from API 23 on.
		return Settings.canDrawOverlays(this);
	}

    public void onClickSuccessRoadButton(View view) {
		// The screens started here do not call finish, so MainActivity stays beneath them.
		Intent nextIntent = new Intent(this,SuccessMenuActivity.class);
		startActivity(nextIntent);
	}

	public void onClickProductButton(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=com.example.kikenbutsu_otsu4"));
		startActivity(intent);
	}

	public void onClickStartProgramButton(View view){
		Intent nextIntent = new Intent(this,ProgramDescriptionActivity.class);
		// CALENDAR set to true makes ProgramDescriptionActivity add its calendar overlay.
		nextIntent.putExtra("CALENDAR", true);
		startActivity(nextIntent);
	}

	public void onClickStartGenreButton(View view){
		Intent nextIntent = new Intent(this, GenreDescriptionActivity.class);
		startActivity(nextIntent);
    }

	public void onClickStartTestButton(View view){
		Intent nextIntent = new Intent(this,TestDescriptionActivity.class);
		startActivity(nextIntent);
	}

	//戻るボタン無効
	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		// Same rule as the other screens: the down press of back is consumed and other keys pass
		// to super.
		if (e.getAction() == KeyEvent.ACTION_DOWN){
			switch (e.getKeyCode()){
				case KeyEvent.KEYCODE_BACK:
					return true;
			}
		}

		return super.dispatchKeyEvent(e);
	}

}
