/*
 * Plain holder for one record decoded by WordDictionary.getEntry.
 */
package com.syrebex.wikivajeh;

public final class DictionaryEntry
{
  public String definition;
  public String example;
  public int index;
  public String pronunciation;
  public String source;
  public String term;
}
