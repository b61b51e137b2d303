/*
 * Models a detected PHPUnit version and answers whether command-line options may be used with it.
 * create splits the raw version string and picks one of three shapes: a plain release, an alpha or
 * beta build carrying a build date, or a build taken from a git checkout. Option checks look up a
 * minimum version per option in myOptionToSupportedVersion and compare it with the stored version.
 * The two subclasses change only how the printer check is decided.
 */
package com.jetbrains.php.phpunit;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.PhpTestFrameworkVersionDetector;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public class PhpUnitVersion {
  private static final Logger LOG = Logger.getInstance(PhpUnitVersion.class);
  private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
  private static final String ALPHA = "alpha";
  private static final String BETA = "beta";

  protected final String myVersion;
  /**
   * Maps an option to the lowest version accepted for it; an option absent from the map is
   * reported as unsupported.
   */
  protected final HashMap<String, String> myOptionToSupportedVersion = new HashMap<String, String>() {{
    put("--cache-result-file=", "7.3.0");
    put("--teamcity", "5.0.0");
  }};

  public PhpUnitVersion(@NotNull String version) {
    myVersion = version;
  }

  /**
   * Example: "7.4.0" has no dash and becomes a plain version; "beta-" plus a yyyy-MM-dd date
   * parses the part after the first dash; "7.4.0-5-gab12" keeps "7.4.0" and becomes a git build.
   * An alpha or beta whose date fails to parse is logged and falls through to the git-build case,
   * so its stored version is just "alpha" or "beta".
   */
  public static PhpUnitVersion create(@NotNull String fullVersion) {
    final int separator = fullVersion.indexOf("-");
    if (separator < 0) {
      return new PhpUnitVersion(fullVersion);
    }

    final String shortVersion = fullVersion.substring(0, separator);
    if (StringUtil.equals(shortVersion, ALPHA) || StringUtil.equals(shortVersion, BETA)) {
      try {
        final String date = fullVersion.substring(separator + 1);
        return new PhpUnitUnstableVersion(shortVersion, DATE_FORMAT.parse(date));
      }
      catch (ParseException e) {
        LOG.warn("Fail to parse phpunit build date", e);
      }
    }

    return new PhpUnitFromGitVersion(shortVersion);
  }

  public boolean isAfterPrinterChange() {
    return supportsOption("--teamcity");
  }

  public boolean isAfterCacheFileOptionAdded() {
    return supportsOption("--cache-result-file=");
  }

  /**
   * True only when the option is mapped and versionCompare ranks myVersion at or above the mapped
   * version, e.g. "7.3.0" for --cache-result-file=.
   */
  protected boolean supportsOption(String option) {
    if (myOptionToSupportedVersion.containsKey(option)) {
      final String edgeVersion = myOptionToSupportedVersion.get(option);
      return PhpTestFrameworkVersionDetector.versionCompare(myVersion, edgeVersion) >= 0;
    }
    return false;
  }

  @NotNull
  public String getVersion() {
    return myVersion;
  }

  private static class PhpUnitUnstableVersion extends PhpUnitVersion {
    private static final Date PRINTER_ADDED_DATE = new GregorianCalendar(2015, Calendar.SEPTEMBER, 20).getTime();

    private final Date myDate;

    PhpUnitUnstableVersion(@NotNull String version, @NotNull Date date) {
      super(version);
      myDate = date;
    }

    @Override
    public boolean isAfterPrinterChange() {
      // after() is strict, so a build dated exactly at the cutoff counts as before the change; the
      // cache-file check is not overridden and still compares the version string.
      return myDate.after(PRINTER_ADDED_DATE);
    }
  }

  private static class PhpUnitFromGitVersion extends PhpUnitVersion {
    PhpUnitFromGitVersion(@NotNull String version) {
      super(version);
    }

    @Override
    public boolean isAfterPrinterChange() {
      // Builds from the 5.0 and 5.1 lines are rejected here even though they pass the 5.0.0
      // minimum mapped for --teamcity.
      final boolean notFullySupported = StringUtil.startsWith(myVersion, "5.0") ||
                                        StringUtil.startsWith(myVersion, "5.1");
      return !notFullySupported && super.isAfterPrinterChange();
    }
  }
}
