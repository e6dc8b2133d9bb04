/*
 * Runs a quiz screen that loads a set of questions from a database, shows them one at a time,
 * grades each tap against the stored answer and records the result. The "FROM" intent extra picks
 * the source (program, genre, stock or test), which decides the query, the background, the hidden
 * buttons and which save method is called. onCreate builds questionData and calls displayQuestion;
 * an answer button sets judge and answer_flag; the next button saves judge and calls
 * displayQuestion again. When questionData.setQuestion() returns true, the screen hands over to
 * ResultActivity and finishes.
 */
package jp.gr.java_conf.recorrect.kikenbutsu_otsu4_trial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class QuestionDisplayActivity extends Activity implements View.OnClickListener{

    /**
     * Message for the interruption dialog, loaded in onCreate from the genre alert string whatever
     * the source.
     */
    private String interruptionMessage;
    private String day;
    /**
     * Kept as a string because the DBAdapter queries take strings; it stays "0" except in the
     * program branch, which reads it from preferences.
     */
    private String order;
    private String genre;
    private ArrayList<String> question;
    private DBAdapter dbAdapter;
    private Cursor cursor;
    private SharedPreferences saveProgram;
    private SharedPreferences.Editor editor;
    private WindowManager windowManager;
    private View firstDescription_view;
    private QuestionData questionData;
    /**
     * Holds the "FROM" extra and is compared against the FROM_ constants in onCreate,
     * displayQuestion, nextQuestion and showResult.
     */
    private String from;
    /**
     * Screen size from DisplaySizeCheck; every text size and the large-screen field heights are
     * multiples of it.
     */
    private double inch;
    private FrameLayout programView;
    static final String CORRECT = "correct";
    private final String INCORRECT = "incorrect";
    /**
     * FROM_GENRE and FROM_PROGRAM double as the DBAdapter names, so new DBAdapter(this,
     * FROM_GENRE) opens the same "genre" source as the literal used in onCreate.
     */
    public static final String FROM_GENRE = "genre";
    public static final String FROM_PROGRAM = "program";
    public static final String FROM_STOCK = "stock";
    public static final String FROM_TEST = "test";
    private boolean displayDrawNote = false;
    private boolean displayAnswer = false;
    private boolean transitionResult = false;
    /**
     * True only while the first-run description overlay is attached, so the three removal paths
     * never remove it twice; WindowManager throws on removing a view that is not attached.
     */
    private boolean disp_firstDescription = false;
    private final String SEIKAI = "正解";
    private final String FUSEIKAI = "不正解";
    private static final long CLICK_DELAY = 100; // mSec
    private static long startTime;

    /**
     * Holds CORRECT or INCORRECT from the latest graded answer and is what nextQuestion saves.
     */
    private String judge;
    /**
     * Set once a question is graded so further answer taps are ignored; nextQuestion and
     * onClickBackoneButton reset it.
     */
    private boolean answer_flag = false;
    public ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ディスプレイの縦横の大きさを調べる
        inch = DisplaySizeCheck.getDisplayInch(this);

        saveProgram = getSharedPreferences(MainActivity.PREF_KEY,Context.MODE_PRIVATE);
        editor = saveProgram.edit();

        // どこから来たかを判断する
        Intent intent = getIntent();
        from = intent.getStringExtra("FROM");

        genre = saveProgram.getString(MainActivity.KEY_GENRE_GENRE,"");
        order = "0";
        interruptionMessage = getString(R.string.alert_genre_message);

        // The preference flag is cleared at once, so the description overlay appears on only one
        // launch of this screen.
        if(saveProgram.getBoolean(MainActivity.KEY_FIRSTDESCRIPTION,false)){
            editor.putBoolean(MainActivity.KEY_FIRSTDESCRIPTION,false);
            editor.apply();
            disp_firstDescription = true;
            final LayoutInflater inflater = LayoutInflater.from(this);

            int overlayParam;
            // Overlay windows use TYPE_APPLICATION_OVERLAY from Android O on, where
            // TYPE_SYSTEM_ALERT is no longer accepted for apps.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                overlayParam = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                overlayParam = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }

            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    overlayParam,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    PixelFormat.TRANSLUCENT);


            params.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

            firstDescription_view = inflater.inflate(R.layout.firstprogramdescription,null);
            final ImageButton btn = firstDescription_view.findViewById(R.id.return_btn);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The overlay may already have been removed by onUserLeaveHint or onStop, so
                    // the flag is checked first.
                    if(disp_firstDescription){
                        windowManager.removeView(firstDescription_view);
                        disp_firstDescription = false;
                    }
                }
            });
            windowManager.addView(firstDescription_view,params);
        }

        // 講座〜からきたとき
        if(from.equals(FROM_PROGRAM)){
            // データベースを開いてデータを読み込む
            dbAdapter = new DBAdapter(this,"program");
            dbAdapter.open();

            // 分野と講座情報をSharedPreferencesから読み出す
            genre = saveProgram.getString(MainActivity.KEY_PROGRAM_GENRE,"");
            // Day and order are stored as ints and converted to strings for the queries; a missing
            // key gives "0".
            day = Integer.toString(saveProgram.getInt(MainActivity.KEY_DAYS,0));
            order = Integer.toString(saveProgram.getInt(MainActivity.KEY_ORDERNUM,0));

            // 指定の分野・講座のデータを全て取得
            cursor = dbAdapter.getProgramRound(day,order,genre);
            questionData = new QuestionData(cursor,genre);

            // 未解答の設問を取得して、再開する設問番号を決める
            Cursor unanswered = dbAdapter.getUnanswered(order,genre);
            // Resumes after the answered questions: with 20 questions and 5 still unanswered, the
            // number is set to 15.
            questionData.setQuestionNum(questionData.getQuestionCount()-unanswered.getCount());
            unanswered.close();

            dbAdapter.close();

            setContentView(R.layout.activity_questiondisplay);
            programView = findViewById(R.id.program_view);
            programView.setBackgroundResource(R.mipmap.program_question_background);
            // Program questions cannot be stocked, so the stock controls are removed from the
            // layout.
            findViewById(R.id.stock_button_field).setVisibility(View.GONE);
            findViewById(R.id.stock_button_margin).setVisibility(View.GONE);
        // 分野〜からきたとき
        }else if(from.equals(FROM_GENRE)){
            dbAdapter = new DBAdapter(this,"genre");
            dbAdapter.open();

            cursor = dbAdapter.getRound(order,genre);
            questionData = new QuestionData(cursor,genre);

            Cursor unanswered = dbAdapter.getUnanswered(order,genre);
            questionData.setQuestionNum(questionData.getQuestionCount()-unanswered.getCount());
            unanswered.close();

            dbAdapter.close();
            setContentView(R.layout.activity_questiondisplay);
            programView = findViewById(R.id.program_view);
            programView.setBackgroundResource(R.mipmap.genre_question_background);
        }else if(from.equals(FROM_STOCK)){
            dbAdapter = new DBAdapter(this,"genre");
            dbAdapter.open();
            cursor = dbAdapter.getStock(order,genre);

            questionData = new QuestionData(cursor,genre);
            Cursor unanswered = dbAdapter.getStockUnanswered(order,genre);

            questionData.setQuestionNum(questionData.getQuestionCount()-unanswered.getCount());
            unanswered.close();
            dbAdapter.close();
            setContentView(R.layout.activity_questiondisplay);
            programView = findViewById(R.id.program_view);
            programView.setBackgroundResource(R.mipmap.genre_question_background);
        }else if(from.equals(FROM_TEST)){
            dbAdapter = new DBAdapter(this,"genre");
            dbAdapter.open();
            // A test takes 10 questions; the "法令" genre takes 15.
            String count = "10";
            if(genre.equals(QuestionData.HOUREI)){
                count = "15";
            }
            // The test round is written first and then read back; no resume number is set, so a
            // test starts from questionData's initial position.
            dbAdapter.setTestRound(genre,count);
            cursor = dbAdapter.getTestRound(genre);

            questionData = new QuestionData(cursor,genre);
            dbAdapter.close();
            setContentView(R.layout.activity_questiondisplay);
            programView = findViewById(R.id.program_view);
            programView.setBackgroundResource(R.mipmap.test_question_background);
            // INVISIBLE rather than GONE keeps the header layout unchanged while a test cannot be
            // interrupted or stepped back.
            findViewById(R.id.program_interruption).setVisibility(View.INVISIBLE);
            findViewById(R.id.program_backone).setVisibility(View.INVISIBLE);
        }
        // Closed once the chosen branch has built questionData; everything after this reads from
        // questionData.
        cursor.close();

        findViewById(R.id.answer1_button).setOnClickListener(this);
        findViewById(R.id.answer2_button).setOnClickListener(this);
        findViewById(R.id.answer3_button).setOnClickListener(this);
        findViewById(R.id.answer4_button).setOnClickListener(this);
        findViewById(R.id.answer5_button).setOnClickListener(this);
        findViewById(R.id.answerbatsu_button).setOnClickListener(this);
        findViewById(R.id.next_button).setOnClickListener(this);


        // On screens over 6 inches both fields get a fixed pixel height of inch×15; for example
        // 8.0 inches gives 120 px.
        if(inch > 6.0){
            LinearLayout linearLayout = findViewById(R.id.choice_field);
            LinearLayout.MarginLayoutParams layoutParams
                    = (ViewGroup.MarginLayoutParams) linearLayout.getLayoutParams();
            layoutParams.height = (int)(inch*15);
            linearLayout.setLayoutParams(layoutParams);
            LinearLayout linearLayout2 = findViewById(R.id.stock_field);
            LinearLayout.MarginLayoutParams layoutParams2
                    = (ViewGroup.MarginLayoutParams) linearLayout2.getLayoutParams();
            layoutParams2.height = (int)(inch*15);
            linearLayout2.setLayoutParams(layoutParams2);
        }

        displayQuestion();
    }

    //問題番号を一つ戻す
    public void onClickBackoneButton(View view){
        // Stepping back is blocked on the first question; answer_flag is cleared so the reshown
        // question can be answered again.
        if(questionData.getQuestionNum() > 1){
            startTime = System.currentTimeMillis();
            questionData.backQuestionNum();
            answer_flag = false;
            displayQuestion();
        }
    }

    //中断ボタンを押したときの処理
    public void onClickInterruptionButton(View view){
        // Since dispatchKeyEvent swallows the back key, this dialog's OK button is the normal way
        // to leave mid-round.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);  // AlertDialogの生成
        alertDialog.setIcon(R.mipmap.alert_icon);                         // アイコンをセット
        alertDialog.setTitle(R.string.alert_title);                       // タイトルをセット
        alertDialog.setMessage(interruptionMessage);                      // メッセージをセット
        // OKボタンのリスナ
        alertDialog.setPositiveButton(R.string.alert_positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        // Cancelボタンのリスナ
        alertDialog.setNegativeButton(R.string.alert_negative, new DialogInterface.OnClickListener() {
            // Cancel does nothing, so the dialog just closes and the current question stays.
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    //ストックボタンを押したときの処理
    public void onClickStockButton(View view){
        // Adds the current question line to the stock list in the genre database, using the same
        // order and genre as the round.
        dbAdapter = new DBAdapter(this, FROM_GENRE);
        dbAdapter.open();
        dbAdapter.saveStock(order, genre, questionData.getQuestionLine());
        dbAdapter.close();
    }

    //解答状況に合わせてレイアウトを書き換える
    private void displayQuestion(){
        TextView genrehyouji = findViewById(R.id.program_title);
        genrehyouji.setText(questionData.getGenre());
        // Text sizes scale with inch; at 5.0 inches the title is 40 dip, the progress 11 dip (11.5
        // truncated), body text 15 dip and the answer 22 dip.
        genrehyouji.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)(inch*8.0));
        genrehyouji.setTypeface(Typeface.DEFAULT_BOLD);
        genrehyouji.setTextColor(Color.BLACK);
        // setQuestion must run before the progress text is built, since the number and the
        // end-of-round result both come from it.
        transitionResult = questionData.setQuestion();
        TextView questionNum = findViewById(R.id.program_progress);
        questionNum.setText(questionData.getQuestionNum() + " / " + questionData.getQuestionCount());
        questionNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)(inch*2.3));
        questionNum.setTextColor(Color.BLACK);

        // すべての問題を解き終わっている場合
        if(transitionResult){
            showResult();
        // すべての問題を解き終わっていない場合
        }else{
            // Before showing a question its row is marked "unanswered", so leaving now makes the
            // onCreate resume query return to it; test rounds skip this step.
            if(from.equals(FROM_PROGRAM)){
                dbAdapter = new DBAdapter(this, FROM_PROGRAM);
                dbAdapter.open();
                dbAdapter.saveJudge(order, genre, questionData.getQuestionLine(), "unanswered");
            }else {
                dbAdapter = new DBAdapter(this, FROM_GENRE);
                dbAdapter.open();
                if (from.equals(FROM_GENRE)) {
                    dbAdapter.saveJudge(order, genre, questionData.getQuestionLine(), "unanswered");
                } else if(from.equals(FROM_STOCK)){
                    dbAdapter.saveStockJudge(order, genre, questionData.getQuestionLine(), "unanswered");
                }
            }
            dbAdapter.close();

            question = questionData.getQuestion();
            scrollView = findViewById(R.id.scroll);
            // Posted so the scroll runs after the new text is laid out; each question then starts
            // at the top.
            scrollView.post(new Runnable() {
                public void run() {
                    scrollView.fullScroll(View.FOCUS_UP);
                }
            });

            // Every optional block is made visible first, then the type switch hides what the
            // question type does not use, so no state carries over from the previous question.
            findViewById(R.id.setsumon_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.stock_on_button).setVisibility(View.VISIBLE);
            findViewById(R.id.answer_margin).setVisibility(View.VISIBLE);
            findViewById(R.id.setsumon_margin).setVisibility(View.VISIBLE);
            findViewById(R.id.sentakushi_text).setVisibility(View.VISIBLE);
            findViewById(R.id.sentakushi_text_large).setVisibility(View.VISIBLE);


            TextView toitextView = findViewById(R.id.question_text);
            // Each text field stores line breaks as "///", turned into newlines here.
            toitextView.setText(question.get(1).replaceAll("///","\n"));
            toitextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)(inch*3.0));
            toitextView.setTypeface(Typeface.DEFAULT);
            // Index 0 is the question type: "1" hides the setsumon block and the large choice
            // text, "2" fills the setsumon text and hides only the large choice text, and any
            // other value leaves both shown.
            switch (question.get(0)) {
                case "1":
                    findViewById(R.id.setsumon_layout).setVisibility(View.GONE);
                    findViewById(R.id.setsumon_margin).setVisibility(View.GONE);
                    findViewById(R.id.sentakushi_text_large).setVisibility(View.GONE);
                    break;
                case "2":
                    TextView setsumontext = findViewById(R.id.setsumon_text);
                    setsumontext.setText(question.get(2).replaceAll("///", "\n"));
                    setsumontext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch * 3.0));
                    setsumontext.setTypeface(Typeface.DEFAULT);
                    findViewById(R.id.sentakushi_text_large).setVisibility(View.GONE);
                    break;
            }

            TextView sentakushitext = findViewById(R.id.sentakushi_text);
            sentakushitext.setText(question.get(3).replaceAll("///","\n"));
            sentakushitext.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)(inch*3.0));
            sentakushitext.setTypeface(Typeface.DEFAULT);

            TextView answer = findViewById(R.id.answer);
            // Index 4 is the correct answer, shown in the hidden answer panel and also compared in
            // clickAnswerButton.
            answer.setText(question.get(4));
            answer.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)(inch*4.5));
            answer.setTypeface(Typeface.DEFAULT);

            TextView kaisetu = findViewById(R.id.kaisetsu_text);
            kaisetu.setText(question.get(5).replaceAll("///","\n"));
            kaisetu.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)(inch*3.0));
            kaisetu.setTypeface(Typeface.DEFAULT);

            // The answer panel stays hidden until an answer button is pressed.
            findViewById(R.id.kaitoulayout).setVisibility(View.GONE);
        }
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    private void showResult(){

        // Disabling the next button keeps a further tap from running nextQuestion on a finished
        // round while the transition happens.
        findViewById(R.id.next_button).setEnabled(false);
        Intent intent = new Intent(this, ResultActivity.class);
        intent.putExtra("FROM", from);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so returning from the results does
        // not show a finished round.
        finish();
    }

    public void onClick(View v) {
        int id = v.getId();
        // Each button maps to the string it is graded as; the match with question.get(4) is exact,
        // so an answer of "3" is right only for answer3_button and "×" only for
        // answerbatsu_button.
        if (id == R.id.answer1_button) {
            clickAnswerButton("1");
        } else if (id == R.id.answer2_button) {
            clickAnswerButton("2");
        } else if (id == R.id.answer3_button) {
            clickAnswerButton("3");
        } else if (id == R.id.answer4_button) {
            clickAnswerButton("4");
        } else if (id == R.id.answer5_button) {
            clickAnswerButton("5");
        } else if (id == R.id.answerbatsu_button) {
            clickAnswerButton("×");
        } else if (id == R.id.next_button) {
            nextQuestion();
        }
    }

    //解答ボタンを押したときの処理
    public void clickAnswerButton(String answer_btn){
        // Only the first tap on a question counts; the result and panel stay fixed until the
        // question changes.
        if(!answer_flag){
            TextView seigotext = findViewById(R.id.seigo_text);
            if (answer_btn.equals(question.get(4))) {
                judge = CORRECT;
                seigotext.setText(SEIKAI);
                seigotext.setTextColor(ContextCompat.getColor(this,R.color.red));
            } else {
                judge = INCORRECT;
                seigotext.setText(FUSEIKAI);
                seigotext.setTextColor(ContextCompat.getColor(this,R.color.blue));
            }
            seigotext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch * 4.50));

            findViewById(R.id.kaitoulayout).setVisibility(View.VISIBLE);

            if (!from.equals(FROM_PROGRAM)) {
                dbAdapter = new DBAdapter(this, FROM_GENRE);
                dbAdapter.open();
                dbAdapter.close();
            }
            // The margin is hidden so the revealed answer panel takes its place.
            findViewById(R.id.answer_margin).setVisibility(View.GONE);
            answer_flag = true;
        }
    }

    //次の問題へ行くときの処理
    private void nextQuestion(){
        // Program results are saved with the day as well as order and genre; other sources each
        // have their own save method, all on the genre database.
        if(from.equals(FROM_PROGRAM)){
            dbAdapter = new DBAdapter(this, FROM_PROGRAM);
            dbAdapter.open();
            dbAdapter.saveProgramJudge(day, order, genre, questionData.getQuestionLine(), judge);
        }else {
            dbAdapter = new DBAdapter(this, FROM_GENRE);
            dbAdapter.open();
            if (from.equals(FROM_GENRE)) {
                dbAdapter.saveJudge(order, genre, questionData.getQuestionLine(), judge);
            } else if (from.equals(FROM_STOCK)) {
                dbAdapter.saveStockJudge(order, genre, questionData.getQuestionLine(), judge);
            } else if (from.equals(FROM_TEST)){
                dbAdapter.saveTestJudge(genre,questionData.getQuestionLine(),judge);
            }
        }
        dbAdapter.close();
        answer_flag = false;
        // answer_flag is cleared before the next question is shown so its buttons respond.
        displayQuestion();
    }

    @Override
    public void onUserLeaveHint(){
        // The overlay is taken down when the user leaves the app, so it does not stay over other
        // apps.
        startTime = System.currentTimeMillis();
        if(disp_firstDescription){
            windowManager.removeView(firstDescription_view);
            disp_firstDescription = false;
        }
    }

    @Override
    public void onStop(){
        // The same removal runs on stop, for when the screen is hidden without a leave hint.
        if(disp_firstDescription){
            windowManager.removeView(firstDescription_view);
            disp_firstDescription = false;
        }
        super.onStop();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back key presses are consumed, so the round can only be left through the interruption
        // dialog or the results screen.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
