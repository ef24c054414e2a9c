/*
 * Shows each ChooserItem as a row with its icon and label at 24sp, reusing recycled row views.
 */
package app.picker;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dadestan.lawterminology.R;
import com.syrebex.ArabicText;

import java.util.ArrayList;

public final class ChooserAdapter extends ArrayAdapter {

	private LayoutInflater inflater;
	private ArrayList items;

	public ChooserAdapter(Context context, ArrayList items) {
		super(context, R.layout.intent_selector, items);
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// A recycled view is reused; a new row is inflated only when none is passed in.
		if(convertView==null)
			view = inflater.inflate(R.layout.intent_selector, null);
		else view = convertView;
		ChooserItem item = (ChooserItem)items.get(position);
		if(item!=null) {
			ImageView imageView = (ImageView)view.findViewById(R.id.iv_icon);
			imageView.setImageDrawable(item.icon);
			TextView textView = (TextView)view.findViewById(R.id.tv_name);
			textView.setText(item.label);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f);
			ArabicText.applyFont(view);
		} else view = null;
		return view;
	}
}
