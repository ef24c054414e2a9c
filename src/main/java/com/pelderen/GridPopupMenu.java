package com.pelderen;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.picker.BasePopup;

import com.dadestan.lawterminology.R;
import com.syrebex.ArabicText;

import java.util.ArrayList;

/**
 * A list of items with captions may be displayed across several rows with
 * several columns, where each positon has a caption and optional icon.
 */
public final class GridPopupMenu extends BasePopup {

	/**
	 * Must be non-null, because item clicks call it without a check.
	 */
	ItemSelectListener itemListener = null;
	private LayoutInflater inflater = null;

	/**
	 * Runs after each show and after each dismissal. Check isShowing to tell them apart.
	 */
	Runnable showListener;

	/**
	 * A list of items to be shown in the menu.
	 */
	private ArrayList items;

	/**
	 * Whether the menu is displayed or not.
	 */
	boolean showing = false;

	/**
	 * Close the menu when a menu item is clicked. Enabled by default.
	 */
	boolean dismissOnClick = true;

	/**
	 * The base of the menu.
	 */
	private View menuView;

	/**
	 * The number of rows in the menu. *
	 */
	private int rowCount = 0;

	/**
	 * The number of columns in the menu in portrait orientation.
	 */
	private int columns = 3;

	/**
	 * when this menu is displayed in landscape orientation, use this number of
	 * columns instead.
	 */
	private int landscapeColumns = 6;

	/**
	 * Create the menu and inflate its layout.
	 *
	 * @param c
	 * 		a reference to the Context
	 * @param il
	 * 		the listener notified when an item is selected
	 */
	public GridPopupMenu(Context c, ItemSelectListener il) {
		super(c);
		itemListener = il;
		items = new ArrayList();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		menuView = inflater.inflate(R.layout.custom_menu, null);
		menuView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
		menuView.setOnKeyListener(new MenuKeyListener(this));
		popupWindow.setAnimationStyle(R.style.MenuAnimation);
		setDismissListener(new MenuDismissListener(this));
	}

	/**
	 * Show the menu.
	 *
	 * @param owner
	 * 		the view the menu is shown from.
	 */
	public final synchronized void show(final View owner) {
		// Display list in table. Use device orientation to determine whether
		// to use the landscape or the portrait column count.
		int numberOfItems = items.size();
		if (numberOfItems > 0) {
			// Set only when there is something to show, so an empty list leaves the menu hidden.
			showing = true;
			int actualColumns = columns;
			boolean landscape = false;
			Display d = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// Orientation is taken from the display shape: wider than tall selects
			// landscapeColumns.
			landscape = d.getWidth() > d.getHeight();
			if (landscape) {
				actualColumns = landscapeColumns;
			}
			// Ceiling division. For example, 7 items in 3 columns gives 2 full rows plus 1 row
			// holding the last item.
			if (numberOfItems < actualColumns) {
				rowCount = 1;
			} else {
				rowCount = (numberOfItems / actualColumns);
				if ((numberOfItems % actualColumns) != 0) rowCount++;
			}
			TableLayout table = (TableLayout) menuView.findViewById(R.id.custom_menu_table);
			// The table is rebuilt on every show, so changes to items or column counts appear on
			// the next show.
			table.removeAllViews();// reset table for next time
			for (int i = 0; i < rowCount; i++) {
				final TableRow row = new TableRow(context);
				final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
				row.setLayoutParams(layoutParams);
				for (int j = 0; j < actualColumns; j++) {
					// Guards the last row, which may be shorter than actualColumns.
					if ((i * actualColumns) + j < numberOfItems) {
						MenuItem item = (MenuItem)items.get((i * actualColumns) + j);
						View itemView = inflater.inflate(R.layout.custom_menu_item, null);
						TextView caption = (TextView) itemView.findViewById(R.id.custom_menu_item_caption);
						caption.setTypeface(ArabicText.typeface);
						caption.setText(ArabicText.shapeArabic(item.getCaption()));
						ImageView icon = (ImageView) itemView.findViewById(R.id.custom_menu_item_icon);
						icon.setImageResource(item.getIconResId());
						// Only the icon is clickable; the caption is not.
						icon.setOnClickListener(new ItemClickListener(this, item));
						row.addView(itemView);
					}
				}
				table.addView(row);
			}
			// With outside touch enabled, touches beyond the menu reach the BasePopup interceptor,
			// which dismisses it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
			popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setContentView(menuView);
			popupWindow.showAtLocation(owner, Gravity.BOTTOM, 0, 0);
		// Runs only when the menu was actually shown, i.e. the list was not empty.
		if(showListener!=null) showListener.run();
		}
	}

	/**
	 * Set a listener that is run after the menu is shown and after it is
	 * dismissed.
	 *
	 * @param showListener
	 * 		a listener
	 */
	public final void setOnShowListener(Runnable showListener) {
		this.showListener = showListener;
	}

	/**
	 * Set the list of MenuItem objects to show.
	 * this method must not be used while the menu is displayed.
	 *
	 * @param items
	 * 		an arrayList of MenuItem objects.
	 */
	public final synchronized void setItems(ArrayList items) {
		try {
			if (showing) {
				throw new Exception("Menu list may not be modified while menu is displayed.");
			} else {
				// The caller's list is stored by reference, so later changes to it appear on the
				// next show.
				this.items = items;
			}
		} catch (Exception e) {
			// Rethrows the checked exception unchecked, so callers see it without a throws clause.
			throw sneakyThrow(e);
		}
	}

	/**
	 * Rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Whether or not the menu is currently displayed.
	 *
	 * @return true if the menu is displayed. false otherwise.
	 */
	public final boolean isShowing() {
		return showing;
	}

	/**
	 * Enable the menu to close when a menu item is clicked. This is the default
	 * setting.
	 */
	public final void enableDismissOnClick() {
		dismissOnClick = true;
	}

	/**
	 * Use 4 columns instead of 3 in portrait mode.
	 */
	public final void useFourColumns() {
		// Takes effect at the next show.
		columns = 4;
	}

	/**
	 * Use 8 columns instead of 6 in landscape.
	 */
	public final void useEightColumns() {
		landscapeColumns = 8;
	}

	/**
	 * Dismiss the menu.
	 */
	public final synchronized void hide() {
		dismiss();
	}
}
