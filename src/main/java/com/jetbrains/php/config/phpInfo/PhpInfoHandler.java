/*
 * Collects PHP interpreter details from SAX parse events and turns them into a PhpInfo and
 * PhpNonPersistedInfo pair. The parser calls startElement once for each opening tag; it copies the
 * attributes of recognised elements into fields and ignores all other tags. getPhpInfos must be
 * called after parsing ends, because it checks the required fields and then builds both results.
 * The fields are never reset, so one instance collects everything from every document it is given.
 */
package com.jetbrains.php.config.phpInfo;

import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.SmartList;
import com.jetbrains.php.PhpBundle;

import gnu.trove.THashSet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class PhpInfoHandler extends DefaultHandler {
  private String myVersion;
  private String myHhvmVersion;
  private String myPathSeparator;
  private String myConfigurationFile;
  private String myAdditionalPhpIni;
  private String myPhpCliPath;
  private String myPhpCgiPath;
  /**
   * Debugger entries are appended in document order and kept even when the same one appears twice.
   */
  private final List<PhpDebuggerInfo> myDebuggers = new SmartList<>();
  /**
   * A set, so an extension listed twice is stored only once.
   */
  private final Set<String> myExtensions = new THashSet<>();
  private final Map<String, String> myConfigurationOptions = new HashMap<>();
  private String myRemoteHost;
  private @NlsSafe String myWarning;

  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes) {
    // Elements are matched by qualified name. SAX returns null for an absent attribute, and the
    // empty checks below treat null as missing.
    if ("php".equals(qName)) {
      myPathSeparator = attributes.getValue("path_separator");
      myVersion = attributes.getValue("version");
    } else if ("path_to_ini".equals(qName)) {
      String path = attributes.getValue("path");
      // The first non-empty path is kept, and any later path_to_ini elements are ignored.
      if (StringUtil.isNotEmpty(path) && StringUtil.isEmpty(myConfigurationFile)) {
        myConfigurationFile = path;
      }
    } else if ("additional_php_ini".equals(qName)) {
      String files = attributes.getValue("files");
      if (StringUtil.isNotEmpty(files)) {
        // Unlike path_to_ini, a later non-empty value replaces an earlier one.
        myAdditionalPhpIni = files;
      }
    } else if ("debugger".equals(qName)) {
      String extension = attributes.getValue("debug_extension");
      // A debugger without a debug_extension attribute gets a null extension list rather than an
      // empty one.
      SmartList<String> debugExtensions = StringUtil.isEmpty(extension) ? null : new SmartList<>(extension);
      myDebuggers.add(new PhpDebuggerInfo(attributes.getValue("name"), attributes.getValue("version"), debugExtensions));
    } else if ("php-cli".equals(qName)) {
      String path = attributes.getValue("path");
      if (StringUtil.isNotEmpty(path)) {
        myPhpCliPath = path;
      }
    } else if ("php-cgi".equals(qName)) {
      String path = attributes.getValue("path");
      if (StringUtil.isNotEmpty(path)) {
        myPhpCgiPath = path;
      }
    } else if ("extension".equals(qName)) {
      myExtensions.add(attributes.getValue("name"));
    } else if ("configuration_option".equals(qName)) {
      final String optionName = attributes.getValue("name");
      final String optionValue = attributes.getValue("global_value");
      // If an option name appears again, its later value overwrites the earlier one.
      myConfigurationOptions.put(optionName, optionValue);
    } else if (("ssh".equals(qName) || "wsl2".equals(qName)) && StringUtil.isEmpty(myRemoteHost)) {
      myRemoteHost = attributes.getValue("host");
    } else if ("warning".equals(qName)) {
      myWarning = attributes.getValue("message");
    } else if ("hhvm".equals(qName)) {
      myHhvmVersion = attributes.getValue("version");
    }
  }

  public @NotNull Pair<PhpInfo, PhpNonPersistedInfo> getPhpInfos() throws PhpInfoParseException {
    // The version and path separator are both required; if either is missing, a
    // PhpInfoParseException naming that item is thrown.
    if (StringUtil.isEmpty(myVersion)) {
      throw new PhpInfoParseException(PhpBundle.message("php.info.parse.exception", "php version"));
    }
    if (StringUtil.isEmpty(myPathSeparator)) {
      throw new PhpInfoParseException(PhpBundle.message("php.info.parse.exception", "path separator"));
    }
    // Any non-empty hhvm version marks the binary as HHVM; otherwise it is treated as plain PHP.
    final PhpBinaryType type = StringUtil.isEmpty(myHhvmVersion) ? PhpBinaryType.PHP : PhpBinaryType.HHVM;
    // The same configuration options map is passed to both result objects.
    return new Pair<>(new PhpInfo(myVersion, myPathSeparator, myDebuggers, myExtensions, myConfigurationOptions, myConfigurationFile,
                        myAdditionalPhpIni, myPhpCliPath, myPhpCgiPath, myRemoteHost, myWarning, type),
                      new PhpNonPersistedInfo(myConfigurationOptions));
  }

  public static class PhpInfoParseException extends Exception {
    public PhpInfoParseException(String message) {
      super(message);
    }
  }
}
