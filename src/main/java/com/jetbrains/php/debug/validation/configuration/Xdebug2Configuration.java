/*
 * Validates an Xdebug 2 remote-debugging setup and reports each finding as an info or error
 * message. The base class's validate runs first and calls the overridden hooks here for host, port
 * and connect-back results. Each hook names the Xdebug 2 "remote_*" setting in its message and
 * links its documentation. The shared settings myVersion, myHost, myPort, myLog and myProtocol
 * come from the superclass. This class adds checks for logging, remote enable, autostart, remote
 * mode and, on older versions, protocol, appending them after the base messages in that fixed
 * order.
 */
package com.jetbrains.php.debug.validation.configuration;

import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.config.PhpInfoValidationMessage;
import com.jetbrains.php.debug.PhpProjectDebugConfiguration;
import com.jetbrains.php.debug.xdebug.XdebugUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.jetbrains.php.PhpBundle.message;

public class Xdebug2Configuration extends XdebugConfiguration {
  private static final String XDEBUG_REMOTE_ENABLE_URL = "https://xdebug.org/docs/all_settings#remote_enable";
  private static final String XDEBUG_REMOTE_HOST_URL = "https://xdebug.org/docs/all_settings#remote_host";
  private static final String XDEBUG_REMOTE_PORT_URL = "https://xdebug.org/docs/all_settings#remote_port";
  private static final String XDEBUG_REMOTE_AUTOSTART_URL = "https://xdebug.org/docs/all_settings#remote_autostart";

  /**
   * These three settings are specific to Xdebug 2; the constructor passes everything else to the
   * superclass unchanged.
   */
  private final boolean myIsRemoteEnable;
  private final String myMode;
  private final boolean myIsAutostartEnabled;

  public Xdebug2Configuration(String version,
                              boolean isLoadedByZendExtension,
                              String protocol,
                              String host,
                              String port,
                              String log,
                              boolean isConnectBack,
                              boolean isRemoteEnable,
                              String mode,
                              boolean isAutostartEnabled) {
    super(version, isLoadedByZendExtension, protocol, host, port, log, isConnectBack);
    myIsRemoteEnable = isRemoteEnable;
    myMode = mode;
    myIsAutostartEnabled = isAutostartEnabled;
  }

  @Override
  protected PhpInfoValidationMessage onWrongHostConfigurationAsLocalhost(@Nullable String remoteAddr) {
    String description = message("php.web.server.validation.xdebug.debugger.host.description");
    // If remoteAddr is null or empty, the hint is left out and only the generic host description
    // remains.
    if (StringUtil.isNotEmpty(remoteAddr)) {
      description += message("php.web.server.validation.xdebug.debugger.host.remote.addr", "xdebug.remote_host", remoteAddr);
    }
    return PhpInfoValidationMessage.error(message("php.web.server.validation.xdebug.debugger.localhost", myHost),
                                          getDescriptionByMessage(description, XDEBUG_REMOTE_HOST_URL));
  }

  @Override
  protected PhpInfoValidationMessage onSuccessfulHostConfiguration() {
    // Reuses the same description key as the localhost error, but at info level, so a correct host
    // is still shown with its documentation reference.
    String description = getDescription("php.web.server.validation.xdebug.debugger.host.description", XDEBUG_REMOTE_HOST_URL);
    return PhpInfoValidationMessage.info(message("php.web.server.validation.xdebug.debugger.host", myHost), description);
  }

  @Override
  protected PhpInfoValidationMessage onWrongPortConfiguration(String portInIde) {
    // The message shows both values, for example server port 9000 against IDE port 9003, so the
    // user sees which side to change.
    String message = message("php.web.server.validation.xdebug.wrong.port", myPort, portInIde);
    String description = message("php.web.server.validation.xdebug.wrong.port.description", "xdebug.remote_port");
    return PhpInfoValidationMessage.error(message, getDescriptionByMessage(description, XDEBUG_REMOTE_PORT_URL));
  }

