/*
 * Orders files by last-modified time, oldest first, so cache cleanup can delete from the front of
 * the sorted array. Explicit comparisons are used instead of subtraction, so a long difference is
 * never narrowed to int.
 */
package com.syrebex.wikivajeh;

import java.io.File;
import java.util.Comparator;

final class LastModifiedComparator implements Comparator
{
    final SpeechManager speaker;

    LastModifiedComparator(SpeechManager speaker)
    {
        this.speaker = speaker;
    }

    @Override
    public final int compare(Object object1, Object object2)
    {
        File file1 = (File) object1;
        File file2 = (File) object2;

        long time1 = file1.lastModified();
        long time2 = file2.lastModified();

        return time1 < time2 ? -1 : (time1 == time2 ? 0 : 1);
    }
}
