/*
 * Search step posted with a delay after each edit. It clears any selected suggestion, turns Arabic
 * letter variants into their Persian forms, shapes the typed text and scrolls the dictionary list
 * to the index found. When the entry there extends the typed prefix, the preview field is filled
 * with the completion.
 */
package com.syrebex.wikivajeh;

import com.syrebex.ArabicText;

final class SearchTask implements Runnable {
final WikiVajehActivity activity;
SearchTask(WikiVajehActivity activity) {
	this.activity=activity;
}

			public final void run() {
				if (WikiVajehActivity.dictionary != null) {
					if (activity.suggestionPanel != null && activity.suggestionPanel.selectedItem != null)
						activity.suggestionPanel.selectItem(null);
					// Arabic yeh, kaf and alef maksura are mapped to Persian yeh and kaf, so
					// either keyboard gives the same lookup key.
					String word = ArabicText.shapeArabic(activity.wordEditText.getText().toString().replace('ي', 'ی').replace('ك', 'ک').replace('ى', 'ی'));
					int wordidx = WikiVajehActivity.dictionary.findWordIndex(word);
					activity.dictionaryList.setSelection(wordidx);

					if (activity.wordPreviewText != null) {
						activity.wordPreviewText.setText("");

						// Index 0 is skipped, so a match at the first entry gives no preview and
						// no search result.
						if (wordidx > 0) {
							final DictionaryEntry item = WikiVajehActivity.dictionary.getEntry(wordidx);
							// Autocomplete handler and selector handler.
							if (word.length() < 15 && item != null && item.term.toLowerCase().startsWith(word.toLowerCase()))
								activity.wordPreviewText.setText(word + item.term.substring(word.length()));
							App.setSearchResult(item);
						}
					}
				}
			}
}
