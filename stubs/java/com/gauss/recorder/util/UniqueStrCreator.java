// Stand-in for the Speex recorder (com.gauss.recorder.util.UniqueStrCreator): unique names from a prefix, the time and a counter.
package com.gauss.recorder.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class UniqueStrCreator {
    private static final AtomicInteger counter = new AtomicInteger();

    public static String createUniqueString(char prefix) {
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
        return prefix + time + (counter.incrementAndGet() % 1000);
    }
}
