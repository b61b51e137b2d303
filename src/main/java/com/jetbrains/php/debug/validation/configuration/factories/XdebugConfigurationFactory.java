/*
 * Turns one set of SAX attributes into an XdebugConfiguration in two steps. parseConfiguration
 * reads the attributes common to every Xdebug version into protected fields, then calls the
 * subclass hook, which reads its own attributes and builds the result from both.
 */
package com.jetbrains.php.debug.validation.configuration.factories;

import com.jetbrains.php.debug.validation.configuration.XdebugConfiguration;

import org.jetbrains.annotations.NotNull;
import org.xml.sax.Attributes;

public abstract class XdebugConfigurationFactory {
  protected String myVersion;
  protected boolean myIsLoadedByZendExtension;
  protected String myProtocol;
  protected String myHost;
  protected String myPort;
  protected String myLog;
  protected boolean myIsConnectBack;

  @NotNull
  public final XdebugConfiguration parseConfiguration(final @NotNull Attributes attributes) {
    // Flags are true only for the exact string "1"; a missing attribute gives false.
    myIsLoadedByZendExtension
      = "1".equals(attributes.getValue("zend_extension"));
    myVersion = attributes.getValue("version");
    myProtocol = attributes.getValue("protocol");
    myLog = attributes.getValue("log");
    myIsConnectBack
      = "1".equals(attributes.getValue("connect_back"));

    return doParseXdebugConfiguration(attributes);
  }

  /**
   * Subclasses read their version-specific attributes here and may overwrite shared fields, such
   * as myLog, before building the result.
   */
  protected abstract XdebugConfiguration doParseXdebugConfiguration(final Attributes attributes);
}
