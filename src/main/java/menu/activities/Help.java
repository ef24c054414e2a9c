/*
 * Shows the help text as HTML after reshaping its Arabic, with enter and exit animations both on
 * opening and on going back.
 */
package menu.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.dadestan.lawterminology.R;
import com.syrebex.ArabicText;
import com.syrebex.wikivajeh.App;

public class Help extends Activity {

	public void onBackPressed() {
		overridePendingTransition(R.anim.enter, R.anim.exit);
		super.onBackPressed();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.enter, R.anim.exit);
		App.applyLanguage(this);
		setContentView(R.layout.help_layout);
		ArabicText.applyFont(this);
		
		TextView tv = (TextView) findViewById(R.id.helpTextView);
		// This is the same conversion as the about screen. Newlines are dropped, <br/> tags become
		// newlines for shapeArabic (called with 35), and the result goes back to <br/> for
		// Html.fromHtml.
		String str = ArabicText.shapeArabic(getString(R.string.helpText).replace("\n", "").replace("<br/>", "\n"), 35).replace("\n", "<br/>");
		tv.setText(Html.fromHtml(str));
		tv.setTypeface(ArabicText.typeface);
	}
}
