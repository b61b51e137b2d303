/*
 * Reads the output of a server-side validation script, joins it into one string and scans it as
 * XML with a SAX handler, collecting the php.ini path, additional ini files, server name, remote
 * address and debugger settings. The handler writes into local Ref holders and a list, which parse
 * hands to the constructor once parsing ends. Empty output, malformed XML and read failures each
 * become a PhpWebServerValidationException with a short message and a hint for the user.
 */
package com.jetbrains.php.debug.validation;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.SmartList;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.debug.validation.configuration.PhpDebugConfiguration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class PhpWebServerEnvironmentConfiguration {

  private static final Logger LOG = Logger.getInstance(PhpWebServerEnvironmentConfiguration.class);

  /**
   * Path from the first path_to_ini element whose path attribute is non-empty; null when there is
   * none.
   */
  private final String myConfigurationFile;
  private final String myServerName;
  private final String myRemoteAddr;
  /**
   * Last non-empty files value of an additional_php_ini element; null when there is none.
   */
  private final String myAdditionalPhpIni;
  private final List<PhpDebugConfiguration> myDebugConfigurations;

  public PhpWebServerEnvironmentConfiguration(final @Nullable String configurationFile, final @Nullable String additionalPhpIni,
                                              final @Nullable String serverName, final @Nullable String remoteAddr,
                                              final @NotNull List<PhpDebugConfiguration> debugConfigurations) {
    myConfigurationFile = configurationFile;
    myAdditionalPhpIni = additionalPhpIni;
    myServerName = serverName;
    myRemoteAddr = remoteAddr;
    myDebugConfigurations = debugConfigurations;
  }

  /**
   * The reader is read to its end before parsing starts. SAX errors are reported as a format
   * failure, and I/O errors as a fetch failure.
   */
  public static @NotNull PhpWebServerEnvironmentConfiguration parse(final @NotNull Project project, final @NotNull BufferedReader reader)
    throws PhpWebServerValidationException {
    final List<PhpDebugConfiguration> debuggers = new SmartList<>();
    final Ref<String> additionalPhpIni = new Ref<>(null);
    final Ref<String> configurationFile = new Ref<>();
    final Ref<String> serverName = new Ref<>(null);
    final Ref<String> remoteAddr = new Ref<>(null);
    final StringBuilder result = new StringBuilder();
    try {
      String line = reader.readLine();
      // Only the first line is checked: a blank first line fails even when later lines carry the
      // XML.
      if (line == null || StringUtil.isEmpty(line)) {
        throw new PhpWebServerValidationException(PhpBundle.message("php.web.server.validation.script.result.is.empty"), null);
      }
      result.append(line);
      // Lines are appended without separators, so line breaks vanish: "<a" followed by "/>"
      // becomes "<a/>".
      while ((line = reader.readLine()) != null) {
        result.append(line);
      }
      final XMLReader xr = XMLReaderFactory.createXMLReader();
      // the script output comes from the server, so external entities are not resolved
      xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
      xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      xr.setContentHandler(new DefaultHandler() {
        @Override
        public void startElement(final String uri, final String localName, final String qName, final Attributes attributes)
          throws SAXException {
          if ("path_to_ini".equals(qName)) {
            final String path = attributes.getValue("path");
            // The isNull check keeps the first non-empty path: if path_to_ini gives /a/php.ini and
            // then /b/php.ini, the result is /a/php.ini.
            if (StringUtil.isNotEmpty(path) && configurationFile.isNull()) {
              configurationFile.set(path);
            }
          }
          else if ("additional_php_ini".equals(qName)) {
            final String files = attributes.getValue("files");
            // Unlike path_to_ini, each later non-empty files value overwrites the earlier one.
            if (StringUtil.isNotEmpty(files)) {
              additionalPhpIni.set(files);
            }
          }
          else if ("debugger".equals(qName)) {
            // Each debugger element adds one entry, so repeated elements give several
            // configurations in document order.
            debuggers.add(PhpDebugConfiguration.parse(project, attributes));
          }
          else if ("server".equals(qName)) {
            // Both values are overwritten on every server element, and become null when an
            // attribute is missing.
            serverName.set(attributes.getValue("server_name"));
            remoteAddr.set(attributes.getValue("remote_addr"));
          }
        }
      });
      // trim drops leading whitespace, which the parser would reject if it came before an XML
      // declaration.
      xr.parse(new InputSource(new StringReader(result.toString().trim())));
    }
    catch (SAXException e) {
      // The raw joined output is logged, so the log shows what the server returned next to the
      // parser error.
      LOG.warn(result.toString());
      LOG.warn(e);
      @Nls
      final String description = "The failure may be caused by path mappings misconfiguration or warnings during script execution." +
                                 "<br>If mappings are properly configured please report the <a href=\"https://youtrack.jetbrains.com/issues/WI#newissue=yes\">issue</a>" +
                                 " with attached IDE log files (from 'Help|Show Log in Files').";
      throw new PhpWebServerValidationException(PhpBundle.message("php.web.server.validation.script.result.wrong.format"), description);
    }
    catch (IOException e) {
      LOG.warn(e);
      @Nls
      final String description =
        "The failure may be caused by request interruption.<br>Please check that the connection to the server is stable and try again.";
      throw new PhpWebServerValidationException(PhpBundle.message("php.web.server.validation.failed.to.fetch.script.result"), description);
    }
    // Values that were never set come out as null, and the debugger list is passed on as built.
    return new PhpWebServerEnvironmentConfiguration(configurationFile.get(), additionalPhpIni.get(), serverName.get(), remoteAddr.get(),
                                                    debuggers);
  }

  public @Nullable
  String getConfigurationFile() {
    return myConfigurationFile;
  }

  public @Nullable
  String getAdditionalPhpIni() {
    return myAdditionalPhpIni;
  }

  public @Nullable
  String getServerName() {
    return myServerName;
  }

  public @Nullable
  String getRemoteAddr() {
    return myRemoteAddr;
  }

  public @NotNull
  List<PhpDebugConfiguration> getDebugConfigurations() {
    return myDebugConfigurations;
  }
}
