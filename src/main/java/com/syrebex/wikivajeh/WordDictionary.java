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

/**
 * Reads a sorted word list from a packed index and text file, either from external storage or from
 * memory.
 */
public final class WordDictionary
{
  // sort order of letters used when comparing words
  private final String alphabet = "\u0627\u0622\u0628\u067e\u0629\u062a\u062b\u062c\u0686\u062d\u062e\u062f\u0630\u0631\u0632\u0698\u0633\u0634\u0635\u0636\u0637\u0638\u0639\u063a\u0640\u0641\u0642\u0643\u06a9\u06af\u0644\u0645\u0646\u0648\u0647\u06d5\u0649\u064a\u06cc\u0621\u0623\u0624\u0625\u0626\ufe8d\ufe8e\ufe81\ufe8f\ufe90\ufe91\ufe92\ufb56\ufb57\ufb58\ufb59\ufe93\ufe94\ufe95\ufe96\ufe97\ufe98\ufe99\ufe9a\ufe9b\ufe9c\ufe9d\ufe9e\ufe9f\ufea0\ufb7a\ufb7b\ufb7c\ufb7d\ufea1\ufea2\ufea3\ufea4\ufea5\ufea6\ufea7\ufea8\ufea9\ufeaa\ufeab\ufeac\ufead\ufeae\ufeaf\ufeb0\ufb8a\ufb8b\ufeb1\ufeb2\ufeb3\ufeb4\ufeb5\ufeb6\ufeb7\ufeb8\ufeb9\ufeba\ufebb\ufebc\ufebd\ufebe\ufebf\ufec0\ufec1\ufec2\ufec3\ufec4\ufec5\ufec6\ufec7\ufec8\ufec9\ufeca\ufecb\ufecc\ufecd\ufece\ufecf\ufed0\ufed1\ufed2\ufed3\ufed4\ufed5\ufed6\ufed7\ufed8\ufed9\ufeda\ufedb\ufedc\ufb8e\ufb8f\ufb90\ufb91\ufb92\ufb93\ufb94\ufb95\ufedd\ufede\ufedf\ufee0\ufee1\ufee2\ufee3\ufee4\ufee5\ufee6\ufee7\ufee8\ufeed\ufeee\ufee9\ufeea\ufeeb\ufeec\ufeef\ufef0\ufef1\ufef2\ufef3\ufef4\ufbe6\ufbe7\ufbfc\ufbfd\ufbfe\ufbff\ufe80\ufe89\ufe8a\ufe8b\ufe8c\ufefb\ufefc";
  private RandomAccessFile indexFile;
  private RandomAccessFile dictionFile;
  Activity activity;
  LruCache cache;
  private final String[] categoryNames = { "\u06a9\u0627\u0645\u067e\u064a\u0648\u062a\u0631", "\u0634\u064a\u0645\u0649", "\u0639\u0644\u0648\u0645 \u0646\u0638\u0627\u0645\u0649", "\u0639\u0644\u0648\u0645 \u062f\u0631\u064a\u0627\u064a\u0649", "\u0639\u0644\u0648\u0645 \u0645\u0647\u0646\u062f\u0633\u0649", "\u0627\u0644\u06a9\u062a\u0631\u0648\u0646\u064a\u06a9", "\u0628\u0627\u0632\u0631\u06af\u0627\u0646\u0649", "\u0639\u0645\u0631\u0627\u0646", "\u0642\u0627\u0646\u0648\u0646 \u0640 \u0641\u0642\u0647", "\u0639\u0644\u0648\u0645 \u0647\u0648\u0627\u064a\u0649", "\u0631\u0648\u0627\u0646\u0634\u0646\u0627\u0633\u0649", "\u0645\u0639\u0645\u0627\u0631\u0649", "\u0648\u0631\u0632\u0634", "\u0632\u064a\u0633\u062a \u0634\u0646\u0627\u0633\u0649", "\u0646\u062c\u0648\u0645" };
  private byte[] dictionBuffer;
  String charset = "windows-1256";
  /**
   * Maps each alphabet character to its position, giving the sort rank used by the binary search.
   */
  private Hashtable charOrder = new Hashtable();
  private byte[] indexBuffer;
  public String packageName;
  public Resources resources;

