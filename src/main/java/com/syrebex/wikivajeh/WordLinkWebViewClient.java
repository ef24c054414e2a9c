package com.syrebex.wikivajeh;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class WordLinkWebViewClient extends WebViewClient {
	final WikiVajehActivity activity;

	WordLinkWebViewClient(WikiVajehActivity activity) {
		this.activity = activity;
	}
@Override
public final boolean shouldOverrideUrlLoading(WebView view, String url) {
if (url.startsWith("bword://")) {
	int idx=WikiVajehActivity.dictionary.findWordIndex(url.substring(8));
	if (idx > 0) {
		DictionaryEntry item = WikiVajehActivity.dictionary.getEntry(idx);
		if (item!=null && item.term.toLowerCase().equals(url.substring(8).toLowerCase())){
			activity.showWord(url.substring(8));
			if (activity.zoomLayout.getVisibility() == View.VISIBLE)
				activity.zoomClicked(null);
		return true;
		}
	}
}
// Any other link returns false, so the WebView loads it normally.
return false;
		}
	}
