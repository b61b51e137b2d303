// Stand-in for the IDE platform's VersionComparatorUtil: compares version strings part by part (numbers as numbers).
package com.intellij.util.text;

import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VersionComparatorUtil {
  private static final Pattern PART = Pattern.compile("\\d+|[a-zA-Z]+");

  private VersionComparatorUtil() {
  }

  public static int compare(@Nullable String v1, @Nullable String v2) {
    if (v1 == null) return v2 == null ? 0 : -1;
    if (v2 == null) return 1;
    List<String> a = parts(v1);
    List<String> b = parts(v2);
    for (int i = 0; i < Math.max(a.size(), b.size()); i++) {
      String x = i < a.size() ? a.get(i) : "0";
      String y = i < b.size() ? b.get(i) : "0";
      boolean xn = Character.isDigit(x.charAt(0));
      boolean yn = Character.isDigit(y.charAt(0));
      int c;
      if (xn && yn) {
        c = new java.math.BigInteger(x).compareTo(new java.math.BigInteger(y));
      }
      else if (xn != yn) {
        c = xn ? 1 : -1; // a number is newer than a qualifier such as "beta"
      }
      else {
        // Words compare alphabetically here; the platform ranks known qualifiers such as beta.
        c = x.compareToIgnoreCase(y);
      }
      if (c != 0) return c;
    }
    return 0;
  }

  private static List<String> parts(String version) {
    List<String> parts = new ArrayList<>();
    Matcher m = PART.matcher(version);
    while (m.find()) parts.add(m.group());
    return parts;
  }
}
