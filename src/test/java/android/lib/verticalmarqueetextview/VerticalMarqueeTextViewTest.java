/*
 * Builds a VerticalMarqueeTextView from an attribute set alone and checks that text, speed, size,
 * colour and typeface reach its inner TextView. It then checks that the text scrolls once attached
 * to an activity and stops after removal, idling the main looper by hand between waits.
 */
package android.lib.verticalmarqueetextview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dadestan.lawterminology.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A layout's marquee: its attributes, and its scrolling while attached. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
public class VerticalMarqueeTextViewTest {
	@Test
	public void declaredAttributesApplyAndTheTextScrollsOnlyWhileAttached() throws Exception {
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
		Activity activity = controller.get();
		// Forty lines give the text far more height than the 100-pixel frame it is placed in
		// later, so there is room to scroll.
		StringBuilder text = new StringBuilder();
		for (int i = 1; i <= 40; i++)
			text.append("line ").append(i).append('\n');
		AttributeSet attributes = Robolectric.buildAttributeSet().addAttribute(R.attr.text, text.toString())
				.addAttribute(R.attr.speed, "200").addAttribute(R.attr.textSize, "15sp")
				.addAttribute(R.attr.textColor, "#FF2B4C7E").addAttribute(R.attr.typeface, "serif").build();
		VerticalMarqueeTextView marquee = new VerticalMarqueeTextView(activity, attributes);
		TextView inner = (TextView) marquee.getChildAt(0);
		assertEquals(text.toString(), inner.getText().toString());
		assertEquals(200, marquee.speed);
		// The expected pixel size comes from a plain TextView given the same 15sp under the xxhdpi
		// qualifier, not from a fixed number tied to density.
		TextView declared = new TextView(activity, Robolectric.buildAttributeSet().addAttribute(android.R.attr.textSize, "15sp").build());
		assertEquals(declared.getTextSize(), inner.getTextSize(), 0.01f);
		assertEquals(0xFF2B4C7E, inner.getCurrentTextColor());
		assertEquals(Typeface.SERIF, inner.getTypeface());
		assertTrue(marquee.scrolling);

		FrameLayout frame = new FrameLayout(activity);
		frame.addView(marquee, new FrameLayout.LayoutParams(200, 100));
		activity.setContentView(frame);
		long end = System.currentTimeMillis() + 5000;
		// Polls for up to five seconds, idling the main looper and sleeping 20 ms per pass, until
		// the text has scrolled at least 10 pixels.
		while (inner.getScrollY() < 10 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(inner.getScrollY() >= 10);

		frame.removeView(marquee);
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
		// The position read after removal must be unchanged after a further 200 ms and idle, so
		// nothing keeps scrolling the detached view.
		int stopped = inner.getScrollY();
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(stopped, inner.getScrollY());
		controller.destroy();
	}
}
