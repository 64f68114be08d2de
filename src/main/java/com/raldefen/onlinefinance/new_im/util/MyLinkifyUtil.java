/*
 * Finds web addresses, email addresses and phone numbers in a Spannable and marks each one with a
 * MyLinkSpan that holds a normalized URL and its kind. addLinks first removes earlier MyLinkSpans.
 * It then collects LinkSpec entries through gatherLinks for the two regex patterns and
 * gatherTelLinks for phone numbers, and applies every spec as a span over its matched range. Spans
 * of other classes on the text stay in place.
 */
package com.raldefen.onlinefinance.new_im.util;

import android.telephony.PhoneNumberUtils;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Patterns;

import com.google.i18n.phonenumbers.PhoneNumberMatch;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 作用: 这是一个根据正则表达式自动给文本内容添加超链接的工具类
 * <p/>
 */
public class MyLinkifyUtil {

    /**
     * Returns true when at least one link was applied. Web matches are gathered first, then
     * emails, then phone numbers. Each spec becomes its own span, so a range matched by two kinds
     * gets two spans.
     */
    public static final boolean addLinks(Spannable text) {
        boolean hasLinks = false;

        MyLinkSpan[] old = text.getSpans(0, text.length(), MyLinkSpan.class);

        for (int i = old.length - 1; i >= 0; i--) {
            text.removeSpan(old[i]);
        }

        ArrayList<LinkSpec> links = new ArrayList<LinkSpec>();
        // Linkify.sUrlMatchFilter rejects a web match that directly follows an '@', leaving the
        // domain part of an email to the email pass.
        gatherLinks(links, text, Patterns.WEB_URL, new String[] {
            "http://", "https://", "rtsp://", "www."
        }, Linkify.sUrlMatchFilter, null, MyLinkSpan.TYPE_WEB);

        gatherLinks(links, text, Patterns.EMAIL_ADDRESS, new String[] {
            "mailto:"
        }, null, null, MyLinkSpan.TYPE_EMAIL);

        gatherTelLinks(links, text);

        if (links.size() != 0) {
            for (LinkSpec link : links) {
                applyLink(link.url, link.start, link.end, text, link.type);
            }
            hasLinks = true;
        }

        return hasLinks;
    }

    private static final void applyLink(String url, int start, int end, Spannable text, int type) {

        MyLinkSpan span = new MyLinkSpan(url, type);

        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of the match outside the link.
        text.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static void gatherLinks(ArrayList<LinkSpec> links, Spannable s, Pattern pattern,
            String[] schemes, Linkify.MatchFilter matchFilter, Linkify.TransformFilter transformFilter, int type) {
        Matcher m = pattern.matcher(s);

        while (m.find()) {
            int start = m.start();
            int end = m.end();

            if (matchFilter == null || matchFilter.acceptMatch(s, start, end)) {
                LinkSpec spec = new LinkSpec();
                String url = makeUrl(m.group(0), schemes, m, transformFilter);

                spec.url = url;
                spec.start = start;
                spec.end = end;
                spec.type = type;
                links.add(spec);
            }
        }
    }

    private static final void gatherTelLinks(ArrayList<LinkSpec> links, Spannable s) {

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        // POSSIBLE accepts numbers that are plausible by length without checking that they are
        // valid. Long.MAX_VALUE leaves the number of attempts unbounded.
        Iterable<PhoneNumberMatch> matches = phoneUtil.findNumbers(s.toString(),
                Locale.getDefault().getCountry(), // region assumed for numbers without '+'
                PhoneNumberUtil.Leniency.POSSIBLE,
                Long.MAX_VALUE
                );

        Iterator<PhoneNumberMatch> it = matches.iterator();
        while (it.hasNext()) {
            PhoneNumberMatch m = it.next();
            LinkSpec spec = new LinkSpec();

            // The span covers the raw text as written, while the URL keeps only digits and a
            // leading '+', e.g. "+1 (234) 567" gives "tel:+1234567".
            String url = "tel:" + normalizeNumber(m.rawString());
            spec.url = url;
            spec.start = m.start();
            spec.end = m.end();
            spec.type = MyLinkSpan.TYPE_TEL;

            links.add(spec);
        }
    }

    /**
     * A letter restarts the whole string after keypad conversion, so "1-800-FLOWERS" becomes
     * "1-800-3569377" and then "18003569377". A '+' is kept only as the first character, so "0+1"
     * gives "01". Null or empty input returns "".
     */
    public static String normalizeNumber(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }

        int len = str.length();
        StringBuilder ret = new StringBuilder();

        for (int i = 0; i < len; i++) {
            char c = str.charAt(i);
            // Character.digit() supports ASCII and Unicode digits (fullwidth,
            // Arabic-Indic, etc.)
            int digit = Character.digit(c, 10);
            if (digit != -1) {
                ret.append(digit);
            } else if (ret.length() == 0 && c == '+') {
                ret.append(c);
            } else if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
                return normalizeNumber(PhoneNumberUtils.convertKeypadLettersToDigits(str));
            }
        }

        return ret.toString();
    }

    private static final String makeUrl(String url, String[] prefixes, Matcher m, Linkify.TransformFilter filter) {
        if (filter != null) {
            url = filter.transformUrl(m, url);
        }

        boolean hasPrefix = false;

        for (int i = 0; i < prefixes.length; i++) {
            if (url.regionMatches(true, 0, prefixes[i], 0, prefixes[i].length())) {
                hasPrefix = true;

                // Fix capitalization if necessary
                if (!url.regionMatches(false, 0, prefixes[i], 0, prefixes[i].length())) {
                    url = prefixes[i] + url.substring(prefixes[i].length());
                }

                break;
            }
        }

        if (!hasPrefix) {
            url = prefixes[0] + url;
        }

        return url;
    }
}
