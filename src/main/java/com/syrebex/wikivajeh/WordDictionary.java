/*
 * Opens the dictionary data of the selected database package and decodes its records on demand.
 * The constructor finds the package's raw zip resource and extracts it to external storage, then
 * reads it through two RandomAccessFiles. When that is not possible, it loads both zip entries
 * into byte arrays instead. getEntry and getEntryCount use the arrays when they are set and
 * otherwise read the files. An index of 8-byte records gives each entry's start and end offsets
 * into the text data, whose bytes are stored shifted and whose fields are separated by byte 13.
 * findWordIndex binary-searches the sorted entries by each letter's rank in the alphabet string,
 * and decoded entries are kept in an LRU cache keyed by index.
 */
package com.syrebex.wikivajeh;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Environment;

import com.syrebex.ArabicText;
import com.syrebex.LruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class WordDictionary
{
  // sort order of letters used when comparing words
  private final String alphabet = "\u0627\u0622\u0628\u067e\u0629\u062a\u062b\u062c\u0686\u062d\u062e\u062f\u0630\u0631\u0632\u0698\u0633\u0634\u0635\u0636\u0637\u0638\u0639\u063a\u0640\u0641\u0642\u0643\u06a9\u06af\u0644\u0645\u0646\u0648\u0647\u06d5\u0649\u064a\u06cc\u0621\u0623\u0624\u0625\u0626\ufe8d\ufe8e\ufe81\ufe8f\ufe90\ufe91\ufe92\ufb56\ufb57\ufb58\ufb59\ufe93\ufe94\ufe95\ufe96\ufe97\ufe98\ufe99\ufe9a\ufe9b\ufe9c\ufe9d\ufe9e\ufe9f\ufea0\ufb7a\ufb7b\ufb7c\ufb7d\ufea1\ufea2\ufea3\ufea4\ufea5\ufea6\ufea7\ufea8\ufea9\ufeaa\ufeab\ufeac\ufead\ufeae\ufeaf\ufeb0\ufb8a\ufb8b\ufeb1\ufeb2\ufeb3\ufeb4\ufeb5\ufeb6\ufeb7\ufeb8\ufeb9\ufeba\ufebb\ufebc\ufebd\ufebe\ufebf\ufec0\ufec1\ufec2\ufec3\ufec4\ufec5\ufec6\ufec7\ufec8\ufec9\ufeca\ufecb\ufecc\ufecd\ufece\ufecf\ufed0\ufed1\ufed2\ufed3\ufed4\ufed5\ufed6\ufed7\ufed8\ufed9\ufeda\ufedb\ufedc\ufb8e\ufb8f\ufb90\ufb91\ufb92\ufb93\ufb94\ufb95\ufedd\ufede\ufedf\ufee0\ufee1\ufee2\ufee3\ufee4\ufee5\ufee6\ufee7\ufee8\ufeed\ufeee\ufee9\ufeea\ufeeb\ufeec\ufeef\ufef0\ufef1\ufef2\ufef3\ufef4\ufbe6\ufbe7\ufbfc\ufbfd\ufbfe\ufbff\ufe80\ufe89\ufe8a\ufe8b\ufe8c\ufefb\ufefc";
  /**
   * Used in file mode over the extracted diction.index; stays null when the data is held in
   * memory.
   */
  private RandomAccessFile indexFile;
  private RandomAccessFile dictionFile;
  Activity activity;
  /**
   * Decoded DictionaryEntry objects keyed by Integer index; created only when the package has the
   * dictionary resource.
   */
  LruCache cache;
  /**
   * Indexed by the number after '#' in a definition's category marker; the constructor wraps each
   * element in a coloured font tag, so after construction the array holds HTML.
   */
  private final String[] categoryNames = { "\u06a9\u0627\u0645\u067e\u064a\u0648\u062a\u0631", "\u0634\u064a\u0645\u0649", "\u0639\u0644\u0648\u0645 \u0646\u0638\u0627\u0645\u0649", "\u0639\u0644\u0648\u0645 \u062f\u0631\u064a\u0627\u064a\u0649", "\u0639\u0644\u0648\u0645 \u0645\u0647\u0646\u062f\u0633\u0649", "\u0627\u0644\u06a9\u062a\u0631\u0648\u0646\u064a\u06a9", "\u0628\u0627\u0632\u0631\u06af\u0627\u0646\u0649", "\u0639\u0645\u0631\u0627\u0646", "\u0642\u0627\u0646\u0648\u0646 \u0640 \u0641\u0642\u0647", "\u0639\u0644\u0648\u0645 \u0647\u0648\u0627\u064a\u0649", "\u0631\u0648\u0627\u0646\u0634\u0646\u0627\u0633\u0649", "\u0645\u0639\u0645\u0627\u0631\u0649", "\u0648\u0631\u0632\u0634", "\u0632\u064a\u0633\u062a \u0634\u0646\u0627\u0633\u0649", "\u0646\u062c\u0648\u0645" };
  /**
   * Whole diction.txt entry in memory mode; null in file mode.
   */
  private byte[] dictionBuffer;
  /**
   * Charset for the term, definition, source and example bytes, replaced by the package's charset
   * string resource when one exists; pronunciation is always read as UTF-8.
   */
  String charset = "windows-1256";
  /**
   * Maps each alphabet character to its position, which findWordIndex uses as its sort rank.
   */
  private Hashtable charOrder = new Hashtable();
  /**
   * Whole diction.index entry in memory mode, 8 bytes per entry.
   */
  private byte[] indexBuffer;
  /**
   * Package whose resources hold the data, read from preferences and defaulting to this app's own
   * package.
   */
  public String packageName;
  public Resources resources;

  private WordDictionary(Activity activity)
  {
    this.activity = activity;
    // Rank is the character's position in alphabet, so the first character has rank 0.
    for (int i = 0; i < this.alphabet.length(); i++)
      this.charOrder.put(Character.valueOf(this.alphabet.charAt(i)), Integer.valueOf(i));
    long dictionFileSize = 0L;
    long indexFileSize = 0L;
    String firstTimeWord = null;
    int dictionId = 0;
    int charsetId = 0;
    // Starts as this app's resources so the field is set even when the lookup below throws.
    this.resources = activity.getResources();
    this.packageName = App.preferences.getString("selectedDatabasePackageName", activity.getPackageName());
    try
    {
      // Throws NameNotFoundException when the chosen package is not installed; all ids then stay
      // 0, so nothing is loaded and open() returns null.
      this.resources = activity.getPackageManager().getResourcesForApplication(this.packageName);
      dictionId = this.resources.getIdentifier("diction", "raw", this.packageName);
      charsetId = this.resources.getIdentifier("charset", "string", this.packageName);
      int indexSizeId = this.resources.getIdentifier("indexfileSize", "string", this.packageName);
      int dictionSizeId = this.resources.getIdentifier("dictionfileSize", "string", this.packageName);
      int firstTimeWordId = this.resources.getIdentifier("firstTimeWord", "string", this.packageName);
      // The expected sizes are read only when both size resources exist; otherwise both stay 0.
      if ((indexSizeId > 0) && (dictionSizeId > 0))
      {
        indexFileSize = Long.parseLong(this.resources.getString(indexSizeId));
        dictionFileSize = Long.parseLong(this.resources.getString(dictionSizeId));
      }
      if (firstTimeWordId > 0)
        firstTimeWord = this.resources.getString(firstTimeWordId);
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
    }
    // A dictionId of 0 means the package has no diction raw resource, so all loading is skipped
    // and open() returns null.
    if (dictionId > 0)
    {
      if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
      {
        File folder = new File(Environment.getExternalStorageDirectory(), "Android/data/" + this.packageName + "/files");
        if (!folder.exists())
          folder.mkdirs();
        try
        {
          File storedIndex = new File(folder, "diction.index");
          File storedDiction = new File(folder, "diction.txt");
          // extract again when the stored files do not have the expected sizes
          if ((storedIndex.length() != indexFileSize) || (storedDiction.length() != dictionFileSize))
            extractZip(this.resources.openRawResource(dictionId), folder);
          // Files are opened only if both exist after any extraction. With no size resources the
          // expected sizes are 0, which also matches files that do not exist, because
          // File.length() returns 0 for them; nothing is then extracted and loading falls through
          // to memory.
          if ((storedIndex.exists()) && (storedDiction.exists()))
          {
            this.indexFile = new RandomAccessFile(storedIndex, "r");
            this.dictionFile = new RandomAccessFile(storedDiction, "r");
          }
        }
        catch (Exception e)
        {
          // Any exception while extracting or opening posts a notice to the UI thread and falls
          // through to the in-memory load below.
          this.activity.runOnUiThread(new NotEnoughDiskSpaceTask(this));
        }
      }
      // Reached when storage is not mounted, when either file is absent, or when opening them
      // failed.
      if ((this.indexFile == null) || (this.dictionFile == null))
      {
        try
        {
          loadFromStream(this.resources.openRawResource(dictionId));
        }
        catch (Exception e)
        {
          // If opening or reading the resource throws here, a notice is posted to the UI thread
          // and this thread sleeps seven seconds before ending the process.
          this.activity.runOnUiThread(new NotEnoughMemorySpaceTask(this));
          try
          {
            Thread.sleep(7000L);
          }
          catch (InterruptedException interrupted)
          {
            interrupted.printStackTrace();
          }
          System.exit(0);
          return;
        }
      }
      this.cache = new LruCache();
      // Runs once per instance, since each new WordDictionary creates its own categoryNames array.
      for (int i = 0; i < this.categoryNames.length; i++)
      {
        this.categoryNames[i] = "<font color='#801B1B'>" + this.categoryNames[i] + ": </font>";
      }
      // The initial word is offered only when no search result is pending, so DatabaseLoadTask
      // runs the search rather than scrolling to that word.
      if (App.getSearchResult() == null)
        App.firstTimeWord = firstTimeWord;
      if (charsetId > 0)
        this.charset = this.resources.getString(charsetId);
      else
        this.charset = "windows-1256";
      new Thread(new SecurityCheckTask(this)).start();
      UpdateChecker.checkForUpdate(this.activity);
    }
  }

  /**
   * Writes each entry of the zip stream into folder, overwriting files that exist. Entries whose
   * canonical path does not lie under folder are skipped. Directory entries are created with
   * mkdir, which does not create missing parents.
   */
  private static void extractZip(InputStream input, File folder)
    throws IOException
  {
    // Uses 256 KiB buffers on input and output, and copies in 16 KiB chunks.
    ZipInputStream zip = new ZipInputStream(new BufferedInputStream(input, 262144));
    byte[] buffer = new byte[16384];
    try
    {
      // The trailing separator keeps the prefix check to paths inside folder; for folder /a/files,
      // an entry resolving to /a/files2/x does not start with "/a/files/" and is skipped.
      String folderPath = folder.getCanonicalPath() + File.separator;
      while (true)
      {
        ZipEntry entry = zip.getNextEntry();
        if (entry == null)
          break;
        File file = new File(folder, entry.getName());
        if (!file.getCanonicalPath().startsWith(folderPath))
          continue;
        if (entry.isDirectory())
        {
          file.mkdir();
        }
        else
        {
          file.createNewFile();
          FileOutputStream fileOutput = new FileOutputStream(file);
          BufferedOutputStream output = new BufferedOutputStream(fileOutput, 262144);
          try
          {
            while (true)
            {
              // ZipInputStream returns -1 at the end of the current entry, so this loop copies one
              // entry at a time.
              int count = zip.read(buffer);
              if (count <= 0)
                break;
              output.write(buffer, 0, count);
            }
          }
          finally
          {
            // Closing the buffered stream flushes the last chunk to the file; the later close of
            // fileOutput has no further effect.
            output.close();
            fileOutput.close();
          }
        }
      }
    }
    finally
    {
      // A failed extraction reaches the caller, which reports it and reads the data into memory.
      zip.close();
    }
  }

  /**
   * Returns null when neither the in-memory index nor the index file was set up, which
   * DatabaseLoadTask treats as having no dictionary.
   */
  public static WordDictionary open(Activity activity)
  {
    WordDictionary dictionary = new WordDictionary(activity);
    if ((dictionary.indexBuffer == null) && (dictionary.indexFile == null))
      dictionary = null;
    return dictionary;
  }

  /**
   * Reads only the diction.index and diction.txt entries, each into an array sized by the entry's
   * declared size, and skips all others. Exceptions stop reading without being rethrown, leaving
   * any buffer not yet reached null.
   */
  private void loadFromStream(InputStream input)
  {
    ZipInputStream zip = new ZipInputStream(new BufferedInputStream(input, 262144));
    try
    {
      while (true)
      {
        ZipEntry entry = zip.getNextEntry();
        if (entry == null)
          break;
        int offset;
        int count;
        if (entry.getName().equals("diction.index"))
        {
          this.indexBuffer = new byte[(int)entry.getSize()];
          offset = 0;
          while (true)
          {
            // Stops once the array is full, because a read of length 0 returns 0, or when the
            // entry ends and read returns -1.
            count = zip.read(this.indexBuffer, offset, this.indexBuffer.length - offset);
            if (count <= 0)
              break;
            offset += count;
          }
        }
        if (entry.getName().equals("diction.txt"))
        {
          this.dictionBuffer = new byte[(int)entry.getSize()];
          offset = 0;
          while (true)
          {
            count = zip.read(this.dictionBuffer, offset, this.dictionBuffer.length - offset);
            if (count <= 0)
              break;
            offset += count;
          }
        }
      }
      zip.close();
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Releases the file-mode handles and drops the in-memory arrays; the cache is left as it is.
   */
  public final void close()
    throws IOException
  {
    if (this.indexFile != null)
    {
      this.indexFile.close();
      this.indexFile = null;
    }
    if (this.dictionFile != null)
    {
      this.dictionFile.close();
      this.dictionFile = null;
    }
    if (this.indexBuffer != null)
      this.indexBuffer = null;
    if (this.dictionBuffer != null)
      this.dictionBuffer = null;
  }

  /**
   * Returns the index of the entry equal to word, or else the index of the last entry probed,
   * which lies near where word would sort; null or empty input gives 0.
   */
  public final int findWordIndex(String word)
  {
    if ((word == null) || (word == ""))
      return 0;
    // The key is shaped the way getEntry shapes stored terms, and both sides are upper-cased
    // before comparison.
    String shapedWord = ArabicText.shapeArabic(word).toUpperCase();
    int high = getEntryCount();
    int low = 0;
    int middle = 0;
    // binary search over the sorted entries
    while (high >= low)
    {
      // Example with 10 entries: high 10 and low 0 give middle 5; while the bounds are two or more
      // apart they move to middle itself, and once adjacent or equal they move past it, which ends
      // the loop.
      middle = (high + low) / 2;
      int step;
      // Near the end of the search, step is 1 so the bounds still move past middle; otherwise the
      // bounds are set to middle itself.
      if (high - 1 <= low)
        step = 1;
      else
        step = 0;
      DictionaryEntry entry = getEntry(middle);
      // A null entry, out of range or unreadable, ends the search at that position.
      if (entry == null)
        return middle;
      String term = entry.term.toUpperCase();
      int position = 0;
      int difference = 0;
      for (; (position < term.length()) && (position < shapedWord.length()); position++)
      {
        int wordChar = shapedWord.charAt(position);
        int termChar = term.charAt(position);
        // Upper-case ASCII A–Z is lowered back to a–z before lookup, so ASCII letters compare
        // case-insensitively.
        if ((wordChar >= 65) && (wordChar <= 90))
          wordChar += 32;
        if ((termChar >= 65) && (termChar <= 90))
          termChar += 32;
        Integer wordRank = (Integer)this.charOrder.get(Character.valueOf((char)wordChar));
        Integer termRank = (Integer)this.charOrder.get(Character.valueOf((char)termChar));
        // Letters found in alphabet compare by rank; if either character is absent, raw code
        // points are compared instead.
        if ((wordRank != null) && (termRank != null))
          difference = wordRank.intValue() - termRank.intValue();
        else
          difference = wordChar - termChar;
        if (difference != 0)
          break;
      }
      // An exact match needs every compared character to agree and both strings to have the same
      // length.
      if ((position == shapedWord.length()) && (position == term.length()))
        return middle;
      // One string is a prefix of the other, so the shorter one sorts first; word "ab" against
      // term "abc" moves high down.
      if (difference == 0)
      {
        if (shapedWord.length() < term.length())
          high = middle - step;
        else
          low = middle + step;
      }
      else if (difference < 0)
        high = middle - step;
      else
        low = middle + step;
    }
    return middle;
  }

  /**
   * Decodes one entry from the index and text data and caches it. Returns null for an out-of-range
   * index, for a record whose end does not exceed its start, when the needed file is missing, or
   * on an IOException.
   */
  public final DictionaryEntry getEntry(int index)
  {
    if ((index < 0) || (index >= getEntryCount()))
      return null;
    DictionaryEntry cached = (DictionaryEntry)this.cache.get(Integer.valueOf(index));
    if (cached != null)
      return cached;
    try
    {
      int start;
      int end;
      // each index record holds the start and end offsets of an entry as little-endian ints
      if (this.indexBuffer != null)
      {
        // Example: index 3 reads bytes 24–27 as start and bytes 28–31 as end, least significant
        // byte first.
        int recordOffset = index << 3;
        start = (this.indexBuffer[recordOffset] & 0xFF) + ((this.indexBuffer[recordOffset + 1] & 0xFF) << 8) + ((this.indexBuffer[recordOffset + 2] & 0xFF) << 16) + ((this.indexBuffer[recordOffset + 3] & 0xFF) << 24);
        end = (this.indexBuffer[recordOffset + 4] & 0xFF) + ((this.indexBuffer[recordOffset + 5] & 0xFF) << 8) + ((this.indexBuffer[recordOffset + 6] & 0xFF) << 16) + ((this.indexBuffer[recordOffset + 7] & 0xFF) << 24);
      }
      else
      {
        if (this.indexFile == null)
          return null;
        this.indexFile.seek(index << 3);
        // RandomAccessFile.read() already returns 0–255, so unlike the buffer path no & 0xFF mask
        // is needed.
        start = this.indexFile.read() + (this.indexFile.read() << 8) + (this.indexFile.read() << 16) + (this.indexFile.read() << 24);
        end = this.indexFile.read() + (this.indexFile.read() << 8) + (this.indexFile.read() << 16) + (this.indexFile.read() << 24);
      }
      if (end <= start)
        return null;
      // Start 100 and end 150 give a 50-byte record. Each byte is then shifted back by (offset /
      // 1000000 + 376) mod 256, which is 120 below offset 1000000, so a stored 0x41 becomes 0xC9.
      byte[] record = new byte[end - start];
      if (this.dictionBuffer != null)
      {
        for (int i = 0; i < record.length; i++)
          record[i] = this.dictionBuffer[(start + i)];
      }
      else
      {
        if (this.dictionFile == null)
          return null;
        this.dictionFile.seek(start);
        this.dictionFile.read(record);
      }
      // undo the offset-dependent byte shift of the stored text
      for (int i = 0; i < record.length; i++)
        record[i] = (byte)((record[i] - ((start + i) / 1000000 + 376)) % 256 + 256);
      DictionaryEntry entry = new DictionaryEntry();
      entry.index = index;
      int termEnd;
      // Fields are separated by byte 13 in the order term, definition, pronunciation, source,
      // example. Term and definition are kept only when a 13 follows them, while the last three
      // are kept whenever they are non-empty.
      for (termEnd = 0; (termEnd < record.length) && (record[termEnd] != 13); termEnd++);
      if (termEnd < record.length)
        entry.term = ArabicText.shapeArabic(new String(record, 0, termEnd, this.charset).replace('\u064a', '\u06cc').replace('\u0649', '\u06cc').replace('\u0643', '\u06a9'));
      int definitionStart = termEnd + 1;
      int definitionEnd;
      for (definitionEnd = definitionStart; (definitionEnd < record.length) && (record[definitionEnd] != 13); definitionEnd++);
      if (definitionEnd < record.length)
      {
        String definition = new String(record, definitionStart, definitionEnd - definitionStart, this.charset).replace('\u064a', '\u06cc').replace('\u0649', '\u06cc').replace('\u0643', '\u06a9');
        // replace "#<number>: " markers with the category name
        for (int marker = definition.indexOf("#"); marker >= 0; marker = definition.indexOf("#", marker + 1))
        {
          int markerEnd = definition.indexOf(": ", marker);
          // At least one character must lie between '#' and ": ". Example: "#2: text" gives marker
          // 0, markerEnd 2 and category 2, and becomes categoryNames[2] followed by "text".
          if ((markerEnd > 0) && (marker < markerEnd - 1))
          {
            try
            {
              // A non-numeric marker throws, the exception is ignored, and that marker is left
              // unchanged.
              int category = Integer.parseInt(definition.substring(marker + 1, markerEnd));
              if (category < this.categoryNames.length)
                definition = definition.substring(0, marker) + this.categoryNames[category] + definition.substring(markerEnd + 2);
            }
            catch (Exception e)
            {
            }
          }
        }
        // Each line is shaped on its own, then the lines are joined again and the newlines become
        // HTML line breaks.
        String[] lines = definition.split("\n");
        entry.definition = ArabicText.shapeArabic(lines[0]);
        for (int i = 1; i < lines.length; i++)
          entry.definition = entry.definition + "\n" + ArabicText.shapeArabic(lines[i]);
        entry.definition = entry.definition.replace("\n", "<br>").replace("\u02c8", "'");
      }
      int pronunciationStart = definitionEnd + 1;
      int pronunciationEnd = pronunciationStart;
      while ((pronunciationEnd < record.length) && (record[pronunciationEnd] != 13))
        pronunciationEnd++;
      if (pronunciationEnd > pronunciationStart)
        entry.pronunciation = " /" + ArabicText.shapeArabic(new String(record, pronunciationStart, pronunciationEnd - pronunciationStart, "utf8")).replace("\u02c8", "'") + "/";
      int sourceStart = pronunciationEnd + 1;
      int sourceEnd;
      for (sourceEnd = sourceStart; (sourceEnd < record.length) && (record[sourceEnd] != 13); sourceEnd++);
      if (sourceEnd > sourceStart)
        entry.source = ArabicText.shapeArabic(new String(record, sourceStart, sourceEnd - sourceStart, this.charset).replace('\u064a', '\u06cc').replace('\u0649', '\u06cc').replace('\u0643', '\u06a9'));
      int exampleStart = sourceEnd + 1;
      int exampleEnd = exampleStart;
      while ((exampleEnd < record.length) && (record[exampleEnd] != 13))
        exampleEnd++;
      if (exampleEnd > exampleStart)
        entry.example = new String(record, exampleStart, exampleEnd - exampleStart, this.charset);
      // Later calls for the same index return this object without decoding again.
      this.cache.put(Integer.valueOf(index), entry);
      return entry;
    }
    catch (IOException e)
    {
      return null;
    }
  }

  /**
   * Each entry has an 8-byte index record, so the count is the index size divided by 8; for
   * example, 800 bytes give 100 entries. An IOException from the file length gives 0.
   */
  public final int getEntryCount()
  {
    int count = 0;
    try
    {
      if (this.indexBuffer != null)
        count = this.indexBuffer.length >> 3;
      else
        count = (int)(this.indexFile.length() >> 3);
    }
    catch (IOException e)
    {
    }
    return count;
  }
}