  /**
   * Loads resources from the selected database package; the index and text sizes it reads decide
   * whether to extract the files again.
   */
  private WordDictionary(Activity paramActivity)
  {
    this.activity = paramActivity;
    for (int i = 0; i < this.alphabet.length(); i++)
      this.charOrder.put(Character.valueOf(this.alphabet.charAt(i)), Integer.valueOf(i));
    long l1 = 0L;
    long l2 = 0L;
    String str1 = null;
    int i1 = 0;
    int i2 = 0;
    this.resources = paramActivity.getResources();
    this.packageName = App.preferences.getString("selectedDatabasePackageName", paramActivity.getPackageName());
    try
    {
      // If the package is missing, the sizes stay 0 and the diction id stays 0, so nothing is
      // opened and open returns null.
      this.resources = paramActivity.getPackageManager().getResourcesForApplication(this.packageName);
      i1 = this.resources.getIdentifier("diction", "raw", this.packageName);
      i2 = this.resources.getIdentifier("charset", "string", this.packageName);
      int i4 = this.resources.getIdentifier("indexfileSize", "string", this.packageName);
      int i5 = this.resources.getIdentifier("dictionfileSize", "string", this.packageName);
      int i6 = this.resources.getIdentifier("firstTimeWord", "string", this.packageName);
      if ((i4 > 0) && (i5 > 0))
      {
        l2 = Long.parseLong(this.resources.getString(i4));
        l1 = Long.parseLong(this.resources.getString(i5));
      }
      if (i6 > 0)
        str1 = this.resources.getString(i6);
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
      localNameNotFoundException.printStackTrace();
    }
    if (i1 > 0)
    {
      if (Environment.getExternalStorageState().equals("mounted"))
      {
        // Files are kept under the package's external files folder so they can be opened for
        // random access and not held in memory.
        File localFile3 = new File(Environment.getExternalStorageDirectory(), "Android/data/" + this.packageName + "/files");
        if (!localFile3.exists())
          localFile3.mkdirs();
        try
        {
          File localFile1 = new File(localFile3, "/" + "diction" + ".index");
          File localFile2 = new File(localFile3, "/" + "diction" + ".txt");
          // extract again when the stored files do not have the expected sizes
          if ((localFile1.length() != l2) || (localFile2.length() != l1))
            extractZip(this.resources.openRawResource(i1), localFile3);
          if ((localFile1.exists()) && (localFile2.exists()))
          {
            this.indexFile = new RandomAccessFile(localFile1, "r");
            this.dictionFile = new RandomAccessFile(localFile2, "r");
          }
        }
        catch (Exception localException2)
        {
          // Any failure here is reported as a disk-space problem; control then falls through to
          // the in-memory loading path.
          this.activity.runOnUiThread(new NotEnoughDiskSpaceTask(this));
        }
      }
      // Fallback: both entries are read fully into byte arrays when file access could not be set
      // up.
      if ((this.indexFile == null) || (this.dictionFile == null))
      {
        try
        {
          loadFromStream(this.resources.openRawResource(i1));
        }
        catch (Exception localException3)
        {
          this.activity.runOnUiThread(new NotEnoughMemorySpaceTask(this));
          try
          {
            // The pause keeps the memory warning on screen before the process is terminated.
            Thread.sleep(7000L);
          }
          catch (InterruptedException localInterruptedException)
          {
            localInterruptedException.printStackTrace();
          }
          System.exit(0);
          return;
        }
      }
      this.cache = new LruCache();
      for (int k = 0; k < this.categoryNames.length; k++)
      {
        String[] arrayOfString = this.categoryNames;
        // Each category name is wrapped in red HTML once, so that definitions later show it as a
        // coloured label.
        arrayOfString[k] = ("<font color='#801B1B'>" + this.categoryNames[k] + ": " + "</font>");
      }
      if (App.getSearchResult() == null)
        App.storagePath = str1;
      if (i2 > 0)
        this.charset = this.resources.getString(i2);
      else
        this.charset = "windows-1256";
      new Thread(new SecurityCheckTask(this)).start();
      UpdateChecker.checkForUpdate(this.activity);
    }
  }

