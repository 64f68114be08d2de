// Stand-in for libphonenumber's obfuscated regex cache (com.google.i18n.phonenumbers.h): hands on to RegexCache.
package com.google.i18n.phonenumbers;

import java.util.regex.Pattern;

public class h {
    private final RegexCache cache;

    public h(int size) {
        cache = new RegexCache(size);
    }

    public Pattern a(String regex) {
        return cache.getPatternForRegex(regex);
    }
}
