/*
 * Builds, refreshes or rebuilds the app's local question databases from the bundled schedule.txt
 * asset without blocking the UI. execute shows a progress dialog, runs one job on a single worker
 * thread, then posts onPostExecute back to the main thread to dismiss the dialog and either show a
 * font alert or reopen MainActivity. The two constructor values pick the job: frag true with day
 * 100 updates rows in place, frag true with any other day recreates every table, and frag false
 * rebuilds the program table and moves to the chosen day. Each job splits schedule lines into
 * tab-separated groups of four, expands each group through QuestionData and writes the results via
 * DBAdapter inside a transaction. Shared preferences record the day count, the created flag and
 * the current day.
 */
package jp.gr.java_conf.recorrect.kikenbutsu_otsu4_trial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Use each instance once: execute shuts the executor down right after submitting, so a second
 * execute on the same instance would be rejected by the executor.
 */
public class CreateDB {

    private Activity mActivity;
    private boolean db_frag;
    /**
     * Zero-based day index; 100 means update mode when db_frag is true, and otherwise it is the
     * day to move to.
     */
    private int move_day;
    private AlertDialog progressDialog;
    private ExecutorService executor;
    private Handler handler;

    public CreateDB(Activity activity, int day, boolean frag) {
        mActivity = activity;
        move_day = day;
        db_frag = frag;
        executor = Executors.newSingleThreadExecutor();
        // Bound to the main looper so onPostExecute can touch the dialog and start activities on
        // the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    public void execute() {
        // Runs synchronously on the calling thread before the background job, so execute must be
        // called from the UI thread.
        onPreExecute();
        executor.execute(() -> {
            String result = doInBackground();
            handler.post(() -> onPostExecute(result));
        });
        // shutdown still lets the task already queued run to the end; it only stops new tasks and
        // lets the worker thread exit afterwards.
        executor.shutdown();
    }