  private static void extractZip(InputStream paramInputStream, File paramFile)
    throws IOException
  {
    // Writes every entry under the target folder; the canonical-path check skips any entry name
    // that would resolve outside it.
    ZipInputStream localZipInputStream = new ZipInputStream(new BufferedInputStream(paramInputStream, 262144));
    byte[] arrayOfByte = new byte[16384];
    try
    {
      String str = paramFile.getCanonicalPath() + File.separator;
      while (true)
      {
        ZipEntry localZipEntry = localZipInputStream.getNextEntry();
        if (localZipEntry == null)
          break;
        File localFile = new File(paramFile, localZipEntry.getName());
        if (!localFile.getCanonicalPath().startsWith(str))
          continue;
        if (localZipEntry.isDirectory())
        {
          localFile.mkdir();
        }
        else
        {
          localFile.createNewFile();
          FileOutputStream localFileOutputStream = new FileOutputStream(localFile);
          BufferedOutputStream localBufferedOutputStream = new BufferedOutputStream(localFileOutputStream, 262144);
          try
          {
            while (true)
            {
              int i = localZipInputStream.read(arrayOfByte);
              if (i <= 0)
                break;
              localBufferedOutputStream.write(arrayOfByte, 0, i);
            }
          }
          finally
          {
            localBufferedOutputStream.close();
            localFileOutputStream.close();
          }
        }
      }
    }
    finally
    {
      // A failed extraction reaches the caller, which reports it and reads the data into memory.
      localZipInputStream.close();
    }
  }

  /**
   * Returns null when neither an in-memory index nor an index file could be loaded.
   */
  public static WordDictionary open(Activity paramActivity)
  {
    WordDictionary localWordDictionary = new WordDictionary(paramActivity);
    if ((localWordDictionary.indexBuffer == null) && (localWordDictionary.indexFile == null))
      localWordDictionary = null;
    return localWordDictionary;
  }

  private void loadFromStream(InputStream paramInputStream)
  {
    ZipInputStream localZipInputStream = new ZipInputStream(new BufferedInputStream(paramInputStream, 262144));
    try
    {
      while (true)
      {
        ZipEntry localZipEntry = localZipInputStream.getNextEntry();
        if (localZipEntry == null)
          break;
        int i;
        int j;
        if (localZipEntry.getName().equals("diction.index"))
        {
          // Buffers are sized from the entry header; a size of -1, meaning unknown, would make the
          // array allocation throw.
          this.indexBuffer = new byte[(int)localZipEntry.getSize()];
          i = 0;
          while (true)
          {
            // The loop reads until the buffer is full, because a single read may return fewer
            // bytes than requested.
            j = localZipInputStream.read(this.indexBuffer, i, this.indexBuffer.length - i);
            if (j <= 0)
              break;
            i += j;
          }
        }
        if (localZipEntry.getName().equals("diction.txt"))
        {
          this.dictionBuffer = new byte[(int)localZipEntry.getSize()];
          i = 0;
          while (true)
          {
            j = localZipInputStream.read(this.dictionBuffer, i, this.dictionBuffer.length - i);
            if (j <= 0)
              break;
            i += j;
          }
        }
      }
      localZipInputStream.close();
    }
    catch (Exception localException)
    {
    }
  }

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
   * Returns the index of an exact match; when there is no match, it returns the last probed index,
   * which lies near the insertion point.
   */
  public final int findWordIndex(String paramString)
  {
    // Only a null input or this very string instance returns early, because == compares
    // references, not contents.
    if ((paramString == null) || (paramString == ""))
      return 0;
    String str1 = ArabicText.shapeArabic(paramString, new int[0]).toUpperCase();
    int k = getEntryCount();
    int m = 0;
    int i = 0;
    // binary search over the sorted entries
    while (k >= m)
    {
      i = (k + m) / 2;
      int n;
      // Near the end of the search, n is 1 so the bounds still move past i; otherwise the bounds
      // are set to i itself.
      if (k - 1 <= m)
        n = 1;
      else
        n = 0;
      DictionaryEntry localDictionaryEntry = getEntry(i);
      if (localDictionaryEntry == null)
        return i;
      String str2 = localDictionaryEntry.term.toUpperCase();
      int i16 = 0;
      int i17 = 0;
      for (; (i16 < str2.length()) && (i16 < str1.length()); i16++)
      {
        int i18 = str1.charAt(i16);
        int i19 = str2.charAt(i16);
        // ASCII A-Z are folded to lower case so they match the lower-case letters used as rank
        // keys.
        if ((i18 >= 65) && (i18 <= 90))
          i18 += 32;
        if ((i19 >= 65) && (i19 <= 90))
          i19 += 32;
        Integer localInteger1 = (Integer)this.charOrder.get(Character.valueOf((char)i18));
        Integer localInteger2 = (Integer)this.charOrder.get(Character.valueOf((char)i19));
        if ((localInteger1 != null) && (localInteger2 != null))
          i17 = localInteger1.intValue() - localInteger2.intValue();
        else
          i17 = i18 - i19;
        if (i17 != 0)
          break;
      }
      if ((i16 == str1.length()) && (i16 == str2.length()))
        return i;
      if (i17 == 0)
      {
        // When one word is a prefix of the other, the shorter word sorts first.
        if (str1.length() < str2.length())
          k = i - n;
        else
          m = i + n;
      }
      else if (i17 < 0)
        k = i - n;
      else
        m = i + n;
    }
    return i;
  }

