package com.syrebex.wikivajeh;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.dadestan.lawterminology.R;
import com.syrebex.ArabicText;
import com.syrebex.SecurityActivity;

/**
 * Opens the dictionary off the UI thread, then wires the list, search box and initial selection
 * once loading finishes.
 */
final class DatabaseLoadTask extends AsyncTask
{
  final WikiVajehActivity activity;
  ProgressDialog progressDialog = null;

  private DatabaseLoadTask(WikiVajehActivity paramWikiVajehActivity)
  {
    this.activity = paramWikiVajehActivity;
  }

  /**
   * The byte parameter is ignored; it only gives this constructor a different signature from the
   * private one.
   */
  DatabaseLoadTask(WikiVajehActivity paramWikiVajehActivity, byte paramByte)
  {
    this(paramWikiVajehActivity);
  }

  @Override
  protected final Object doInBackground(Object[] arrayOfObject)
  {
    Bundle localBundle = this.activity.getIntent().getExtras();
    if (localBundle != null)
    {
      String str = localBundle.getString("selectedDatabasePackageName");
      if (str != null)
      {
        // The extra is removed so that a later run of this task does not treat the same choice as
        // a new database switch.
        localBundle.remove("selectedDatabasePackageName");
        SecurityActivity.saveSelectedDatabase(str);
        // Clearing the shared dictionary forces the newly selected database to be opened below.
        WikiVajehActivity.dictionary = null;
      }
    }
    if (WikiVajehActivity.dictionary == null)
    {
      WikiVajehActivity.dictionary = WordDictionary.open(this.activity);
      // The TTS data check runs only on a fresh open and only while TTS is not yet marked enabled;
      // its result comes back under request code 6.
      if (!App.preferences.getBoolean("isTTSEnabled", false))
      {
        Intent localIntent = new Intent();
        localIntent.setAction("android.speech.tts.engine.CHECK_TTS_DATA");
        this.activity.startActivityForResult(localIntent, 6);
      }
    }
    WikiVajehActivity.startClipboardMonitor(this.activity);
    WikiVajehActivity.restartShakeMonitor(this.activity);
    WikiVajehActivity.restartFloatingButtonService(this.activity);
    return null;
  }

  @Override
  protected final void onPostExecute(Object paramObject)
  {
    super.onPostExecute((Void)paramObject);
    // open returns null when neither index source loaded, so the selected-word panel is shown in
    // place of the list.
    if (WikiVajehActivity.dictionary != null)
    {
      this.activity.suggestionPanel = new DictionListAdapter(this.activity, WikiVajehActivity.dictionary, this.activity.findViewById(R.id.mainLayout));
      this.activity.dictionaryList.setAdapter(this.activity.suggestionPanel);
      this.activity.dictionaryList.setVisibility(0);
      this.activity.selectedWordPanel.setVisibility(8);
    }
    else
    {
      this.activity.dictionaryList.setVisibility(8);
      this.activity.selectedWordPanel.setVisibility(0);
    }
    this.activity.wordEditText.addTextChangedListener(this.activity);
    this.activity.wordEditText.setOnEditorActionListener(this.activity);
    DictionaryEntry localDictionaryEntry = App.getSearchResult();
    if (localDictionaryEntry != null)
    {
      // A pending search result wins over the stored word; the delayed search is cancelled and run
      // at once instead.
      this.activity.wordEditText.setText(localDictionaryEntry.term);
      this.activity.handler.removeCallbacks(this.activity.searchTask);
      this.activity.searchTask.run();
    }
    else if (App.storagePath != null && WikiVajehActivity.dictionary != null)
    {
      int i = WikiVajehActivity.dictionary.findWordIndex(App.storagePath);
      this.activity.dictionaryList.setSelection(i);
    }
    this.activity.setupMeaningView();
    if (this.progressDialog != null)
      this.progressDialog.dismiss();
    // The listener waits for the first layout pass before selecting all text in the search box.
    this.activity.wordEditText.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutReadyListener(this));
  }

  @Override
  protected final void onPreExecute()
  {
    // The spinner appears only when a real load is needed; an already open dictionary is reused
    // without showing a dialog.
    if (WikiVajehActivity.dictionary == null)
    {
      this.progressDialog = new ProgressDialog(this.activity);
      this.progressDialog.setProgressStyle(0);
      this.progressDialog.setMessage(this.activity.getString(R.string.splashText));
      this.progressDialog.setCancelable(false);
      this.progressDialog.show();
      ArabicText.applyFont(this.progressDialog.getWindow().getDecorView(), 5);
    }
  }
}
