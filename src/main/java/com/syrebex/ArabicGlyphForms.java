package com.syrebex;

/**
 * The four presentation forms of one letter, in the order ArabicText's glyph table gives them.
 */
final class ArabicGlyphForms
{
	final char finalForm;
	final char initialForm;
	final char medialForm;
	final char isolatedForm;

	/**
	 * Arguments follow the field order: final, initial, medial, isolated. Passing them in another
	 * order silently swaps the forms.
	 */
	ArabicGlyphForms(final char finalForm, final char initialForm, final char medialForm, final char isolatedForm)
	{
		this.finalForm = finalForm;
		this.initialForm = initialForm;
		this.medialForm = medialForm;
		this.isolatedForm = isolatedForm;
	}
}