  /**
   * Returns null for out-of-range indexes, corrupt records and I/O errors; decoded entries are
   * cached by index.
   */
  public final DictionaryEntry getEntry(int paramInt)
  {
    if ((paramInt < 0) || (paramInt >= getEntryCount()))
      return null;
    DictionaryEntry localDictionaryEntry1 = (DictionaryEntry)this.cache.get(Integer.valueOf(paramInt));
    if (localDictionaryEntry1 != null)
      return localDictionaryEntry1;
    try
    {
      int j;
      int i2;
      // each index record holds the start and end offsets of an entry as little-endian ints
      if (this.indexBuffer != null)
      {
        // Each index record is 8 bytes, so entry 5 begins at byte 40.
        int k = paramInt << 3;
        j = (this.indexBuffer[k] & 0xFF) + ((this.indexBuffer[k + 1] & 0xFF) << 8) + ((this.indexBuffer[k + 2] & 0xFF) << 16) + ((this.indexBuffer[k + 3] & 0xFF) << 24);
        i2 = (this.indexBuffer[k + 4] & 0xFF) + ((this.indexBuffer[k + 5] & 0xFF) << 8) + ((this.indexBuffer[k + 6] & 0xFF) << 16) + ((this.indexBuffer[k + 7] & 0xFF) << 24);
      }
      else
      {
        if (this.indexFile == null)
          return null;
        this.indexFile.seek(paramInt << 3);
        // RandomAccessFile.read returns -1 at end of file, which would corrupt these offsets if
        // the file is truncated.
        j = this.indexFile.read() + (this.indexFile.read() << 8) + (this.indexFile.read() << 16) + (this.indexFile.read() << 24);
        i2 = this.indexFile.read() + (this.indexFile.read() << 8) + (this.indexFile.read() << 16) + (this.indexFile.read() << 24);
      }
      if (i2 <= j)
        return null;
      byte[] arrayOfByte1 = new byte[i2 - j];
      if (this.dictionBuffer != null)
      {
        for (int i3 = 0; i3 < arrayOfByte1.length; i3++)
          arrayOfByte1[i3] = this.dictionBuffer[(j + i3)];
      }
      else
      {
        if (this.dictionFile == null)
          return null;
        this.dictionFile.seek(j);
        this.dictionFile.read(arrayOfByte1);
      }
      // undo the offset-dependent byte shift of the stored text
      int i4 = arrayOfByte1.length - 1;
      for (int i3 = 0; i3 <= i4; i3++)
        arrayOfByte1[i3] = (byte)((arrayOfByte1[i3] - ((j + i3) / 1000000 + 376)) % 256 + 256);
      DictionaryEntry localDictionaryEntry3 = new DictionaryEntry();
      localDictionaryEntry3.index = paramInt;
      int i8;
      // The record holds fields separated by byte 13, in this order: term, definition,
      // pronunciation, source, example.
      for (i8 = 0; (i8 < arrayOfByte1.length) && (arrayOfByte1[i8] != 13); i8++);
      if (i8 < arrayOfByte1.length)
        localDictionaryEntry3.term = ArabicText.shapeArabic(new String(arrayOfByte1, 0, i8 + 0, this.charset).replace('\u064a', '\u06cc').replace('\u0649', '\u06cc').replace('\u0643', '\u06a9'), new int[0]);
      int i9 = i8 + 1;
      int i10;
      for (i10 = i9; (i10 < arrayOfByte1.length) && (arrayOfByte1[i10] != 13); i10++);
      if (i10 < arrayOfByte1.length)
      {
        String str1 = new String(arrayOfByte1, i9, i10 - i9, this.charset).replace('\u064a', '\u06cc').replace('\u0649', '\u06cc').replace('\u0643', '\u06a9');
        // replace "#<number>: " markers with the category name
        for (int n = str1.indexOf("#"); n >= 0; n = str1.indexOf("#", n + 1))
        {
          int i14 = str1.indexOf(": ", n);
          // The marker needs at least one character between '#' and ": "; markers that are not
          // numbers or are out of range are left unchanged.
          if ((i14 > 0) && (n < i14 - 1))
          {
            try
            {
              int i15 = Integer.parseInt(str1.substring(n + 1, i14));
              if (i15 < this.categoryNames.length)
                str1 = str1.substring(0, n) + this.categoryNames[i15] + str1.substring(i14 + 2);
            }
            catch (Exception localException2)
            {
            }
          }
        }
        String[] arrayOfString = str1.split("\n");
        localDictionaryEntry3.definition = ArabicText.shapeArabic(arrayOfString[0], new int[0]);
        for (int i11 = 1; i11 < arrayOfString.length; i11++)
        {
          StringBuilder localStringBuilder = new StringBuilder(String.valueOf(localDictionaryEntry3.definition)).append("\n");
          String str3 = ArabicText.shapeArabic(arrayOfString[i11], new int[0]);
          localDictionaryEntry3.definition = localStringBuilder.append(str3).toString();
        }
        localDictionaryEntry3.definition = localDictionaryEntry3.definition.replace("\n", "<br>").replace("\u02c8", "'");
      }
      int i12 = 0 + (i10 + 1);
      int i13 = i12;
      while ((i13 < arrayOfByte1.length) && (arrayOfByte1[i13] != 13))
        i13++;
      if (i13 > i12)
        localDictionaryEntry3.pronunciation = (" /" + ArabicText.shapeArabic(new String(arrayOfByte1, i12, i13 - i12, "utf8"), new int[0]).replace("\u02c8", "'") + "/");
      int i16 = i13 + 1;
      int i17;
      for (i17 = i16; (i17 < arrayOfByte1.length) && (arrayOfByte1[i17] != 13); i17++);
      if (i17 > i16)
        localDictionaryEntry3.source = ArabicText.shapeArabic(new String(arrayOfByte1, i16, i17 - i16, this.charset).replace('\u064a', '\u06cc').replace('\u0649', '\u06cc').replace('\u0643', '\u06a9'), new int[0]);
      int i18 = 0 + (i17 + 1);
      int i19 = i18;
      while ((i19 < arrayOfByte1.length) && (arrayOfByte1[i19] != 13))
        i19++;
      if (i19 > i18)
        localDictionaryEntry3.example = new String(arrayOfByte1, i18, i19 - i18, this.charset);
      this.cache.put(Integer.valueOf(paramInt), localDictionaryEntry3);
      return localDictionaryEntry3;
    }
    catch (IOException localIOException)
    {
      return null;
    }
  }

  public final int getEntryCount()
  {
    int i = 0;
    try
    {
      if (this.indexBuffer != null)
        i = this.indexBuffer.length >> 3;
      else
        i = (int)(this.indexFile.length() >> 3);
    }
    catch (IOException localIOException)
    {
    }
    return i;
  }
}
