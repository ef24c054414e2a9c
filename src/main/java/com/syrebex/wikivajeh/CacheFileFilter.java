/*
 * Lets cache cleanup list only files whose names are 31 or more characters long, so files with
 * shorter names in the data directory are never deleted there.
 */
package com.syrebex.wikivajeh;

import java.io.File;
import java.io.FilenameFilter;

final class CacheFileFilter implements FilenameFilter
{
    final SpeechManager speaker;

    CacheFileFilter(SpeechManager speaker)
    {
        this.speaker = speaker;
    }

    @Override
    public final boolean accept(File dir, String filename)
    {
        return filename.length() >= 31;
    }
}
