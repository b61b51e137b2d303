/*
 * Reads the Xdebug 2 settings from SAX attributes, on top of the shared ones the base factory has
 * already filled in, and packs all of them into an Xdebug2Configuration.
 */
package com.jetbrains.php.debug.validation.configuration.factories;

import com.jetbrains.php.debug.validation.configuration.Xdebug2Configuration;
import com.jetbrains.php.debug.validation.configuration.XdebugConfiguration;

import org.xml.sax.Attributes;

public class Xdebug2ConfigurationFactory extends XdebugConfigurationFactory {
  protected boolean myIsRemoteEnable;
  protected String myMode;
  protected boolean myIsAutostartEnabled;

  @Override
  protected XdebugConfiguration doParseXdebugConfiguration(final Attributes attributes) {
    // The base parseConfiguration never sets myHost and myPort, so this subclass fills them from
    // the plain "host" and "port" attributes.
    myHost = attributes.getValue("host");
    myPort = attributes.getValue("port");
    // Only the exact string "1" counts as enabled; a missing attribute (null), "0" or "true" all
    // give false.
    myIsRemoteEnable
      = "1".equals(attributes.getValue("enable"));
    myMode = attributes.getValue("mode");
    myIsAutostartEnabled
      = "1".equals(attributes.getValue("autostart"));

    // myVersion, myIsLoadedByZendExtension, myProtocol, myLog and myIsConnectBack come unchanged
    // from the base parseConfiguration, which runs first.
    return new Xdebug2Configuration(myVersion,
                                    myIsLoadedByZendExtension,
                                    myProtocol,
                                    myHost,
                                    myPort,
                                    myLog,
                                    myIsConnectBack,
                                    myIsRemoteEnable,
                                    myMode,
                                    myIsAutostartEnabled);
  }
}
