package com.google.i18n.phonenumbers.a;

import com.google.i18n.phonenumbers.Phonemetadata;

/**
 * 电话号码匹配接口
 */
public interface MatcherApi {
  /**
   * 匹配号码
   * @param nationalNumber 国际号码或者国内号码
   * @param numberDesc 电话号码描述
   * @param allowPrefixMatch 是否允许前匹配
   * @return 返回是否匹配成功
   */
  boolean matchesNationalNumber(String nationalNumber, Phonemetadata.PhoneNumberDesc numberDesc,
            boolean allowPrefixMatch);

  /**
   * 匹配一个合理潜在的电话号码
   * @param nationalNumber 国际号码还是国内号码
   * @param numberDesc 电话号码描述
   * @return 返回匹配结果
   */
  boolean matchesPossibleNumber(String nationalNumber, Phonemetadata.PhoneNumberDesc numberDesc);
}
