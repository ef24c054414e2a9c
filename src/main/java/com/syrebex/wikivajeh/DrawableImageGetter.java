/*
 * Resolves image sources in entry HTML to drawable resources of the host's package and sizes them
 * to the screen. The extension is dropped ("pic.png" becomes "pic"), the name is looked up as a
 * drawable, and the image is scaled down when it is wider than the display minus 60 pixels.
 * Returns null when there are no resources or no drawable matches.
 */
package com.syrebex.wikivajeh;

import android.graphics.drawable.Drawable;
import android.text.Html;

final class DrawableImageGetter implements Html.ImageGetter {
    final DictionListAdapter adapter;

    DrawableImageGetter(DictionListAdapter l) {
        this.adapter = l;
    }

    public final Drawable getDrawable(String source) {
        Drawable drawable = null;
        if (this.adapter.host.resources != null) {
            int index = source.lastIndexOf('.');
            if (index >= 0) {
                source = source.substring(0, index);
            }
            int id = this.adapter.host.resources.getIdentifier(
                    source, "drawable", this.adapter.host.packageName);
            if (id > 0) {
                drawable = this.adapter.host.resources.getDrawable(id);
                // محاسبه کردن پهنای مناسب با توجه به تنظیمات صفحه
                int wWidth = this.adapter.display.getWidth();
                wWidth -= 60;
                // On a 720-pixel display the limit is 660: a 1000x500 image becomes 660x330, while
                // a 400x200 image keeps its own size.
                if (wWidth > drawable.getIntrinsicWidth()) {
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                } else {
                    // فرمول محاسبه ارتفاع‌نمایشی در صورت تغییر مصنوعی پهنا
                    //  ارتفاع نهایی = ارتفاع حقیقی * (پهنای نمایش مشخص شده/پهنای حقیقی)
                    drawable.setBounds(0, 0, wWidth, (int) (((float) wWidth / drawable.getIntrinsicWidth()) * drawable.getIntrinsicHeight()));
                }
            }
        }
        return drawable;
    }
}
