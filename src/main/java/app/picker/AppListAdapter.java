/*
 * Shows each AppEntry as a row with an icon and a check box, reusing recycled row views. Each row
 * stores its position as a tag on both controls, so one click handler can find the entry and flip
 * its selected flag.
 */
package app.picker;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.dadestan.lawterminology.R;
import com.syrebex.ArabicText;

import java.util.ArrayList;

public final class AppListAdapter extends ArrayAdapter implements View.OnClickListener {

	private LayoutInflater inflater;
	private ArrayList items;

	public AppListAdapter(Context context, ArrayList items) {
		super(context, R.layout.intent_selector, items);
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// A recycled view is reused; a new row is inflated only when none is passed in.
		if(convertView==null)
			view = inflater.inflate(R.layout.app_selector, null);
		else view = convertView;
		AppEntry entry = (AppEntry)items.get(position);
		if(entry!=null) {
			// Even rows use the darker gray and odd rows the lighter one, so the rows alternate.
			view.setBackgroundColor((position%2==0)?Color.rgb(30,30,30):Color.rgb(38,38,38));
			ImageView imageView = (ImageView)view.findViewById(R.id.iconImageView);
			imageView.setImageDrawable(entry.icon);
			// The position tag lets onClick look up the matching entry with getItem.
			imageView.setTag(position);
			imageView.setOnClickListener(this);
			CheckBox checkBox = (CheckBox)view.findViewById(R.id.titleCheckBox);
			checkBox.setText(entry.label);
			checkBox.setTextSize(20f);
			checkBox.setChecked(entry.selected);
			checkBox.setTag(position);
			checkBox.setOnClickListener(this);
			ArabicText.applyFont(view);
			checkBox.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		} else view = null;
		return view;
	}

	@Override
	public final void onClick(View view) {
		Object tag = view.getTag();
		AppEntry entry = (AppEntry)getItem((Integer)tag);
		// Clicking the icon or the check box flips the same selected flag.
		entry.selected = !entry.selected;
		// Only an icon click refreshes the list; a check box already shows its own new state.
		if(view instanceof ImageView) notifyDataSetChanged();
	}
}
