/*
 * Checks a national number against the regular expressions held in a phone number description,
 * compiling each pattern through one cache shared by both methods. The national-number check
 * accepts a whole match or, when allowed, a match at the start of the number, while the
 * possible-number check needs a whole match.
 */
package com.google.i18n.phonenumbers.a;

import com.google.i18n.phonenumbers.Phonemetadata;
import com.google.i18n.phonenumbers.RegexCache;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 基于正则表达式的电话号码匹配实现
 */
public final class RegexBasedMatcher implements MatcherApi {
  /**
   * 创建一个新的匹配器实例
   *
   * @return 返回匹配器
   */
  public static MatcherApi create() {
    return new RegexBasedMatcher();
  }

  /**
   * 缓存电话号码的正则表达式
   */
  private final RegexCache regexCache =
      new RegexCache(100);

  private RegexBasedMatcher() {
  }

  /**
   * 实现了父类的方法
   * @param nationalNumber 国际号码还是国内号码
   * @param numberDesc 电话号码描述
   * @param allowPrefixMatch 是否允许前匹配
   * @return 返回匹配结果
   */
  @Override
  public boolean matchesNationalNumber(
      String nationalNumber, Phonemetadata.PhoneNumberDesc numberDesc, boolean allowPrefixMatch)
  {
    Pattern nationalNumberPattern = regexCache.getPatternForRegex(numberDesc.getNationalNumberPattern());
    Matcher nationalNumberMatcher = nationalNumberPattern.matcher(nationalNumber);
    // For pattern "\d{3}" and number "12345", matches() fails but lookingAt() matches "123", so
    // the result is true only when allowPrefixMatch is true.
    return nationalNumberMatcher.matches() || (allowPrefixMatch && nationalNumberMatcher.lookingAt());
  }

  /**
   * 实现了父类方法
   * @param nationalNumber 国际号码还是国内号码
   * @param numberDesc 电话号码描述
   * @return 返回匹配结果
   */
  @Override
  public boolean matchesPossibleNumber(String nationalNumber, Phonemetadata.PhoneNumberDesc numberDesc) {
    Pattern possibleNumberPattern = regexCache.getPatternForRegex(numberDesc.getPossibleNumberPattern());
    Matcher possibleNumberMatcher = possibleNumberPattern.matcher(nationalNumber);
    // There is no prefix option here, so any trailing digits beyond the pattern make the result
    // false.
    return possibleNumberMatcher.matches();
  }
}
