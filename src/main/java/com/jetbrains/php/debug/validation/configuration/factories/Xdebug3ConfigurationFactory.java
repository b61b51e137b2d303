/*
 * Reads the Xdebug 3 settings, whose attribute names carry an "xdebug3_" prefix, on top of the
 * shared fields set by the base factory. It then builds an Xdebug3Configuration that also receives
 * the project given at construction.
 */
package com.jetbrains.php.debug.validation.configuration.factories;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.debug.validation.configuration.Xdebug3Configuration;
import com.jetbrains.php.debug.validation.configuration.XdebugConfiguration;

import org.jetbrains.annotations.NotNull;
import org.xml.sax.Attributes;

public class Xdebug3ConfigurationFactory extends XdebugConfigurationFactory {
  protected String myDebugModes;
  protected String myStartWithRequest;
  protected String myStartUponError;
  protected boolean myIsDiscoverClientHost;
  protected String myClientDiscoveryHeader;
  protected String myCloudUserId;

  /**
   * Kept only so it can be passed to each Xdebug3Configuration this factory builds.
   */
  protected final Project myProject;

  public Xdebug3ConfigurationFactory(final @NotNull Project project) {
    myProject = project;
  }

  @Override
  protected XdebugConfiguration doParseXdebugConfiguration(final Attributes attributes) {
    myDebugModes = attributes.getValue("xdebug3_debug_mode");
    myHost = attributes.getValue("xdebug3_host");
    myPort = attributes.getValue("xdebug3_port");
    // Overwrites the value the base class read from the plain "log" attribute. An absent
    // xdebug3_log therefore gives null even when "log" was present.
    myLog = attributes.getValue("xdebug3_log");
    // The autostart attribute is stored as the start-with-request string as it stands, without
    // being turned into a boolean.
    myStartWithRequest = attributes.getValue("xdebug3_autostart");
    myStartUponError = attributes.getValue("xdebug3_start_upon_error");
    // Only the exact value "1" turns discovery on; anything else, including a missing attribute,
    // leaves it false.
    myIsDiscoverClientHost = "1".equals(attributes.getValue("xdebug3_discover_client_host"));
    myClientDiscoveryHeader = attributes.getValue("xdebug3_client_discovery_header");
    myCloudUserId = attributes.getValue("xdebug3_cloud_userid");

    // myVersion, myIsLoadedByZendExtension, myProtocol and myIsConnectBack come from the base
    // parseConfiguration, which runs before this method.
    return new Xdebug3Configuration(myProject,
                                    myVersion,
                                    myIsLoadedByZendExtension,
                                    myProtocol,
                                    myHost,
                                    myPort,
                                    myLog,
                                    myIsConnectBack,
                                    myDebugModes,
                                    myStartWithRequest,
                                    myStartUponError,
                                    myIsDiscoverClientHost,
                                    myClientDiscoveryHeader,
                                    myCloudUserId);
  }
}
