/*
 * Announces the next day's drill: the day number and the program genre are read from the "program"
 * table using the day and order stored in preferences. The order count and the genre are written
 * back to preferences, and the next button opens QuestionDisplayActivity in program mode. When
 * started with the CALENDAR extra, it adds a full-screen calendar view to the WindowManager as an
 * overlay, ticks the finished days and animates today's mark. The overlay is removed by a tap, by
 * a day button, when the user leaves, or in onStop. Each path checks and clears disp_calendar so
 * that removeView runs once per addView.
 */
package jp.gr.java_conf.recorrect.kikenbutsu_otsu4_trial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class ProgramDescriptionActivity extends Activity {

	/**
	 * Static, so the last-click time is shared across instances. Taps within CLICK_DELAY ms of it
	 * are ignored.
	 */
	private static long startTime;
	private static final long CLICK_DELAY = 1000L;

	private View calendar_view;
	private WindowManager windowManager;
	/**
	 * True only while calendar_view is attached to windowManager.
	 */
	private boolean disp_calendar = false;

	private double inch;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_programdescription);

		inch = DisplaySizeCheck.getDisplayInch(this);

        SharedPreferences savePref = getSharedPreferences(MainActivity.PREF_KEY,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savePref.edit();

        //どの日のプログラムのドリルをするのかを取得
        DBAdapter dbadapter_program = new DBAdapter(this,"program");
        dbadapter_program.open();

        // Both values default to 0 and are converted to strings for the DBAdapter queries.
        String day = Integer.toString(savePref.getInt(MainActivity.KEY_DAYS,0));
        String order = Integer.toString(savePref.getInt(MainActivity.KEY_ORDERNUM, 0));

        int orderCount = dbadapter_program.getOrderCount(day);
        String program = dbadapter_program.getProgramGenre(day,order);

        dbadapter_program.close();

        Resources resource = getResources();
        // The string resource name is built from the day; day "0" looks up "day_1".
        int resourceId = resource.getIdentifier("day_"+(Integer.parseInt(day)+1),"string",
				getPackageName());
        String today = resource.getString(resourceId);
        TextView programDiscription_day = findViewById(R.id.genre_descriptionText);
        programDiscription_day.setText(today);
        programDiscription_day.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)(inch * 3.5));
        programDiscription_day.setTextColor(Color.BLACK);
        TextView programDiscription_nextProgram = findViewById(R.id.programDiscription_nextprogram);
        programDiscription_nextProgram.setText(program);
        programDiscription_nextProgram.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)(inch * 6));
        programDiscription_nextProgram.setTextColor(Color.BLACK);

        // Saved so that later readers of the same preferences get this day's order count and
        // genre.
        editor.putInt(MainActivity.KEY_ORDERCOUNT, orderCount);
        editor.putString(MainActivity.KEY_PROGRAM_GENRE, program);
        editor.apply();

        if(getIntent().getBooleanExtra("CALENDAR", false)){
        	disp_calendar = true;

        	//カレンダー
			LayoutInflater inflater = LayoutInflater.from(this);
			int overlayParam;
			// API 26 and later require TYPE_APPLICATION_OVERLAY for app overlays, while older
			// versions use TYPE_SYSTEM_ALERT. Both depend on the overlay permission that
			// MainActivity requests.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
				overlayParam = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
			}else{
				overlayParam = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			}
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT,
					overlayParam,
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					PixelFormat.TRANSLUCENT);

			params.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

			windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
			calendar_view = inflater.inflate(R.layout.calendar,null);

			//下の画面を押さないようにする
			calendar_view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					if ((motionEvent.getAction() & MotionEvent.ACTION_MASK)
							== MotionEvent.ACTION_UP) {
						// 1秒以内に2回押されたら
						// ボタンを無効にする。
						if (System.currentTimeMillis() - startTime > CLICK_DELAY) {
							startTime = System.currentTimeMillis();
							if(disp_calendar) {
								windowManager.removeView(calendar_view);
								disp_calendar = false;
							}
						}
					}
					return true;
				}
			});

			windowManager.addView(calendar_view,params);

			//何日分できたかを描写
			for(int i = 0; i < Integer.parseInt(day); i++){
				int flagId = resource.getIdentifier("cal_"+(i+1)+"_flag","id",getPackageName());
				ImageView calendarFlag = calendar_view.findViewById(flagId);
				calendarFlag.setImageResource(R.mipmap.cal_check);
			}

			//カレンダーの日付ボタンを押すとカレンダーを閉じる
			for(int i = 0; i < 30; i++) {
				int buttonId = resource.getIdentifier("cal_" + (i + 1), "id", getPackageName());
				ImageButton button = calendar_view.findViewById(buttonId);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// 1秒以内に2回押されたら
						// ボタンを無効にする。
						if(System.currentTimeMillis() - startTime > CLICK_DELAY) {
							startTime = System.currentTimeMillis();
							if (disp_calendar) {
								windowManager.removeView(calendar_view);
								disp_calendar = false;
							}
						}
					}
				});
			}

			//今日の日にちは分かるようにアニメーション
			int todayId = resource.getIdentifier("cal_"+(Integer.parseInt(day)+1)+"_flag","id",getPackageName());
			ImageView calendarFlag_today = calendar_view.findViewById(todayId);
			calendarFlag_today.setImageResource(R.mipmap.cal_today);
			Animation animation = AnimationUtils.loadAnimation(this,R.anim.scalemotion);
			animation.setInterpolator(new CycleInterpolator(-1));
			calendarFlag_today.startAnimation(animation);
        }

		// Set after the setup, so taps in the first second after creation do not close the
		// calendar.
		startTime = System.currentTimeMillis();

    }

    public void onClickNextButton(View view){

		Intent nextIntent = new Intent(this,QuestionDisplayActivity.class);
		// finish keeps this screen off the back stack once the drill starts.
		nextIntent.putExtra("FROM",QuestionDisplayActivity.FROM_PROGRAM);
		startActivity(nextIntent);
		finish();
	}

	public void onClickReturnButton(View view){
		finish();
	}

	//戻るボタン無効
	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		if (e.getAction() == KeyEvent.ACTION_DOWN){
			switch (e.getKeyCode()){
				case KeyEvent.KEYCODE_BACK:
					return true;
			}
		}

		return super.dispatchKeyEvent(e);
	}

	@Override
	public void onUserLeaveHint() {
		// The overlay is a separate window that would stay on screen after the user leaves, so it
		// is removed here. Resetting startTime also blocks an immediate tap.
		startTime = System.currentTimeMillis();
		if(disp_calendar) {
			windowManager.removeView(calendar_view);
			disp_calendar = false;
		}
	}

	@Override
	public void onStop(){
		// Catches stops not preceded by onUserLeaveHint. The flag check avoids a second removal
		// after that hook has already removed the view.
		if(disp_calendar) {
			windowManager.removeView(calendar_view);
			disp_calendar = false;
		}
		super.onStop();
	}
}
