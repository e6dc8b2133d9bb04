/*
 * Shows a fixed description text sized to the screen and closes when the return button is tapped.
 */
package jp.gr.java_conf.recorrect.kikenbutsu_otsu4_trial;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class SuccessMenuActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_successmenu);

		TextView textView = findViewById(R.id.successmenu_descriptionText);
		textView.setText(getString(R.string.successmenu_description));
		// 2.7 dip per inch of diagonal, truncated to an int.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (DisplaySizeCheck.getDisplayInch(this) * 2.7));
		textView.setTextColor(Color.BLACK);
	}

	public void onClickReturnButton(View view) {
		finish();
	}
}
