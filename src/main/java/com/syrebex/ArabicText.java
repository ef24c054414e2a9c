/*
 * Shapes Arabic and Persian text for display when the platform cannot join letters or draw
 * diacritics, and applies a shared font and size to views. Two rendering probes run once, and
 * their results are cached in static Booleans. When joining is missing, shapeArabic swaps in
 * presentation forms, builds lam-alef ligatures, wraps lines, puts bidi runs in visual order and
 * restores HTML tags. The applyFont overloads walk a view tree and pass each TextView's text and
 * hint through shapeArabic. They set the typeface and the size plus fontSizeOffset, and flip
 * gravity for mostly right-to-left text. init must run first, since it sets appContext, prefs,
 * typeface and fontSizeOffset.
 */
package com.syrebex;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.nio.ByteBuffer;
import java.text.Bidi;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.ListIterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ArabicText
{
	/**
	 * Shared font set by init and used by applyFont and showToast; it is null until init runs.
	 */
	public static Typeface typeface;
	/**
	 * Extra pixels added to every text size. init derives it as (selectedFontSize - 1) * 4, so a
	 * stored 3 gives 8; FontSizeListener updates it later.
	 */
	public static int fontSizeOffset;
	/**
	 * Read by HtmlImageGetter to resolve drawables and to measure the screen width.
	 */
	static Context appContext;

	private static SharedPreferences prefs;

	// variables for fixing ligatures in case the OS doesn't have proper support for them
	private static Hashtable glyphTable;

	/**
	 * Kept in a static field so the same instance that init registers stays reachable.
	 */
	private static SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new FontSizeListener();
	/**
	 * Matches a tag: "<", then any mix of double-quoted runs, single-quoted runs or characters
	 * other than quotes and ">", then ">". A ">" inside a quoted attribute value therefore does
	 * not end the match.
	 */
	private static Pattern htmlTagPattern = Pattern.compile("<(\"[^\"]*\"|'[^']*'|[^'\">])*>");
	/**
	 * Null means the probe has not run yet; the first shapeArabic call sets it and later calls
	 * reuse it.
	 */
	private static Boolean ligatureUnsupported = null;
	private static Boolean diacriticsUnsupported = null;
	/**
	 * After each letter is shaped, an initial lam followed by a final alef becomes one isolated
	 * ligature, and a medial lam plus final alef becomes the final ligature. Only plain alef is
	 * matched.
	 */
	private static final String lamAlefInitialPair = Character.toString('\uFEDF')+ Character.toString('\uFE8E');
	private static final String lamAlefMedialPair = Character.toString('\uFEE0')+ Character.toString('\uFE8E');
	private static final String lamAlefIsolated = Character.toString('\uFEFB');
	private static final String lamAlefFinal = Character.toString('\uFEFC');
	/**
	 * Letters that connect on both sides: a letter joins to its previous neighbour only if that
	 * neighbour is in this set.
	 */
	private static final String dualJoiningLetters =
	// Jim    Ha          Kha         Heh         Ain         Ghain       Feh         Qaf         Theh        Sad         Dad
	new String(new char[] { '\u062C', '\u062D', '\u062E', '\u0647', '\u0639', '\u063A', '\u0641', '\u0642', '\u062B', '\u0635', '\u0636',
		// Tah         Kaf         Meem        Noon        Teh         Lam         Beh         Yeh         Seen        Sheen       Zah
		'\u0637', '\u0643', '\u0645', '\u0646', '\u062A', '\u0644', '\u0628', '\u064A', '\u0633', '\u0634', '\u0638',
		// Peh         Tcheh       Keheh       Gaf         Farsi Yeh   Hamza Yeh
		'\u067E', '\u0686', '\u06A9', '\u06AF', '\u06CC', '\u0626' });
	/**
	 * Letters that connect only to the letter before them: they count as a next neighbour to join
	 * to, but a following letter never joins onto them.
	 */
	private static final String rightJoiningLetters =
	// Alef        Alef hamza  Alef hamza  Alef madda   Dal         Thal
	new String(new char[] { '\u0627', '\u0623', '\u0625', '\u0622', '\u062F', '\u0630',
		// Reh         Zain        Waw         Waw hamza   Teh marbuta Alef maqsura
		'\u0631', '\u0632', '\u0648', '\u0624', '\u0629', '\u0649',
		// Jeh         Heh with yeh above
		'\u0698', '\u06C0' });

	/**
	 * Returns null for null input, and "" if any exception is thrown while shaping. The optional
	 * width is the line length in characters before wrapping: it defaults to 40, and any extra
	 * arguments are ignored.
	 */
	public static final String shapeArabic(final String input, final int... width)
	{
		final String displayString;

		if (input == null)
			return null;
		else
		{
			// to check if diacritics are supported or not
			if (diacriticsUnsupported == null)
			{
				final Paint p = new Paint();
				// If inserting a fatha between two behs widens the text, the mark is drawn as a
				// separate glyph, so diacritics get stripped below.
				diacriticsUnsupported = (int) p.measureText("\u0628\u064E\u0628") != (int) p.measureText("\u0628\u0628");
				// Depends on whether adding Fatha between Baa's creates a larger width or not
			}

			// text without diacritics - in case the OS does not support them
			final String text;
			if (diacriticsUnsupported)
			{
				// remove diacritics: 064B - 065E
				final StringBuilder sb = new StringBuilder();
				// Drops every character from U+064B to U+065E inclusive and keeps all others in
				// order.
				for (final char ch : input.toCharArray())
					if (ch < '\u064B' || ch > '\u065E')
						sb.append(ch);
				text = sb.toString();
			}
			else
				text = input;

			// to check if joins are supported or not
			if (ligatureUnsupported == null)
			{
				final Paint p = new Paint();
				// Full alpha is what matters here, because ALPHA_8 bitmaps store only the alpha
				// channel.
				p.setARGB(255, 255, 0, 0);
				// The bitmaps are one isolated beh wide. A joined beh takes its connecting form,
				// so its pixels differ from the lone beh; identical buffers mean no joining.
				final int charWidth = (int) p.measureText("\u0628");
				// Create 2 bitmaps of the same size
				final Bitmap with = Bitmap.createBitmap(charWidth, 30, Bitmap.Config.ALPHA_8);
				final Bitmap without = Bitmap.createBitmap(charWidth, 30, Bitmap.Config.ALPHA_8);
				// Create 2 canvases
				final Canvas cwith = new Canvas(with);
				// The baseline at y = 30 equals the bitmap height, so both strings sit on the
				// bottom edge.
				cwith.drawText("\u0628\u0647", 0, 30, p);
				final Canvas cwithout = new Canvas(without);
				cwithout.drawText("\u0628", 0, 30, p);
				// Create 2 byte buffers
				final ByteBuffer bbwith = ByteBuffer.allocate(with.getHeight() * with.getRowBytes()), bbwithout =
					ByteBuffer.allocate(without.getHeight() * without.getRowBytes());
				// Copy pixels from the 2 bitmaps to the 2 byte buffers
				with.copyPixelsToBuffer(bbwith);
				without.copyPixelsToBuffer(bbwithout);
				// Compare both byte buffers: identical pixels mean the Beh was not joined
				ligatureUnsupported = Arrays.equals(bbwith.array(), bbwithout.array());
			}

			// When joining works, the text, with diacritics removed if needed, is returned without
			// wrapping or reordering.
			if (!ligatureUnsupported)
				displayString = text;
			else
			{
				// form table
				if (glyphTable == null)
				{
					// Built once and shared by later calls, keyed by the base letter as a
					// Character; only the four form fields of each entry are read below.
					glyphTable = new Hashtable(64);
					glyphTable.put('\u0630', new ArabicGlyphForms('\uFEAC', '\uFEAB', '\uFEAC', '\uFEAB'));
					glyphTable.put('\u062F', new ArabicGlyphForms('\uFEAA', '\uFEA9', '\uFEAA', '\uFEA9'));
					glyphTable.put('\u062C', new ArabicGlyphForms('\uFE9E', '\uFE9F', '\uFEA0', '\uFE9D'));
					glyphTable.put('\u062D', new ArabicGlyphForms('\uFEA2', '\uFEA3', '\uFEA4', '\uFEA1'));
					glyphTable.put('\u062E', new ArabicGlyphForms('\uFEA6', '\uFEA7', '\uFEA8', '\uFEA5'));
					glyphTable.put('\u0647', new ArabicGlyphForms('\uFEEA', '\uFEEB', '\uFEEC', '\uFEE9'));
					glyphTable.put('\u0639', new ArabicGlyphForms('\uFECA', '\uFECB', '\uFECC', '\uFEC9'));
					glyphTable.put('\u063A', new ArabicGlyphForms('\uFECE', '\uFECF', '\uFED0', '\uFECD'));
					glyphTable.put('\u0641', new ArabicGlyphForms('\uFED2', '\uFED3', '\uFED4', '\uFED1'));
					glyphTable.put('\u0642', new ArabicGlyphForms('\uFED6', '\uFED7', '\uFED8', '\uFED5'));
					glyphTable.put('\u062B', new ArabicGlyphForms('\uFE9A', '\uFE9B', '\uFE9C', '\uFE99'));
					glyphTable.put('\u0635', new ArabicGlyphForms('\uFEBA', '\uFEBB', '\uFEBC', '\uFEB9'));
					glyphTable.put('\u0636', new ArabicGlyphForms('\uFEBE', '\uFEBF', '\uFEC0', '\uFEBD'));
					glyphTable.put('\u0637', new ArabicGlyphForms('\uFEC2', '\uFEC3', '\uFEC4', '\uFEC1'));
					glyphTable.put('\u0643', new ArabicGlyphForms('\uFEDA', '\uFEDB', '\uFEDC', '\uFED9'));
					glyphTable.put('\u0645', new ArabicGlyphForms('\uFEE2', '\uFEE3', '\uFEE4', '\uFEE1'));
					glyphTable.put('\u0646', new ArabicGlyphForms('\uFEE6', '\uFEE7', '\uFEE8', '\uFEE5'));
					glyphTable.put('\u062A', new ArabicGlyphForms('\uFE96', '\uFE97', '\uFE98', '\uFE95'));
					glyphTable.put('\u0627', new ArabicGlyphForms('\uFE8E', '\uFE8D', '\uFE8E', '\uFE8D'));
					glyphTable.put('\u0644', new ArabicGlyphForms('\uFEDE', '\uFEDF', '\uFEE0', '\uFEDD'));
					glyphTable.put('\u0628', new ArabicGlyphForms('\uFE90', '\uFE91', '\uFE92', '\uFE8F'));
					glyphTable.put('\u064A', new ArabicGlyphForms('\uFEF2', '\uFEF3', '\uFEF4', '\uFEF1'));
					glyphTable.put('\u0633', new ArabicGlyphForms('\uFEB2', '\uFEB3', '\uFEB4', '\uFEB1'));
					glyphTable.put('\u0634', new ArabicGlyphForms('\uFEB6', '\uFEB7', '\uFEB8', '\uFEB5'));
					glyphTable.put('\u0638', new ArabicGlyphForms('\uFEC6', '\uFEC7', '\uFEC8', '\uFEC5'));
					glyphTable.put('\u0632', new ArabicGlyphForms('\uFEB0', '\uFEAF', '\uFEB0', '\uFEAF'));
					glyphTable.put('\u0648', new ArabicGlyphForms('\uFEEE', '\uFEED', '\uFEEE', '\uFEED'));
					glyphTable.put('\u0629', new ArabicGlyphForms('\uFE94', '\uFE93', '\uFE93', '\uFE93'));
					glyphTable.put('\u0649', new ArabicGlyphForms('\uFEF0', '\uFEEF', '\uFEF0', '\uFEEF'));
					glyphTable.put('\u0631', new ArabicGlyphForms('\uFEAE', '\uFEAD', '\uFEAE', '\uFEAD'));
					glyphTable.put('\u0624', new ArabicGlyphForms('\uFE86', '\uFE85', '\uFE86', '\uFE85'));
					glyphTable.put('\u0621', new ArabicGlyphForms('\uFE80', '\uFE80', '\uFE80', '\uFE80'));
					glyphTable.put('\u0626', new ArabicGlyphForms('\uFE8A', '\uFE8B', '\uFE8C', '\uFE89'));
					glyphTable.put('\u0623', new ArabicGlyphForms('\uFE84', '\uFE83', '\uFE84', '\uFE83'));
					glyphTable.put('\u0622', new ArabicGlyphForms('\uFE82', '\uFE81', '\uFE82', '\uFE81'));
					glyphTable.put('\u0625', new ArabicGlyphForms('\uFE88', '\uFE87', '\uFE88', '\uFE87'));
					glyphTable.put('\u067E', new ArabicGlyphForms('\uFB57', '\uFB58', '\uFB59', '\uFB56'));
					glyphTable.put('\u0686', new ArabicGlyphForms('\uFB7B', '\uFB7C', '\uFB7D', '\uFB7A'));
					glyphTable.put('\u0698', new ArabicGlyphForms('\uFB8B', '\uFB8A', '\uFB8B', '\uFB8A'));
					glyphTable.put('\u06A9', new ArabicGlyphForms('\uFB8F', '\uFB90', '\uFB91', '\uFB8E'));
					glyphTable.put('\u06AF', new ArabicGlyphForms('\uFB93', '\uFB94', '\uFB95', '\uFB92'));
					glyphTable.put('\u06CC', new ArabicGlyphForms('\uFBFD', '\uFEF3', '\uFEF4', '\uFBFC'));
					glyphTable.put('\u06C0', new ArabicGlyphForms('\uFBA5', '\uFBA4', '\uFBA5', '\uFBA4'));
				}

				// store HTML tags and replace them with a special mark
				String html = text;
				// Tags are stored in order of appearance, so restoring them in list order puts
				// each one back where it came from.
				final ArrayList<String> htmls = new ArrayList<String>();
				int key;
				// A new matcher is made after each replacement because html changes. The newlines
				// around each marker let the line splitter break at tags.
				for (Matcher htmlTagMatcher = htmlTagPattern.matcher(html); htmlTagMatcher.find(); htmlTagMatcher = htmlTagPattern.matcher(html))
				{
					htmls.add(htmlTagMatcher.group());
					html = htmlTagMatcher.replaceFirst("\n\u205E\n");
				}

				// application of joins
				try
				{
					// Only letters with a table entry are overwritten; the array has the same
					// length as html, so index i lines up.
					final char[] underlying = html.toCharArray();

					for (int i = 0; i < html.length(); i++)
					{
						final char ch = html.charAt(i);
						// if the character is a Persian/Arabic character
						if ((ch >= '\u0621' && ch <= '\u064A') || ch == '\u067E' || ch == '\u0686' || ch == '\u0698' || ch == '\u06A9'
							|| ch == '\u06AF' || ch == '\u06CC' || ch == '\u06C0')
						{
							// Characters in the tested range that have no table entry are left
							// unchanged.
							final ArabicGlyphForms glyphForms = (ArabicGlyphForms) glyphTable.get(ch);
							if (glyphForms != null)
							{
								// get the last diacritic-less character
								char prev;
								// Skips diacritics so a vowel mark between two letters does not
								// break the join. At the start of the string prev stays '\0'; if
								// only diacritics come before, prev ends on one, which is in
								// neither set, so there is no join either way.
								for (prev = '\0', key = i - 1; key >= 0; key--)
									if ((prev = html.charAt(key)) < '\u064B' || prev > '\u065E')
										break;

								// get the next diacritic-less character
								char next;
								for (next = '\0', key = i + 1; key < html.length(); key++)
									if ((next = html.charAt(key)) < '\u064B' || next > '\u065E')
										break;

								// Neighbours are read from html in base form, not from underlying.
								// For beh then alef: beh has no previous letter and its next is
								// right-joining, so it becomes initial; alef follows a
								// dual-joining beh with nothing after it, so it becomes final.
								// Exactly one of the four cases below applies.
								boolean joinToPrev = prev != '\0' && dualJoiningLetters.indexOf(prev) >= 0;
								boolean joinToNext = next != '\0' && (dualJoiningLetters.indexOf(next) >= 0 || rightJoiningLetters.indexOf(next) >= 0);

								// Medial glyph
								if (joinToPrev && joinToNext)
									underlying[i] = glyphForms.medialForm;

								// Final glyph
								if (joinToPrev && !joinToNext)
									underlying[i] = glyphForms.finalForm;

								// Initial glyph
								if (!joinToPrev && joinToNext)
									underlying[i] = glyphForms.initialForm;

								// Isolated glyph
								if (!joinToPrev && !joinToNext)
									underlying[i] = glyphForms.isolatedForm;
							}
						}
					}

					// Replace ZWNJ with a space and convert the joining Lam and Alef to their equivalent ligature after applying joins to each character.
					final String binding = new String(underlying).replace('\u200C', ' ').replace(lamAlefInitialPair, lamAlefIsolated).replace(lamAlefMedialPair, lamAlefFinal);

					// Splits the shaped text into lines, each at most about maxWidth characters or
					// ending before the next direction change.
					final Vector<String> lines = new Vector<String>();
					int indexBreak;
					String wholeLine = binding;
					while (wholeLine.length() > 0)
					{
						final int maxWidth = width.length == 0 ? 40 : width[0];
						// The paragraph direction defaults to right-to-left when the text has no
						// strong character.
						final Bidi bciLine = new Bidi(wholeLine, Bidi.DIRECTION_DEFAULT_RIGHT_TO_LEFT);
							
						// One run means a single direction throughout: the rest is kept as one
						// line even if it is longer than maxWidth.
						if (bciLine.getRunCount() <= 1)
						{
							lines.add(wholeLine);
							break;
						}
						
						// The break limit is the start of the second run, raised to at least
						// maxWidth. With maxWidth 40, a run starting at 12 gives 40, and one
						// starting at 55 gives 55.
						int startLtr = bciLine.getRunStart(1);
						startLtr = startLtr > maxWidth ? startLtr : maxWidth;
						
						// Breaks at the first newline if it comes before the limit; otherwise at
						// the last space at or before the limit, unless the remainder is shorter
						// than the limit.
						indexBreak = wholeLine.indexOf('\n');
						if (indexBreak < 0 || indexBreak >= startLtr)
						{
							if (wholeLine.length() < startLtr)
								indexBreak = -1;
							else
								indexBreak = wholeLine.lastIndexOf(' ', startLtr);
						}
						
						// With no usable newline or space, the remainder becomes the final line
						// unbroken.
						if (indexBreak < 0)
						{
							lines.add(wholeLine);
							break;
						}
						// The break character itself is dropped; the newline comes back when the
						// lines are rejoined.
						lines.add(wholeLine.substring(0, indexBreak));
						wholeLine = wholeLine.substring(indexBreak + 1);
					}

					final StringBuilder sb = new StringBuilder();

					final ListIterator<String> li = lines.listIterator();

					while (li.hasNext())
					{
						final String u = li.next();
						// Each line's runs are put into visual order so the platform renders them
						// left to right as they should appear; characters inside a run keep their
						// order.
						final Bidi bcLine = new Bidi(u, Bidi.DIRECTION_DEFAULT_RIGHT_TO_LEFT);

						final int totalPasses = bcLine.getRunCount();
						if (totalPasses > 1)
						{
							final byte[] levels = new byte[totalPasses];
							final String[] lineSegmented = new String[totalPasses];
							for (int bciPass = 0; bciPass < totalPasses; bciPass++)
							{
								levels[bciPass] = (byte) bcLine.getRunLevel(bciPass);
								lineSegmented[bciPass] = u.substring(bcLine.getRunStart(bciPass), bcLine.getRunLimit(bciPass));
							}

							// Reorders lineSegmented in place using the embedding levels of the
							// runs.
							Bidi.reorderVisually(levels, 0, lineSegmented, 0, levels.length);
							for (int bciPass = 0; bciPass < totalPasses; bciPass++)
								sb.append(lineSegmented[bciPass]);
						}
						else
							sb.append(u);
						// Lines are rejoined with a newline and no trailing one.
						if (li.hasNext())
							sb.append("\n");
					}

					// replace HTML tags
					html = sb.toString();
					// Each marker takes the next stored tag in order, and quoteReplacement keeps
					// any "$" or "\" in a tag literal.
					Matcher htmlTagMatcher = Pattern.compile("\n\u205E\n").matcher(html);
					while (htmlTagMatcher.find())
					{
						// Any markers left over once the stored tags run out remain in the text.
						if (htmls.size() <= 0)
							break;
						html = htmlTagMatcher.replaceFirst(Matcher.quoteReplacement(htmls.get(0)));
						htmls.remove(0);
						htmlTagMatcher = Pattern.compile("\n\u205E\n").matcher(html);
					}

					displayString = html;
				}
				catch (final Exception e)
				{
					// Any failure during shaping yields an empty string rather than partly shaped
					// text.
					return "";
				}
			}
		}

		return displayString;
	}

	/**
	 * Applies the shared typeface with no extra size offset and leaves the title alone.
	 */
	public static void applyFont(final Activity activity) { applyFont(activity, 0, typeface); }

	/**
	 * Also shapes the activity title before styling its views.
	 */
	public static void applyFont(final Activity activity, int sizeOffset) { activity.setTitle(shapeArabic(activity.getTitle().toString())); applyFont(activity, sizeOffset, typeface); }

	private static void applyFont(final Activity activity, int sizeOffset, final Typeface fontFace)
	{
		// Starting from the decor view reaches every view in the window.
		applyFont(activity.getWindow().getDecorView(), sizeOffset, fontFace);
	}

	/**
	 * Must run before the other methods, which read the fields set here.
	 */
	public static void init(final Context context, final SharedPreferences prefs)
	{
		ArabicText.appContext = context;
		ArabicText.prefs = prefs;
		prefs.registerOnSharedPreferenceChangeListener(prefsListener);
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/AdobeArabic-Regular.ttf");
		// selectedFontSize defaults to 1, which gives an offset of 0; a value of 2 gives 4.
		fontSizeOffset = (prefs.getInt("selectedFontSize", 1) - 1) * 4;
	}

	public static void showToast(final Context context, final String message)
	{
		final Toast toast = Toast.makeText(context, shapeArabic(message), Toast.LENGTH_LONG);
		// Uses the standard message TextView of the toast; if it is not found, the toast is shown
		// unstyled.
		final TextView toastText = (TextView) toast.getView().findViewById(android.R.id.message);
		if (toastText != null)
		{
			toastText.setTypeface(typeface);
			// The new size is the current size + 5 + fontSizeOffset, in pixels.
			toastText.setTextSize(TypedValue.COMPLEX_UNIT_PX, toastText.getTextSize() + 5 + fontSizeOffset);
			// The direction test uses the unshaped message.
			if (isRtlDominant(message))
			{
				// For mostly right-to-left text, left or unset gravity becomes right, and right
				// gravity becomes left.
				if ((toastText.getGravity() & Gravity.LEFT) == Gravity.LEFT || (toastText.getGravity() == Gravity.NO_GRAVITY))
					toastText.setGravity(Gravity.RIGHT);
				else
					if ((toastText.getGravity() & Gravity.RIGHT) == Gravity.RIGHT)
						toastText.setGravity(Gravity.LEFT);
			}
		}
		toast.show();
	}

	public static void applyFont(final View view)
	{
		applyFont(view, 0, typeface);
	}

	public static void applyFont(final View view, int sizeOffset)
	{
		applyFont(view, sizeOffset, typeface);
	}

	/**
	 * Recurses through ViewGroups and styles each leaf TextView. Each call adds to the current
	 * text size, so styling the same view twice enlarges it twice.
	 */
	private static void applyFont(final View root, int sizeOffset, final Typeface fontFace)
	{
		if (root instanceof ViewGroup)
		{
			final ViewGroup vg = (ViewGroup) root;
			for (int i = 0; i < vg.getChildCount(); i++)
				applyFont(vg.getChildAt(i), sizeOffset, fontFace);
		}
		else
			if (root instanceof TextView)
			{
				final TextView tv = (TextView) root;
				// toString drops any existing spans. Text that contains a tag is parsed again with
				// Html.fromHtml after shaping, and imageGetter resolves its images.
				final String originalText = tv.getText().toString();
				final Matcher htmlTagMatcher = htmlTagPattern.matcher(originalText);
				if (htmlTagMatcher.find())
					tv.setText(Html.fromHtml(shapeArabic(originalText), imageGetter, null));
				else
					tv.setText(shapeArabic(originalText));
				tv.setTypeface(fontFace);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() + sizeOffset + fontSizeOffset);
				// EditText keeps its own gravity.
				if (!(root instanceof EditText) && isRtlDominant(originalText))
				{
					if ((tv.getGravity() & Gravity.LEFT) == Gravity.LEFT || tv.getGravity() == Gravity.NO_GRAVITY)
						tv.setGravity(Gravity.RIGHT);
					else
						if ((tv.getGravity() & Gravity.RIGHT) == Gravity.RIGHT)
							tv.setGravity(Gravity.LEFT);
				}

				// Hints are shaped the same way; null and empty hints are skipped.
				if (tv.getHint() != null)
				{
					final String hint = tv.getHint().toString();
					if (!hint.equals(""))
					{
						final Matcher htmlHintTagMatcher = htmlTagPattern.matcher(hint);
						if (htmlHintTagMatcher.find())
							tv.setHint(Html.fromHtml(shapeArabic(hint), imageGetter, null));
						else
							tv.setHint(shapeArabic(hint));
					}
				}
			}
			else
				if (root instanceof CheckBox)
				{
					final CheckBox cb = (CheckBox) root;
					final String originalText = cb.getText().toString();
					final Matcher htmlTagMatcher = htmlTagPattern.matcher(originalText);
					if (htmlTagMatcher.find())
						cb.setText(Html.fromHtml(shapeArabic(originalText), imageGetter, null));
					else
						cb.setText(shapeArabic(originalText));
					cb.setTypeface(fontFace);
					cb.setTextSize(TypedValue.COMPLEX_UNIT_PX, cb.getTextSize() + sizeOffset + fontSizeOffset);
					if (isRtlDominant(originalText))
					{
						if ((cb.getGravity() & Gravity.LEFT) == Gravity.LEFT || cb.getGravity() == Gravity.NO_GRAVITY)
							cb.setGravity(Gravity.RIGHT);
						else
							if ((cb.getGravity() & Gravity.RIGHT) == Gravity.RIGHT)
								cb.setGravity(Gravity.LEFT);
					}

					if (cb.getHint() != null)
					{
						final String hint = cb.getHint().toString();
						if (!hint.equals(""))
						{
							final Matcher htmlHintTagMatcher = htmlTagPattern.matcher(hint);
							if (htmlHintTagMatcher.find())
								cb.setHint(Html.fromHtml(shapeArabic(hint), imageGetter, null));
							else
								cb.setHint(shapeArabic(hint));
						}
					}
				}
	}

	/**
	 * Also true on a tie and for text with no letters at all.
	 */
	public static boolean isLatinDominant(final String original) { return !isRtlDominant(original); }

	/**
	 * Strips tags, then counts ASCII letters against every character above U+0080, accented Latin
	 * included. Digits, spaces and punctuation count for neither side. Right-to-left wins only
	 * with a strict majority: "سلام ok" gives 4 against 2, so true.
	 */
	private static boolean isRtlDominant(final String original)
	{
		int nonRtlSize, rtlSize;
		nonRtlSize = rtlSize = 0;
		final String subsequent = original.replaceAll("<(\"[^\"]*\"|'[^']*'|[^'\">])*>", "");
		for (int idx = 0;; idx++)
		{
			if (idx >= subsequent.length())
				break;
			final char ch = subsequent.charAt(idx);
			if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z'))
				nonRtlSize++;
			else
				if (ch > '\u0080')
					rtlSize++;
		}
		return nonRtlSize < rtlSize;
	}

	/**
	 * Shared image resolver passed to every Html.fromHtml call in applyFont.
	 */
	public static Html.ImageGetter imageGetter = new HtmlImageGetter();
}