  @Override
  protected PhpInfoValidationMessage onConnectBackEnabled() {
    // Connect-back makes Xdebug ignore xdebug.remote_host, so this is informational rather than an
    // error.
    String description = message("php.web.server.validation.xdebug.option.is.ignored.description", "xdebug.remote_host");
    return PhpInfoValidationMessage.info(message("php.web.server.validation.xdebug.option.is.enabled", "Remote connect back"),
                                         getDescriptionByMessage(description, "https://xdebug.org/docs/all_settings#remote_connect_back"));
  }

  /**
   * Called from validate only when myLog is non-empty; the message carries the log path and no
   * description.
   */
  protected PhpInfoValidationMessage onLogEnabled() {
    return PhpInfoValidationMessage.info(message("php.web.server.validation.xdebug.remote.log", "Remote log", myLog), null);
  }

  @Override
  public void validate(@NotNull List<PhpInfoValidationMessage> messages,
                       PhpProjectDebugConfiguration.@Nullable State state,
                       @NotNull String serverHost,
                       @Nullable String remoteAddr) {
    // Running the base checks first keeps their messages ahead of the Xdebug 2 specific ones in
    // the list.
    super.validate(messages, state, serverHost, remoteAddr);

    if (StringUtil.isNotEmpty(myLog)) {
      messages.add(onLogEnabled());
    }
    // Remote debugging being off is an error, because the debugger cannot connect without it.
    if (!myIsRemoteEnable) {
      String description =
        getDescriptionByMessage(message("php.web.server.validation.xdebug.remote.is.not.enable.description", "xdebug.remote_enable=1"),
                                XDEBUG_REMOTE_ENABLE_URL);
      messages.add(PhpInfoValidationMessage.error(
        message("php.web.server.validation.xdebug.option.is.not.enabled.description", "Remote debug"), description));
    }

    // Autostart only produces an info message; it does not block debugging.
    if (myIsAutostartEnabled) {
      String description = getDescription("php.web.server.validation.xdebug.remote.autostart.description", XDEBUG_REMOTE_AUTOSTART_URL);
      messages.add(
        PhpInfoValidationMessage.info(message("php.web.server.validation.xdebug.option.is.enabled", "Remote autostart"), description));
    }

    // Mode comparison is case-sensitive: "req" and "jit" each get an info message. Anything else,
    // such as "REQ" or a null mode, is reported as an unsupported-mode error.
    if (StringUtil.equals(myMode, REQ_MODE)) {
      String description =
        getDescription("php.web.server.validation.xdebug.remote.mode.req.description", "https://xdebug.org/docs/all_settings#remote_mode");
      messages.add(PhpInfoValidationMessage.info(message("php.web.server.validation.xdebug.remote.mode.req"), description));
    }
    else if (StringUtil.equals(myMode, JIT_MODE)) {
      String description =
        getDescription("php.web.server.validation.xdebug.remote.mode.jit.description", "https://xdebug.org/docs/all_settings#remote_mode");
      messages.add(PhpInfoValidationMessage.info(message("php.web.server.validation.xdebug.remote.mode.jit"), description));
    }
    else {
      String message = message("php.web.server.validation.xdebug.mode.is.not.supported", myMode);
      // Unlike the other errors, this description consists only of the documentation reference.
      messages.add(PhpInfoValidationMessage.error(message, getDocumentation("https://xdebug.org/docs/all_settings#remote_mode")));
    }

    // The protocol check applies only to versions before 2.9, as reported by XdebugUtil. There
    // "dbgp" in any case passes, while a value such as "gdb" yields an error; newer versions skip
    // this check.
    if (XdebugUtil.isBeforeXdebug29(myVersion) && !StringUtil.equalsIgnoreCase(myProtocol, "dbgp")) {
      messages.add(PhpInfoValidationMessage.error(message("php.web.server.validation.xdebug.protocol.is.not.supported", myProtocol),
                                                  null));
    }
  }
}
