/*
 * Resolves an HTML img source to an app drawable for Html.fromHtml, using ArabicText.appContext,
 * so ArabicText.init must have run. The name, minus its last extension, is looked up among the
 * drawable resources, and an unknown name returns null. Images at least as wide as the screen
 * width minus 30 pixels are scaled to that width, keeping their aspect ratio.
 */
package com.syrebex;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.WindowManager;

final class HtmlImageGetter implements Html.ImageGetter
{
	@Override
	public final Drawable getDrawable(final String source)
	{
		Drawable img = null;
		final Resources r = ArabicText.appContext.getResources();
		if (r != null)
		{
			int resourceId;
			// strip the file extension, if any, to get the drawable name
			final int dotPos = source.lastIndexOf('.');
			// Only the last dot counts: "a.b.png" looks up "a.b".
			if (dotPos >= 0)
				resourceId = r.getIdentifier(source.substring(0, dotPos), "drawable", ArabicText.appContext.getPackageName());
			else
				resourceId = r.getIdentifier(source, "drawable", ArabicText.appContext.getPackageName());
	
			// getIdentifier returns 0 when no resource matches, which leaves img null.
			if (resourceId > 0)
			{
				// If the image is found:
				img = r.getDrawable(resourceId);
	
				@SuppressWarnings("deprecation")
				final int maxWidth = ((WindowManager) ArabicText.appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() - 30;
	
				// Example: a 720-pixel screen gives maxWidth 690, and a 1380x400 image gets bounds
				// of 690x200.
				if (maxWidth > img.getIntrinsicWidth())
					img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
				else
					img.setBounds(0, 0, maxWidth, (int) (1f * maxWidth / img.getIntrinsicWidth() * img.getIntrinsicHeight()));
			}
		}
		return img;
	}
}
