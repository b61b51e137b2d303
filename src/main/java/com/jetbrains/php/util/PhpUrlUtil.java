/*
 * Builds and reads URL query strings. joinUrl and joinQueryString append a QueryString's encoded
 * text to a URL or an existing query, and parseParameters turns a raw query back into a
 * name-to-value map.
 */
package com.jetbrains.php.util;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.text.StringTokenizer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class PhpUrlUtil {
  public static String joinUrl(@NotNull final String url, @NotNull final QueryString queryString) {
    if (!queryString.isEmpty()) {
      // The separator depends on whether a "?" is already present, so "a.php?x=1" plus y=2 gives
      // "a.php?x=1&y=2", while "a.php" gives "a.php?y=2".
      return url + (url.contains("?") ? "&" : "?") + queryString.toString();
    }
    return url;
  }

  /**
   * Adds query string to the existing query
   *
   * @param prefix      Existing query
   * @param queryString Query string parameters
   * @return Joined query
   */
  public static String joinQueryString(@NotNull final String prefix, @NotNull final QueryString queryString) {
    if (!queryString.isEmpty()) {
      if (StringUtil.isEmpty(prefix)) {
        return queryString.toString();
      }
      return prefix + "&" + queryString.toString();
    }
    return prefix;
  }

  @NotNull
  public static Map<String, String> parseParameters(@NotNull String query) {
    final Map<String, String> parameters = new HashMap<String, String>();
    final StringTokenizer tokenizer = new StringTokenizer(query, "&");
    while (tokenizer.hasMoreTokens()) {
      final String token = tokenizer.nextToken();
      // Only the first two pieces are read, so "a=b=c" maps "a" to "b".
      final List<String> parts = StringUtil.split(token, "=", true);
      if (parts.size() > 0) {
        final String name = parts.get(0);
        if (parts.size() > 1) {
          parameters.put(name, parts.get(1));
        } else {
          // A token without "=" maps its name to null. A repeated name keeps its last value
          // because put overwrites.
          parameters.put(name, null);
        }
      }
    }
    return parameters;
  }
}
