/*
 * Converts strings to and from a wrapped form: Base64 without line breaks, enclosed between a
 * fixed prefix and suffix. isWrapped tests for both markers, so unwrap returns any other string
 * unchanged. The server-key calls pass non-empty input to an external codec and return null or
 * empty input as is.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;

import com.autonavi.server.aos.serverkey;

/**
 * @description: 加解密
 */
public final class StringWrapCodec {
  private static final String WRAP_PREFIX = "qplxzg";
  private static final String WRAP_POSTFIX = "gffdge";

  /**
   * 判断字符串是否被封装过
   */
  public static boolean isWrapped(String s) {
    return !TextUtils.isEmpty(s)
        && s.startsWith(WRAP_PREFIX)
        && s.endsWith(WRAP_POSTFIX);
  }

  /**
   * 解密
   */
  public static String unwrap(String s) {
    if (isWrapped(s)) {
      // Markers are stripped before decoding; e.g. prefix + "YWJj" + suffix decodes to "abc". Both
      // directions use the platform default charset.
      String noWrapString = s.substring(WRAP_PREFIX.length(),
          s.length() - WRAP_POSTFIX.length());
      String realData = new String(Base64.decode(noWrapString, Base64.NO_WRAP));
      return realData;
    } else {
      return s;
    }
  }

  /**
   * 使用Base64进行加密
   */
  public static String wrap(String s) {
    String wrapString = WRAP_PREFIX +
        Base64.encodeToString(s.getBytes(), Base64.NO_WRAP) +
        WRAP_POSTFIX;
    return wrapString;
  }

  /**
   * 使用Server key方式进行加密
   */
  public static String encryptServerKey(String s) {
    if (TextUtils.isEmpty(s)) {
      return s;
    }
    return serverkey.amapEncodeV2(s);
  }

  /**
   * 使用Server Key方式进行解密
   */
  public static String decryptServerKey(String s){
    if (TextUtils.isEmpty(s)) {
      return s;
    }
    return serverkey.amapDecodeV2(s);
  }
}
