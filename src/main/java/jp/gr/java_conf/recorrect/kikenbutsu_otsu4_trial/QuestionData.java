/*
 * Holds the question lines for one genre and steps through them one at a time. The lines come
 * either from an asset text file, one question per line, or from the "data" column of a database
 * cursor. setQuestion loads the line at questionNum, splits it on tabs into fields, and advances
 * the counter; backQuestionNum and setQuestionNum move that counter.
 */
package jp.gr.java_conf.recorrect.kikenbutsu_otsu4_trial;

import android.content.res.AssetManager;
import android.database.Cursor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;

public class QuestionData implements Serializable {

	private static final long serialVersionUID = 2679338024151945026L;

	public static final String HOUREI = "法令";
	public static final String BUTSURI = "物理・化学";
	public static final String SHOUKA = "消火";

	private String genre;
	private final ArrayList<String> questionText;
	private final ArrayList<String> judgeText;
	private String judge;
	private String questionLine;
	private ArrayList<String> question = new ArrayList<String>();
	private int questionNum;

	//アセットを使う場合
	public QuestionData(AssetManager asset,String genre,int start,int count) throws IOException {
		questionText = new ArrayList<>();
		judgeText = new ArrayList<>();
		this.genre = genre;

		if(asset == null){ return; }

		String genreText;
		// Any genre other than BUTSURI or SHOUKA reads hourei.txt.
		switch (genre){
			case BUTSURI:
				genreText = "butsuri.txt";
				break;
			case SHOUKA:
				genreText = "shouka.txt";
				break;
			case HOUREI:
			default:
				genreText = "hourei.txt";
				break;
		}

		//assetsからデータを取り込む
		InputStream inputStream = asset.open(genreText);
		BufferedReader reader = null;

		try {
			reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			String line;
			int i = 0;
			while ((line = reader.readLine()) != null){
				if(count == 0){
					//全て取得する場合
					questionText.add(line);
				}else {
					if (start - 1 <= i && i < start + count - 1) {
						questionText.add(line);
					}
				}
				i++;
			}
		} finally {
			if (reader != null) { reader.close(); }
		}
	}

	//データベースを使う場合
	public QuestionData(Cursor c,String genre){
		this.genre = genre;
		questionText = new ArrayList<String>();
		judgeText = new ArrayList<String>();

		// All rows are read from the first, then the cursor goes back to where the caller left it.
		// Judge values are collected only for genre "テスト".
		int positionMemory = c.getPosition();
		c.moveToFirst();
		do{
			questionText.add(c.getString(c.getColumnIndexOrThrow("data")));
			if(genre.equals("テスト")){
				judgeText.add(c.getString(c.getColumnIndexOrThrow("judge")));
			}
		}while(c.moveToNext());
		c.moveToPosition(positionMemory);
	}

	/**
	 * The return is true at the end and false when a question was loaded. With 3 lines, calls 1 to
	 * 3 return false and the 4th returns true with questionLine null and an empty question list.
	 */
	public boolean setQuestion(){
		questionLine = null;
		question = new ArrayList<String>();

		if(questionNum < questionText.size()){
			questionLine = questionText.get(questionNum);
			// judge is set only when judge values exist; otherwise it keeps its previous value.
			if(judgeText.size() != 0) {
				judge = judgeText.get(questionNum);
			}
			for(int i = 0; i < questionLine.split("\t").length; i++){
				question.add(questionLine.split("\t")[i]);
			}
			questionNum++;
			return false;
		}

		return true;
	}

	public int getQuestionCount(){ return questionText.size(); }

	/**
	 * questionNum already points past the question on screen, so subtracting 2 makes the next
	 * setQuestion show the previous one. For example, showing index 4 leaves questionNum at 5;
	 * going back sets it to 3, and setQuestion loads index 3.
	 */
	public void backQuestionNum(){ questionNum -= 2; }

	public String getGenre(){ return genre; }
	public String getJudge(){ return judge; }
	public ArrayList<String> getQuestion(){ return question; }
	public String getQuestionLine(){ return questionLine; }
	public int getQuestionNum() { return questionNum; }
	public void setQuestionNum(int num) { questionNum = num; }
}
