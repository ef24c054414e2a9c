/*
 * Builds an about screen with a version label in an asset font, the shaped about text, and a
 * tappable phone link. pmpClicked opens a web page through a view intent. Opening the screen and
 * going back both use the enter and exit animations.
 */
package menu.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.dadestan.lawterminology.R;
import com.syrebex.ArabicText;
import com.syrebex.wikivajeh.App;

public class AboutActivity extends Activity {
	
	public void onBackPressed() {
		overridePendingTransition(R.anim.enter, R.anim.exit);
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(R.anim.enter, R.anim.exit);
		// Called before super.onCreate and setContentView, so the language is in effect before the
		// layout is inflated.
		App.applyLanguage(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		ArabicText.applyFont(this, 10);
		
		TextView textView;
		textView = (TextView) findViewById(R.id.version);
		textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/MyriadPro-CondIt.ttf"));
		textView = (TextView) findViewById(R.id.aboutTextView);
		textView.setText(Html.fromHtml( ArabicText.shapeArabic(getString(R.string.aboutText)) ));
		textView = (TextView) findViewById(R.id.smsTextView);
		textView.setText(Html.fromHtml("<a href='tel:05550100'>055 50100</a>"));
		// LinkMovementMethod makes the tel: anchor respond to taps; without it the link is drawn
		// but does nothing.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	public void pmpClicked(View view) {
		try {
		    Intent browse = new Intent( Intent.ACTION_VIEW );
		    // The URI is given an explicit text/html type so that the intent resolves to an app
		    // that views web pages.
		    browse.setDataAndType(Uri.parse("http://www.vendor.example"), "text/html");
		    startActivity(browse);
		} catch (Exception e) {
		}
	}
}
