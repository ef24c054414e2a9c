/*
 * Shows the about text as HTML in a view whose links can be tapped, after ArabicText has reshaped
 * its Arabic.
 */
package menu.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.dadestan.lawterminology.R;
import com.syrebex.ArabicText;
import com.syrebex.wikivajeh.App;

public class About extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.applyLanguage(this);
		setContentView(R.layout.about_layout);

		TextView tv = (TextView) findViewById(R.id.aboutTextView);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		// Source newlines are dropped and <br/> tags become newlines, so shapeArabic (called with
		// 35) sees only the intended breaks. These are turned back into <br/> for Html.fromHtml.
		String str = ArabicText.shapeArabic(getString(R.string.aboutText).replace("\n", "").replace("<br/>", "\n"), 35).replace("\n", "<br/>");
		tv.setText(Html.fromHtml(str));
		tv.setTypeface(ArabicText.typeface);
	}
}
