/*
 * Static helpers for checking Xdebug input: whether a string parses as an int, and how an Xdebug
 * version string compares with 2.9 and 3.0.
 */
package com.jetbrains.php.debug.xdebug;

import com.intellij.openapi.util.Version;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class XdebugUtil {
  public static final int DBGP_GLOBAL_CONTEXT_ID = 1;

  private XdebugUtil() {
  }

  /**
   * Accepts whatever Integer.parseInt accepts, including a leading sign as in "-5". Empty strings
   * and values beyond int range, such as "3000000000", return false.
   */
  public static boolean isInteger(@NotNull String value) {
    try {
      Integer.parseInt(value);
      return true;
    }
    catch (NumberFormatException e) {
      return false;
    }
  }

  public static boolean isBeforeXdebug29(@Nullable String version) {
    // Null or empty input, or a null result from Version.parseVersion, gives false, so an unknown
    // version never counts as older than 2.9.
    Version versionObj = StringUtil.isNotEmpty(version) ? Version.parseVersion(version) : null;
    return versionObj != null && versionObj.lessThan(2, 9);
  }

  public static boolean isAtLeastXdebug3(@Nullable String version) {
    // Follows the same rules as isBeforeXdebug29: "3.1" gives true, "2.9.8" gives false, and null
    // or empty input gives false.
    Version versionObj = StringUtil.isNotEmpty(version) ? Version.parseVersion(version) : null;
    return versionObj != null && versionObj.isOrGreaterThan(3, 0);
  }
}
