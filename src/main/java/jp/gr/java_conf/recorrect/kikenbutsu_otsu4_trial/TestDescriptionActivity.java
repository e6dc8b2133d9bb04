/*
 * Shows the test-mode start screen. It sizes the description by display size, fills the score
 * cells (the physics row from stored scores, the other rows with "-") and resets the genre table's
 * test count. It then draws a radar chart of each genre's average score as a percentage against a
 * fixed 60 line. Choosing a genre stores it in shared preferences, then opens the question screen
 * in test mode and finishes this one. The back key is swallowed, so the screen is left through the
 * return button or a genre choice.
 */
package jp.gr.java_conf.recorrect.kikenbutsu_otsu4_trial;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;

import java.util.ArrayList;

public class TestDescriptionActivity extends Activity implements View.OnClickListener {

    /**
     * Display size in inches, used as a scale factor for text sizes and chart height; for example
     * 5.0 inches gives description text of (int)13.5 = 13 dip.
     */
    private double inch;
    private SharedPreferences saveGenre;
    /**
     * Created in onCreate before the button listener is set, so onClick can always write the
     * chosen genre through it.
     */
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_testdescription);

        //ディスプレイ情報を取得
        inch = DisplaySizeCheck.getDisplayInch(this);

        //---------------テキストの編集-----------------//
        TextView testdescription_text = findViewById(R.id.test_descriptionText);
        testdescription_text.setText(getString(R.string.test_description_top));
        testdescription_text.setTextColor(Color.BLACK);
        testdescription_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch * 2.7));

        //---------------スコア編集--------------//
        DBAdapter db = new DBAdapter(this, "score");
        db.open();
        //法令
        for (int i = 0; i < 3; i++) {
            // Ids test_houreiScore1 to 3 are looked up by name, so the layout must define each of
            // them or findViewById returns null here.
            TextView tv = findViewById(getResources().getIdentifier("test_houreiScore" + (i + 1), "id", getPackageName()));
            tv.setText("-");
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch * 3.0));    //文字サイズはここで制御
        }

        // Each score loop reads indexes 0 to 2, so getScore must return at least three values.
        int[] scores = db.getScore(QuestionData.BUTSURI);
        //物理
        for (int i = 0; i < 3; i++) {
            TextView tv = findViewById(getResources().getIdentifier("test_butsuriScore" + (i + 1), "id", getPackageName()));
            // Scores of 6 or more out of 10 are drawn in orange-yellow.
            if (scores[i] >= 6) { //6点以上は黄色字に
                tv.setTextColor(Color.rgb(244, 165, 0));
            }
            // The score is shown large, followed by a smaller black "/10" subscript.
            tv.setText(Html.fromHtml("<big>" + scores[i] + "</big><sub><small><font color=\"Black\"> /10</font></small></sub>"));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch * 3.0));    //文字サイズはここで制御
        }
        //消火
        for (int i = 0; i < 3; i++) {
            TextView tv = findViewById(getResources().getIdentifier("test_shoukaScore" + (i + 1), "id", getPackageName()));
            tv.setText("-");
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch * 3.0));    //文字サイズはここで制御
        }

        //編集モード
        saveGenre = getSharedPreferences(MainActivity.PREF_KEY, MODE_PRIVATE);
        editor = saveGenre.edit();

        //---------------testの回数をリセット----------//
        DBAdapter db2 = new DBAdapter(this, "genre");
        db2.open();
        // The genre table's test count is reset each time this screen opens.
        db2.resetTest();
        db2.close();


        //---------------ボタン設定-------------------//
        findViewById(R.id.butsuri_btn).setOnClickListener(this);   //物理ボタン

        //---------前にやったテストの結果表示--------//
        DBAdapter db3 = new DBAdapter(this, "score");
        db3.open();

        //グラフの縦サイズ調整
        if (inch > 6.0) {
            LinearLayout radar_field = findViewById(R.id.radar_field);
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) radar_field.getLayoutParams();
            // inch is cast to int before multiplying, so a 7.9 inch display gives 7 * 80 = 560
            // rather than 632.
            mlp.height = (int) inch * 80;
            radar_field.setLayoutParams(mlp);
        }

        ArrayList<Entry> valResult = new ArrayList<>();
        ArrayList<Entry> valAvg = new ArrayList<Entry>();
        ArrayList<String> xVals = new ArrayList<String>();


        //レーダーチャート用データtestを取得
        for (int i = 0; i < MainActivity.allGenre.length; i++) {
            String myGenre = MainActivity.allGenre[i]; //検索するジャンル名
            int scores2[] = db3.getScore(myGenre);   //データベースから点数の取得
            // The test count comes from db while the scores come from db3, so both connections
            // stay open until after the loop.
            int testTimes = db.getTestTimes(myGenre);
            int total;
            double ave;


            // Averages only the attempts taken. For example, 2 attempts with scores 7 and 5 give a
            // total of 12 and an average of 6.0. A count of 0 or above 2 falls to the last branch
            // and sums all three slots.
            if (testTimes == 1) {
                total = scores2[0];
                ave = scores2[0];
            } else if (testTimes == 2) {
                total = scores2[0] + scores2[1];
                ave = total / 2.0;
            } else {
                total = scores2[0] + scores2[1] + scores2[2];
                ave = total / 3.0;
            }

            int percent = 0;

            // The reference series sits at 60 for every genre.
            valAvg.add(new Entry(60, i));
            // The law genre is scored out of 15 and the others out of 10, so an average of 9 or of
            // 6.0 both give 60 percent.
            if (myGenre.equals(QuestionData.HOUREI)) {
                percent = (int) (ave * 100.0 / 15.0);
                xVals.add(myGenre + " : " + percent + "％");
            } else {
                percent = (int) (ave * 10.0);
                xVals.add(myGenre + " : " + percent + "％");
            }
            // Values under 10 are plotted as 10 so the shape stays visible, while the label keeps
            // the real percentage.
            if (percent < 10) {
                valResult.add(new Entry(10, i));
            } else {
                valResult.add(new Entry(percent, i));
            }

        }
        db.close();
        db3.close();

        //-----------------チャートの編集開始-----------------//
        RadarChart chart = findViewById(R.id.test_radarchart);

        RadarDataSet s1 = new RadarDataSet(valResult, getString(R.string.test_radar_result));
        RadarDataSet s2 = new RadarDataSet(valAvg, getString(R.string.test_radar_average));

        s1.setColor(Color.RED);
        s1.setDrawFilled(true);
        s1.setDrawValues(false);
        s2.setColor(Color.BLUE);
        s2.setDrawValues(false);


        ArrayList<RadarDataSet> dataSets = new ArrayList<>();
        dataSets.add(s1);
        dataSets.add(s2);
        // Labels and entries share the genre index i, so each label lines up with its radar point.
        RadarData d = new RadarData(xVals, dataSets);

        chart.setData(d);
        chart.setRotationEnabled(false);
        chart.setSkipWebLineCount(0);
        chart.setDescription("");
        chart.setHighlightEnabled(false);

        YAxis yAx = chart.getYAxis();
        // A fixed 0–100 range keeps the result and the 60 reference on the same scale.
        yAx.setAxisMaxValue(100.0f);
        yAx.setAxisMinValue(0.0f);

        XAxis x = chart.getXAxis();
        x.setTextSize(8.0f);

        chart.invalidate();

        //アニメーション
        chart.animateXY(2000, 2000, Easing.EasingOption.EaseInOutQuad, Easing.EasingOption.EaseInOutQuad);

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.hourei_btn) { //法令

            editor.putString(MainActivity.KEY_GENRE_GENRE, QuestionData.HOUREI);
            editor.apply();

            moveQuestionDisplay();

        } else if (id == R.id.butsuri_btn) { //物理

            editor.putString(MainActivity.KEY_GENRE_GENRE, QuestionData.BUTSURI);
            editor.apply();

            moveQuestionDisplay();

        } else if (id == R.id.shouka_btn) { //消火

            editor.putString(MainActivity.KEY_GENRE_GENRE, QuestionData.SHOUKA);
            editor.apply();

            moveQuestionDisplay();

        }
    }

    private void moveQuestionDisplay() {

        Intent intent = new Intent(this, QuestionDisplayActivity.class);
        // The FROM extra tells the question screen that it was opened from the test screen.
        intent.putExtra("FROM", QuestionDisplayActivity.FROM_TEST);
        startActivity(intent);
        // This screen is finished so it does not stay on the back stack under the question screen.
        finish();
    }

    public void onClickReturnButton(View v) {
        finish();
    }

    //バックボタンの無効化
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key's down event is consumed; every other key event goes on to the default
        // handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