    protected void onPreExecute() {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View view = inflater.inflate(R.layout.progress_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setView(view);
        // Not cancelable, so the back button cannot close the dialog while tables are being
        // written.
        builder.setCancelable(false);
        progressDialog = builder.create();
        progressDialog.show();

        TextView progress_text = view.findViewById(R.id.progress_text);
        if (db_frag) {
            progress_text.setText(move_day == 100 ? mActivity.getString(R.string.progressdialog_message_update) : mActivity.getString(R.string.progressdialog_message));
        } else {
            // move_day is zero-based and shown plus one, so move_day 4 reads as day 5.
            progress_text.setText((move_day + 1) + "日目に移動しています。\nお使いの機種によっては時間がかかる場合があります。\nホームボタンや戻るボタンを押さないでください。");
        }
    }

    /**
     * Returns null in every branch; the value is only handed on to onPostExecute.
     */
    protected String doInBackground(String... params) {
        if (db_frag) {
            if (move_day == 100) {
                updateAllDB();
            } else {
                createAllDB();
            }
        } else {
            moveProgram();
        }

        return null;
    }

    private void createAllDB() {
        // Preference changes are collected here and applied once at the end, so the day count and
        // the created flag are written together.
        SharedPreferences.Editor preferences_editor = mActivity.getSharedPreferences(MainActivity.PREF_KEY, Activity.MODE_PRIVATE).edit();

        //****************************************************************************************************
        //TSVファイル読込み
        String line;
        final ArrayList<String> day_list = new ArrayList<>();

        AssetManager manager = mActivity.getAssets();
        InputStream inputStream = null;
        try {
            // Each line of schedule.txt is one day. If opening or reading fails, the error is
            // printed and day_list keeps only the lines read so far, possibly none; with none, the
            // program table below is cleared and nothing is inserted.
            inputStream = manager.open("schedule.txt");

            //ファイルから読込み
            BufferedReader bufferReader = null;
            try {
                bufferReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

                //１行毎処理
                while ((line = bufferReader.readLine()) != null) {
                    day_list.add(line);
                }
            } finally {
                // Closing the reader also closes the wrapped asset stream.
                if (bufferReader != null) bufferReader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        //****************************************************************************************************
        //DB作成
        DBAdapter dbHelper = new DBAdapter(mActivity, "program");
        dbHelper.open();
        dbHelper.beginTransaction();

        try {
            // Old rows are removed inside the same begin/end transaction pair as the new inserts.
            dbHelper.deleteTable();

            for (int i = 0; i < day_list.size(); i++) {  //日数の数だけ繰り返し
                //Tabで配列を分ける　
                String[] program = day_list.get(i).split("\t");
                // Field 0 is skipped and the rest is taken in groups of four: 9 fields give
                // (9-1)/4 = 2 groups, and 11 fields also give 2, so fields 9 and 10 are ignored.
                String[][] question_array = new String[(program.length - 1) / 4][4];
                int c = 1;

                //0番目は飛ばして１番目から設定
                for (int j = 0; j < question_array.length; j++) {
                    for (int k = 0; k < 4; k++) {
                        // Re-splits the same line each time, so this equals program[c].
                        question_array[j][k] = day_list.get(i).split("\t")[c];
                        c++;
                    }
                }

                for (int j = 0; j < question_array.length; j++) {
                    // Fields 1 and 2 of each group, and field 3 below, must be integer text; only
                    // IOException is caught here, and Integer.parseInt throws
                    // NumberFormatException.
                    QuestionData questionClass = new QuestionData(mActivity.getAssets(), question_array[j][0], Integer.parseInt(question_array[j][1]), Integer.parseInt(question_array[j][2]));
                    // Saves one row for each setQuestion call that returns false and stops at the
                    // first true; i is the day index and j the group index within that day.
                    while (!questionClass.setQuestion()) {
                        dbHelper.saveAllProgramQuestion(i, j, Integer.parseInt(question_array[j][3]), questionClass.getGenre(), questionClass.getQuestionLine());
                    }
                }
            }
            // Reached only when no IOException was thrown; endTransaction in the finally block
            // runs either way.
            dbHelper.successfulTransaction();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            dbHelper.endTransaction();
        }
        dbHelper.close();
        // The day count is the number of schedule lines, empty lines included.
        preferences_editor.putInt(MainActivity.KEY_DAYCOUNT, day_list.size());

        //カテゴリー
        dbHelper = new DBAdapter(mActivity, "genre");
        dbHelper.open();
        dbHelper.beginTransaction();

        try {
            dbHelper.deleteTable();

            for (int j = 0; j < MainActivity.allGenre.length; j++) {
                // Every genre in MainActivity.allGenre is expanded with both numeric arguments set
                // to 0.
                QuestionData questionClass = new QuestionData(mActivity.getAssets(), MainActivity.allGenre[j], 0, 0);
                while (!questionClass.setQuestion()) {
                    dbHelper.saveAllGenreQuestion(0, questionClass.getGenre(), questionClass.getQuestionLine());
                }
            }
            dbHelper.successfulTransaction();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            dbHelper.endTransaction();
        }
        dbHelper.close();

        //****************************************************************************************************
        //テスト作成
        //テスト
        dbHelper = new DBAdapter(mActivity, "score");
        dbHelper.open();
        for (int i = 0; i < MainActivity.allGenre.length; i++) {
            // Creates one test per genre in the score table, with no transaction and no table
            // clearing first.
            dbHelper.createTest(MainActivity.allGenre[i]);
        }
        dbHelper.close();

        //****************************************************************************************************
        //データベースフラグ保存
        preferences_editor.putBoolean(MainActivity.KEY_CREATEDB, true);
        preferences_editor.apply();
    }

    private void updateAllDB() {
        String line;
        // Both pointers start at 1 and rise by one per produced question, counting across all
        // days, so updateAllData is called with 1, 2, 3 and so on in the same order createAllDB
        // would insert them.
        int day_pointer = 1;
        int cls_pointer = 1;
        final ArrayList<String> day_list = new ArrayList<>();

        AssetManager manager = mActivity.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = manager.open("schedule.txt");

            //ファイルから読込み
            BufferedReader bufferReader = null;
            try {
                bufferReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

                //１行毎処理
                while ((line = bufferReader.readLine()) != null) {
                    day_list.add(line);
                }
            } finally {
                if (bufferReader != null) bufferReader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


        //****************************************************************************************************
        //program DB更新
        DBAdapter dbHelper = new DBAdapter(mActivity, "program");
        dbHelper.open();
        dbHelper.beginTransaction();

        try {
            // The inner try catches IOException, and the outer finally still ends the transaction
            // afterwards.
            try {
                for (int i = 0; i < day_list.size(); i++) {  //日数の数だけ繰り返し
                    //Tabで配列を分ける　
                    String[] program = day_list.get(i).split("\t");
                    String[][] question_array = new String[(program.length - 1) / 4][4];
                    int c = 1;

                    //0番目は飛ばして１番目から設定
                    for (int j = 0; j < question_array.length; j++) {
                        for (int k = 0; k < 4; k++) {
                            question_array[j][k] = day_list.get(i).split("\t")[c];
                            c++;
                        }
                    }

                    for (int j = 0; j < question_array.length; j++) {
                        QuestionData questionClass = new QuestionData(mActivity.getAssets(), question_array[j][0], Integer.parseInt(question_array[j][1]), Integer.parseInt(question_array[j][2]));
                        while (!questionClass.setQuestion()) {
                            dbHelper.updateAllData(day_pointer, questionClass.getQuestionLine());
                            day_pointer++;
                        }
                    }
                }
                dbHelper.successfulTransaction();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            dbHelper.endTransaction();
        }
        dbHelper.close();

        //genre DB更新
        dbHelper = new DBAdapter(mActivity, "genre");
        dbHelper.open();
        dbHelper.beginTransaction();

        try {
            try {
                for (int i = 0; i < MainActivity.allGenre.length; i++) {
                    QuestionData questionClass = new QuestionData(mActivity.getAssets(), MainActivity.allGenre[i], 0, 0);
                    while (!questionClass.setQuestion()) {
                        // The genre table keeps its own counter, starting again from 1.
                        dbHelper.updateAllData(cls_pointer, questionClass.getQuestionLine());
                        cls_pointer++;
                    }
                }
                dbHelper.successfulTransaction();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            dbHelper.endTransaction();
        }
        dbHelper.close();
    }

    private void moveProgram() {
        //****************************************************************************************************
        //元々あったデータを取り直し
        String line;
        // The database stays open from here through the round changes below, and closes only after
        // them.
        DBAdapter dbHelper = new DBAdapter(mActivity, "program");
        dbHelper.open();
        final ArrayList<String> day_list = new ArrayList<>();

        //TSVファイル読込み
        AssetManager manager = mActivity.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = manager.open("schedule.txt");

            //ファイルから読込み
            BufferedReader bufferReader = null;
            try {
                bufferReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

                //１行毎処理
                while ((line = bufferReader.readLine()) != null) {
                    day_list.add(line);
                }
            } finally {
                if (bufferReader != null) bufferReader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


        //****************************************************************************************************
        //DB作成
        dbHelper.beginTransaction();

        try {
            // The program table is rebuilt exactly as in createAllDB before the current day is
            // moved.
            dbHelper.deleteTable();

            for (int i = 0; i < day_list.size(); i++) {  //日数の数だけ繰り返し
                //Tabで配列を分ける　
                String[] program = day_list.get(i).split("\t");
                String[][] question_array = new String[(program.length - 1) / 4][4];
                int c = 1;

                //0番目は飛ばして１番目から設定
                for (int j = 0; j < question_array.length; j++) {
                    for (int k = 0; k < 4; k++) {
                        question_array[j][k] = day_list.get(i).split("\t")[c];
                        c++;
                    }
                }
                for (int j = 0; j < question_array.length; j++) {
                    QuestionData questionClass = new QuestionData(mActivity.getAssets(), question_array[j][0], Integer.parseInt(question_array[j][1]), Integer.parseInt(question_array[j][2]));
                    while (!questionClass.setQuestion()) {
                        dbHelper.saveAllProgramQuestion(i, j, Integer.parseInt(question_array[j][3]), questionClass.getGenre(), questionClass.getQuestionLine());
                    }
                }
            }
            dbHelper.successfulTransaction();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            dbHelper.endTransaction();
        }
        SharedPreferences preferences = mActivity.getSharedPreferences(MainActivity.PREF_KEY,
                Activity.MODE_PRIVATE);
        // Day count is stored right away rather than batched with the editor at the end.
        preferences.edit().putInt(MainActivity.KEY_DAYCOUNT, day_list.size()).apply();
        //1日目の回を外し、移動先の日の回を設定
        dbHelper.unsetProgramRound("0", "0", dbHelper.getProgramGenre("0", "0"));
        String genre1 = dbHelper.getProgramGenre(Integer.toString(move_day), "0");
        dbHelper.setProgramRound(Integer.toString(move_day), "0", genre1);

        dbHelper.close();

        SharedPreferences.Editor preferences_editor = mActivity.getSharedPreferences(MainActivity.PREF_KEY, Activity.MODE_PRIVATE).edit();
        preferences_editor.putInt(MainActivity.KEY_DAYS, move_day);
        // Moving to a day restarts the order number at 0.
        preferences_editor.putInt(MainActivity.KEY_ORDERNUM, 0);
        preferences_editor.apply();
    }

    protected void onPostExecute(String result) {
        //プログレスダイアログを閉じる
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (db_frag) {
            //最初のデータ作成時にフォント設定にするようアラートが出る
            if (move_day == 0) {
                new AlertDialog.Builder(mActivity)
                        .setTitle(R.string.alert_font_title)
                        .setMessage(R.string.alert_font_message)
                        .setPositiveButton(R.string.alert_font_btn, null)
                        .show();
            }
        } else {
            //メイン画面に戻す
            Intent intent = new Intent(mActivity, MainActivity.class);
            mActivity.startActivity(intent);
            // Finishing after starting MainActivity leaves the new main screen in place of this
            // activity.
            mActivity.finish();

            // Shows the zero-based move_day as a one-based day, as in the progress text.
            Toast toast = Toast.makeText(mActivity, "「" + (move_day + 1) + "日目」に移動しました。", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
