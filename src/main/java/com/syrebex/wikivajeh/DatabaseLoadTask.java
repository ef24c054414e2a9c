/*
 * Loads the dictionary off the UI thread and then wires the main screen to it. onPreExecute shows
 * a spinner that cannot be cancelled, but only when the shared static WikiVajehActivity.dictionary
 * is still null. doInBackground reopens that dictionary when the intent names a newly selected
 * database package. onPostExecute either attaches a list adapter or, with no dictionary, shows the
 * selected-word panel instead. The progressDialog field is the only state carried from the
 * pre-execute step to the post-execute step.
 */
package com.syrebex.wikivajeh;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.dadestan.lawterminology.R;
import com.syrebex.ArabicText;
import com.syrebex.SecurityActivity;

final class DatabaseLoadTask extends AsyncTask
{
  final WikiVajehActivity activity;
  ProgressDialog progressDialog = null;

  DatabaseLoadTask(WikiVajehActivity activity)
  {
    this.activity = activity;
  }

  @Override
  protected final Object doInBackground(Object[] params)
  {
    Bundle extras = this.activity.getIntent().getExtras();
    if (extras != null)
    {
      String packageName = extras.getString("selectedDatabasePackageName");
      if (packageName != null)
      {
        extras.remove("selectedDatabasePackageName");
        SecurityActivity.saveSelectedDatabase(packageName);
        // Clearing the shared dictionary forces the open below to load the newly saved package.
        WikiVajehActivity.dictionary = null;
      }
    }
    if (WikiVajehActivity.dictionary == null)
    {
      WikiVajehActivity.dictionary = WordDictionary.open(this.activity);
      // The CHECK_TTS_DATA result returns to the activity's onActivityResult with request code 6.
      if (!App.preferences.getBoolean("isTTSEnabled", false))
      {
        Intent intent = new Intent();
        intent.setAction("android.speech.tts.engine.CHECK_TTS_DATA");
        this.activity.startActivityForResult(intent, 6);
      }
    }
    // These restarts run on every execution, even when the dictionary was already open.
    WikiVajehActivity.startClipboardMonitor(this.activity);
    WikiVajehActivity.restartShakeMonitor(this.activity);
    WikiVajehActivity.restartFloatingButtonService(this.activity);
    return null;
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    super.onPostExecute(result);
    if (WikiVajehActivity.dictionary != null)
    {
      this.activity.suggestionPanel = new DictionListAdapter(this.activity, WikiVajehActivity.dictionary, this.activity.findViewById(R.id.mainLayout));
      this.activity.dictionaryList.setAdapter(this.activity.suggestionPanel);
      this.activity.dictionaryList.setVisibility(View.VISIBLE);
      this.activity.selectedWordPanel.setVisibility(View.GONE);
    }
    else
    {
      this.activity.dictionaryList.setVisibility(View.GONE);
      this.activity.selectedWordPanel.setVisibility(View.VISIBLE);
    }
    this.activity.wordEditText.addTextChangedListener(this.activity);
    this.activity.wordEditText.setOnEditorActionListener(this.activity);
    DictionaryEntry searchResult = App.getSearchResult();
    if (searchResult != null)
    {
      this.activity.wordEditText.setText(searchResult.term);
      // Drops any queued run of searchTask before running it right away, so the pending search
      // result is searched once.
      this.activity.handler.removeCallbacks(this.activity.searchTask);
      this.activity.searchTask.run();
    }
    else if (App.firstTimeWord != null && WikiVajehActivity.dictionary != null)
    {
      // Scrolls to the package's initial word; when there is no exact match, findWordIndex returns
      // the last position it probed, which lies near that word.
      this.activity.dictionaryList.setSelection(WikiVajehActivity.dictionary.findWordIndex(App.firstTimeWord));
    }
    this.activity.setupMeaningView();
    if (this.progressDialog != null)
      this.progressDialog.dismiss();
    // Select-all waits until the word field has been laid out; LayoutReadyListener removes itself
    // after its first call.
    this.activity.wordEditText.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutReadyListener(this));
  }

  @Override
  protected final void onPreExecute()
  {
    if (WikiVajehActivity.dictionary == null)
    {
      this.progressDialog = new ProgressDialog(this.activity);
      this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      this.progressDialog.setMessage(this.activity.getString(R.string.splashText));
      this.progressDialog.setCancelable(false);
      this.progressDialog.show();
      ArabicText.applyFont(this.progressDialog.getWindow().getDecorView(), 5);
    }
  }
}
