/*
 * Turns Xdebug settings, read as XML attributes, into a list of validation messages. The static
 * parser reads the version attribute and passes the attributes to either the Xdebug 3 or the
 * Xdebug 2 factory, which build the concrete subclass. validate then appends its messages in a
 * fixed order: loaded extension, zend_extension loading, host, port and connect-back. Subclasses
 * supply the version-specific wording through the abstract hooks. The settings are final fields
 * set once in the constructor.
 */
package com.jetbrains.php.debug.validation.configuration;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpInfoValidationMessage;
import com.jetbrains.php.debug.PhpDebugUtil;
import com.jetbrains.php.debug.PhpProjectDebugConfiguration;
import com.jetbrains.php.debug.validation.configuration.factories.Xdebug2ConfigurationFactory;
import com.jetbrains.php.debug.validation.configuration.factories.Xdebug3ConfigurationFactory;
import com.jetbrains.php.debug.xdebug.XdebugUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.Attributes;

public abstract class XdebugConfiguration extends PhpDebugConfiguration {
  protected static final String XDEBUG_REMOTE_MODE_URL = "https://xdebug.org/docs/all_settings#remote_mode";
  protected static final String XDEBUG_REMOTE_CONNECT_BACK_URL = "https://xdebug.org/docs/all_settings#remote_connect_back";
  protected static final String DBGP = "dbgp";

  /**
   * Any parsed port below this bound that passes the IDE port check is reported as an error in
   * validate instead of an info message.
   */
  private static final int MIN_PORT = 1024;

  protected final String myVersion;
  protected final boolean myIsLoadedByZendExtension;
  protected final String myProtocol;
  protected final String myHost;
  /**
   * Kept as the raw string so that a malformed value becomes a format error in validate rather
   * than a parse failure here.
   */
  protected final String myPort;
  protected final String myLog;
  protected final boolean myIsConnectBack;

  protected XdebugConfiguration(@Nullable String version, boolean isLoadedByZendExtension, @Nullable String protocol, @Nullable String host,
                                @Nullable String port, @Nullable String log, boolean connectBack) {
    myVersion = version;
    myIsLoadedByZendExtension = isLoadedByZendExtension;
    myProtocol = protocol;
    myHost = host;
    myPort = port;
    myLog = log;
    myIsConnectBack = connectBack;
  }

  @NotNull
  public static XdebugConfiguration parseConfiguration(@NotNull Project project, @NotNull Attributes attributes) {
    String version = attributes.getValue("version");
    // Only the Xdebug 3 factory is given the project; every other version goes to the Xdebug 2
    // factory.
    if (XdebugUtil.isAtLeastXdebug3(version)) {
      XdebugConfiguration configuration = new Xdebug3ConfigurationFactory(project).parseConfiguration(attributes);
      return configuration;
    }

    XdebugConfiguration configuration = new Xdebug2ConfigurationFactory().parseConfiguration(attributes);
    return configuration;
  }

  protected abstract PhpInfoValidationMessage onWrongHostConfigurationAsLocalhost(@Nullable String remoteAddr);

  protected abstract PhpInfoValidationMessage onSuccessfulHostConfiguration();

  protected abstract PhpInfoValidationMessage onWrongPortConfiguration(String portInIde);

  protected abstract PhpInfoValidationMessage onConnectBackEnabled();

  protected void validateHost(@NotNull List<PhpInfoValidationMessage> messages, @NotNull String serverHost, @Nullable String remoteAddr) {
    // A null or empty host adds no host message at all.
    if (StringUtil.isNotEmpty(myHost)) {
      // The server counts as local if either the server host or the request's remote address is
      // localhost. For example, a remote server with host "localhost" goes to the wrong-host hook,
      // while a local server with the same host goes to the success hook.
      boolean isLocalServer = isLocalhost(serverHost) || isLocalhost(remoteAddr);
      if (!isLocalServer && isLocalhost(myHost)) {
        messages.add(onWrongHostConfigurationAsLocalhost(remoteAddr));
      }
      else {
        messages.add(onSuccessfulHostConfiguration());
      }
    }
  }

  @Override
  public void validate(@NotNull List<PhpInfoValidationMessage> messages,
                       @Nullable PhpProjectDebugConfiguration.State state,
                       @NotNull String serverHost,
                       @Nullable String remoteAddr) {
    // When the version is unknown, only the debugger name is shown, with no trailing space.
    String name = PhpDebugUtil.getDebuggerNameById("php.debugger.XDebug") + (myVersion == null ? "" : " " + myVersion);
    messages.add(PhpInfoValidationMessage.info(
      PhpBundle.message("php.web.server.validation.loaded.debugger.extension", name),
      null
    ));
    if (!myIsLoadedByZendExtension) {
      String description =
        getDescription("php.web.server.validation.xdebug.zend.extension.load.description", null);
      messages.add(PhpInfoValidationMessage.error(
        PhpBundle.message("php.web.server.validation.xdebug.zend.extension.load"),
        description
      ));
    }
    validateHost(messages, serverHost, remoteAddr);
    try {
      // parseInt throws on a null or non-numeric port, and the catch below turns that into a
      // format error. Because the catch takes any Exception, failures from the state or the hooks
      // inside this block also end up as that message.
      int port = Integer.parseInt(myPort);
      // Without a state there is no IDE port list, so only the range check runs. A port missing
      // from the IDE's list is reported with the state's single debug port as the expected value.
      if (state != null && !state.getXDebugDebugPorts().contains(port)) {
        String portInIde = String.valueOf(state.getXDebugDebugPort());
        messages.add(onWrongPortConfiguration(portInIde));
      }
      else {
        // For example, a port of 80 that is in the IDE list gives the error, and 9003 gives the
        // info message.
        if (port < MIN_PORT) {
          String description = PhpBundle.message("php.web.server.validation.xdebug.port.require.sudo.description");
          messages.add(PhpInfoValidationMessage.error(
            PhpBundle.message("php.web.server.validation.xdebug.port.require.sudo", myPort),
            description
          ));
        }
        else {
          messages.add(PhpInfoValidationMessage.info(
            PhpBundle.message("php.web.server.validation.xdebug.port", myPort),
            null
          ));
        }
      }
    }
    catch (Exception e) {
      messages.add(PhpInfoValidationMessage.error(
        PhpBundle.message("php.web.server.validation.xdebug.wrong.port.format", myPort),
        null
      ));
    }
    // Connect-back is checked last, whatever the host and port results were.
    if (myIsConnectBack) {
      messages.add(onConnectBackEnabled());
    }
  }
}
