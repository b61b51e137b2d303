/*
 * Finds out the installed Behat version through the shared PHP test-framework version detector.
 * This class supplies the command-line options, display name and progress title that the detector
 * uses. parse turns the printed output into a short numeric version or throws ExecutionException;
 * every rejection is also logged at debug level with the raw output.
 */
package com.jetbrains.php.behat.version;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.PhpTestFrameworkVersionDetector;
import com.jetbrains.php.behat.BehatBundle;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BehatVersionDetector extends PhpTestFrameworkVersionDetector<String> {
  private static final Logger LOG = Logger.getInstance(BehatVersionDetector.class);
  /**
   * --no-colors keeps colour escape codes out of the output, so the first token can be compared as
   * plain text.
   */
  private static final String[] VERSION_OPTIONS = new String[]{"--no-colors", "--version"};
  private static final String VERSION_PREFIX = "behat";
  @NlsSafe
  private static final String BEHAT = "Behat";
  /**
   * Created on the first getInstance call and reused after that.
   */
  private static BehatVersionDetector myInstance;

  public static BehatVersionDetector getInstance() {
    if (myInstance == null) {
      myInstance = new BehatVersionDetector();
    }
    return myInstance;
  }

  @Override
  @NotNull
  protected String getPresentableName() {
    return BEHAT;
  }

  @Override
  protected String @NotNull [] getVersionOptions() {
    return VERSION_OPTIONS;
  }

  @Override
  @NotNull
  protected String getTitle() {
    return BehatBundle.message("php.behat.getting.behat.version");
  }

  @NotNull
  @Override
  public String parse(@Nullable String output) throws ExecutionException {
    // Null output is treated as empty. For example, "Behat version 3.8.1" splits on spaces into
    // ["Behat", "version", "3.8.1"].
    List<String> split = StringUtil.split(StringUtil.notNullize(output).trim(), " ");
    // Output needs at least a prefix token and a version token.
    if (split.size() < 2) {
      String message = BehatBundle.message("php.behat.configuration.ui.can.not.parse.version", output);
      LOG.debug(message);
      throw new ExecutionException(message);
    }
    // The case-insensitive check accepts "Behat" as well as "behat".
    if (!StringUtil.equalsIgnoreCase(split.get(0), VERSION_PREFIX)) {
      String message = BehatBundle.message("php.behat.configuration.ui.can.not.parse.version", output);
      LOG.debug(message);
      throw new ExecutionException(message);
    }
    // The last token is taken as the version, whatever words come between it and the prefix.
    String fullVersion = split.get(split.size() - 1).trim();
    // Anything from the first hyphen on is dropped, so "3.0.0-RC1" becomes "3.0.0".
    String shortVersion = StringUtil.split(fullVersion, "-").get(0).trim();

    // The short version must start with a digit, so a token such as "dev" from "dev-master" is
    // rejected.
    if (!shortVersion.isEmpty() && StringUtil.isDecimalDigit(shortVersion.charAt(0))) {
      return shortVersion;
    }
    else {
      String message = BehatBundle.message("php.behat.configuration.ui.can.not.parse.version", output);
      LOG.debug(message);
      throw new ExecutionException(message);
    }
  }
}
