/*
 * Validates an Xdebug 3 setup read from PHP info and appends info and error messages to a list the
 * caller supplies. The constructor only stores the raw option strings. The entry point, validate,
 * takes one of two paths. It runs the cloud checks when a cloud user id is present or the
 * project's cloud settings are enabled. Otherwise it runs the inherited checks and then parses the
 * mode, start_with_request and start_upon_error strings through small enums. Each enum's parse
 * throws NotMatchedException on an unknown value, and its caller turns that into an error message.
 * The protected overrides supply the Xdebug 3 wording and option names for the host, port and
 * connect-back results.
 */
package com.jetbrains.php.debug.validation.configuration;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpInfoValidationMessage;
import com.jetbrains.php.debug.PhpProjectDebugConfiguration;
import com.jetbrains.php.debug.xdebug.cloud.XdebugCloudSettings;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Xdebug3Configuration extends XdebugConfiguration {
  /**
   * Anchors into the Xdebug 3 settings reference, passed as the link part of message descriptions,
   * one per option this class reports on.
   */
  private static final String XDEBUG3_DEBUG_MODE = "https://3.xdebug.org/docs/all_settings#mode";
  private static final String XDEBUG3_REMOTE_HOST_URL = "https://3.xdebug.org/docs/all_settings#client_host";
  private static final String XDEBUG3_REMOTE_PORT_URL = "https://3.xdebug.org/docs/all_settings#client_port";
  private static final String XDEBUG3_START_WITH_REQUEST = "https://3.xdebug.org/docs/all_settings#start_with_request";
  private static final String XDEBUG3_START_UPON_ERROR = "https://3.xdebug.org/docs/all_settings#start_upon_error";
  private static final String XDEBUG3_CLIENT_DISCOVER_HEADER = "https://3.xdebug.org/docs/all_settings#client_discovery_header";
  private static final String XDEBUG3_CLIENT_DISCOVER_HOST = "https://3.xdebug.org/docs/all_settings#discover_client_host";

  /**
   * Raw comma-separated mode list, split and parsed only in parseDebugModes.
   */
  private final String myDebugModes;
  /**
   * Kept as raw text so that messages can echo exactly what was configured, whether it parses or
   * not.
   */
  private final String myStartWithRequest;
  private final String myStartUponError;
  private final boolean myIsDiscoverClientHost;
  private final String myClientDiscoveryHeader;
  /**
   * Cloud user id from the PHP side; a non-empty value sends validate down the cloud path.
   */
  private final String myCloudUserId;
  /**
   * Used only to look up the project's XdebugCloudSettings state.
   */
  private final Project myProject;

  /**
   * Checked exception that signals a config string matched no enum constant; every parse caller in
   * this class catches it and reports an error message instead of letting it escape.
   */
  private static class NotMatchedException extends Exception {
    NotMatchedException(String message) {
      super(message);
    }
  }

  private enum DebugMode {
    OFF, DEVELOP, COVERAGE, DEBUG, GCSTATS, PROFILE, TRACE;

    @NotNull
    static DebugMode parse(@NotNull String configStr) throws NotMatchedException {
      if (StringUtil.equals(configStr, "off")) {
        return OFF;
      }
      else if (StringUtil.equals(configStr, "develop")) {
        return DEVELOP;
      }
      else if (StringUtil.equals(configStr, "coverage")) {
        return COVERAGE;
      }
      else if (StringUtil.equals(configStr, "debug")) {
        return DEBUG;
      }
      else if (StringUtil.equals(configStr, "gcstats")) {
        return GCSTATS;
      }
      else if (StringUtil.equals(configStr, "profile")) {
        return PROFILE;
      }
      else if (StringUtil.equals(configStr, "trace")) {
        return TRACE;
      }

      throw new NotMatchedException("Unknown debug mode " + configStr);
    }

    @NotNull
    static String getOptionName() {
      // Human-readable label inserted into validation messages about this option.
      return "Debug Mode";
    }
  }

  private enum StartWithRequestMode {
    YES, NO, TRIGGER, DEFAULT;

    /**
     * Both "yes" and "1" map to YES, and "no" or an empty value maps to NO, so an unset option is
     * treated as NO.
     */
    static StartWithRequestMode parse(@NotNull String configStr) throws NotMatchedException {
      if (StringUtil.equals(configStr, "yes") || StringUtil.equals(configStr, "1")) {
        return YES;
      }
      else if (StringUtil.equals(configStr, "no") || StringUtil.isEmpty(configStr)) {
        return NO;
      }
      else if (StringUtil.equals(configStr, "trigger")) {
        return TRIGGER;
      }
      else if (StringUtil.equals(configStr, "default")) {
        return DEFAULT;
      }

      throw new NotMatchedException("Unknown start_with_request mode " + configStr);
    }

    @NotNull
    static String getOptionName() {
      return "Start With Request";
    }
  }

  private enum StartUponErrorMode {
    YES, NO, DEFAULT;

    /**
     * Unlike start_with_request, an empty value maps to DEFAULT here rather than NO.
     */
    static StartUponErrorMode parse(@NotNull String configStr) throws NotMatchedException {
      if (StringUtil.equals(configStr, "yes") || StringUtil.equals(configStr, "1")) {
        return YES;
      }
      else if (StringUtil.equals(configStr, "no")) {
        return NO;
      }
      else if (StringUtil.equals(configStr, "default") || StringUtil.isEmpty(configStr)) {
        return DEFAULT;
      }

      throw new NotMatchedException("Unknown start_upon_error mode " + configStr);
    }

    @NotNull
    static String getOptionName() {
      return "Start Upon Error";
    }
  }

  public Xdebug3Configuration(@NotNull Project project, String version, boolean isLoadedByZendExtension,
                              String remoteEnable, String remoteHost, String remotePort,
                              String log, boolean isRemoteConnectBackEnable,
                              String debugModes, String startWithRequest,
                              String startUponError, boolean idDiscoverClientHost, String clientDiscoveryHeader, String cloudUserId) {
    // The parent keeps the shared settings; myHost, myPort and myLog used below are its fields.
    super(version, isLoadedByZendExtension, remoteEnable, remoteHost, remotePort, log, isRemoteConnectBackEnable);
    myDebugModes = debugModes;
    myStartWithRequest = startWithRequest;
    myStartUponError = startUponError;
    myIsDiscoverClientHost = idDiscoverClientHost;
    myClientDiscoveryHeader = clientDiscoveryHeader;
    myCloudUserId = cloudUserId;
    myProject = project;
  }

  @Override
  protected PhpInfoValidationMessage onWrongHostConfigurationAsLocalhost(@Nullable String remoteAddr) {
    String message = PhpBundle.message("php.web.server.validation.xdebug.debugger.host.description");
    if (StringUtil.isNotEmpty(remoteAddr)) {
      message += PhpBundle.message("php.web.server.validation.xdebug.debugger.host.remote.addr", "xdebug.client_host", remoteAddr);
    }
    String description = getDescriptionByMessage(message, XDEBUG3_REMOTE_HOST_URL);
    return PhpInfoValidationMessage.error(PhpBundle.message("php.web.server.validation.xdebug.debugger.localhost", myHost), description);
  }

  @Override
  protected PhpInfoValidationMessage onSuccessfulHostConfiguration() {
    String description = getDescription("php.web.server.validation.xdebug.debugger.host.description", XDEBUG3_REMOTE_HOST_URL);
    return PhpInfoValidationMessage.info(PhpBundle.message("php.web.server.validation.xdebug.debugger.host", myHost), description);
  }

  @Override
  protected PhpInfoValidationMessage onWrongPortConfiguration(String portInIde) {
    // The headline shows both the configured port and the IDE's port so the mismatch is visible at
    // once.
    String message = PhpBundle.message("php.web.server.validation.xdebug.wrong.port", myPort, portInIde);
    String description =
      getDescriptionByMessage(PhpBundle.message("php.web.server.validation.xdebug.wrong.port.description", "xdebug.client_port"),
                              XDEBUG3_REMOTE_PORT_URL);
    return PhpInfoValidationMessage.error(message, description);
  }

  @Override
  protected PhpInfoValidationMessage onConnectBackEnabled() {
    // Connect-back is reported as info rather than an error; its description uses the "option is
    // ignored" text naming xdebug.client_host.
    String description = getDescriptionByMessage(
      PhpBundle.message("php.web.server.validation.xdebug.option.is.ignored.description", "xdebug.client_host"),
      "https://xdebug.org/docs/all_settings#remote_connect_back");
    return PhpInfoValidationMessage
      .info(PhpBundle.message("php.web.server.validation.xdebug.option.is.enabled", "Remote connect back"), description);
  }

  /**
   * Called only from validate when a log value is set; the message carries no description.
   */
  protected PhpInfoValidationMessage onLogEnabled() {
    return PhpInfoValidationMessage.info(PhpBundle.message("php.web.server.validation.xdebug.remote.log", "Log", myLog), null);
  }

  @Override
  protected void validateHost(@NotNull List<PhpInfoValidationMessage> messages, @NotNull String serverHost, @Nullable String remoteAddr) {
    // Header-based discovery takes precedence, so at most one of the two discovery messages is
    // added.
    if (myIsDiscoverClientHost && StringUtil.isNotEmpty(myClientDiscoveryHeader)) {
      String description = getDescriptionByMessage(
        PhpBundle.message("php.web.server.validation.xdebug3.discover.client.with.discover.header", myClientDiscoveryHeader),
        XDEBUG3_CLIENT_DISCOVER_HEADER);
      messages.add(PhpInfoValidationMessage.info(PhpBundle.message("php.web.server.validation.xdebug3.discover.client.message"),
                                                 description));
    }
    else if (myIsDiscoverClientHost) {
      String description = getDescription("php.web.server.validation.xdebug3.discover.client", XDEBUG3_CLIENT_DISCOVER_HOST);
      messages.add(PhpInfoValidationMessage.info(PhpBundle.message("php.web.server.validation.xdebug3.discover.client.message"),
                                                 description));
    }

    // The parent's host checks always run after the discovery notes, so the discovery messages
    // come first in the list.
    super.validateHost(messages, serverHost, remoteAddr);
  }

  private List<DebugMode> parseDebugModes(@NotNull List<PhpInfoValidationMessage> messages) {
    List<DebugMode> debugModes = new ArrayList<>();

    // For example "develop, debug" yields [DEVELOP, DEBUG]. Each bad token adds an error quoting
    // the whole string, so "foo,bar" adds two identical errors. An empty string splits into one
    // empty token, which fails to parse and adds an error.
    for (String modeName : myDebugModes.split(",")) {
      try {
        debugModes.add(DebugMode.parse(modeName.trim()));
      }
      catch (NotMatchedException e) {
        messages.add(PhpInfoValidationMessage.error(
          PhpBundle.message("php.web.server.validation.xdebug3.option.in.invalid.mode", DebugMode.getOptionName(), myDebugModes), null));
      }
    }

    return debugModes;
  }

  private StartWithRequestMode parseStartWithRequest(@NotNull List<PhpInfoValidationMessage> messages) {
    // Stays null when parsing fails; validate uses null to skip the info message for this option.
    StartWithRequestMode startWithRequestMode = null;
    try {
      startWithRequestMode = StartWithRequestMode.parse(myStartWithRequest);
    }
    catch (NotMatchedException e) {
      String description = getDescriptionByMessage(
        PhpBundle.message("php.web.server.validation.xdebug.option.is.not.enabled.description", StartWithRequestMode.getOptionName()),
        XDEBUG3_START_WITH_REQUEST);
      messages.add(PhpInfoValidationMessage.error(
        PhpBundle.message("php.web.server.validation.xdebug3.option.in.invalid.mode", StartWithRequestMode.getOptionName(), myStartWithRequest), description));
    }

    return startWithRequestMode;
  }

  private StartUponErrorMode parseStartUponError(@NotNull List<PhpInfoValidationMessage> messages) {
    // Same pattern as parseStartWithRequest: null signals an invalid value that has already been
    // reported as an error.
    StartUponErrorMode startUponErrorMode = null;
    try {
      startUponErrorMode = StartUponErrorMode.parse(myStartUponError);
    }
    catch (NotMatchedException e) {
      String description = getDescriptionByMessage(
        PhpBundle.message("php.web.server.validation.xdebug.option.is.not.enabled.description", StartUponErrorMode.getOptionName()),
        XDEBUG3_START_UPON_ERROR);
      messages.add(PhpInfoValidationMessage.error(
        PhpBundle.message("php.web.server.validation.xdebug3.option.in.invalid.mode", StartUponErrorMode.getOptionName(), myStartUponError), description));
    }

    return startUponErrorMode;
  }

  /**
   * We are doing here the following:
   * - checking whether all required options were set for enabling xdebug
   *
   * @param messages   all validation results will appear in that list
   * @param serverHost host name is used as default host for xdebug if nothing more was specified in php.ini
   * @param state some parameters which have been detected during validation
   */
  @Override
  public void validate(@NotNull List<PhpInfoValidationMessage> messages,
                       PhpProjectDebugConfiguration.@Nullable State state,
                       @NotNull String serverHost,
                       @Nullable String remoteAddr) {
    // Runs before the cloud branch, so the log note appears on both paths.
    if (StringUtil.isNotEmpty(myLog)) {
      messages.add(onLogEnabled());
    }
    // Either side having cloud turned on chooses the cloud path. The early return skips the
    // inherited checks and all the mode checks below.
    if (StringUtil.isNotEmpty(myCloudUserId) || XdebugCloudSettings.getInstance(myProject).getState().isEnabled()) {
      doValidationOfXdebugCloud(state, messages);
      return;
    }
    super.validate(messages, state, serverHost, remoteAddr);
    List<DebugMode> debugModes = parseDebugModes(messages);
    // DEBUG may appear anywhere in the list: "develop,debug" passes, while "off" or "profile"
    // alone reports an error.
    boolean isDebugSwitchedOn = debugModes.contains(DebugMode.DEBUG);
    if (!isDebugSwitchedOn) {
      String description = getDescriptionByMessage(
        PhpBundle.message("php.web.server.validation.xdebug.remote.is.not.enable.description", "xdebug.mode=debug"), XDEBUG3_DEBUG_MODE);
      messages.add(PhpInfoValidationMessage.error(PhpBundle.message("php.web.server.validation.xdebug.remote.is.not.enable"),
                                                  description));
    }
    // Parsing runs even when debug mode is off, so an invalid value is still reported.
    StartWithRequestMode startWithRequestMode = parseStartWithRequest(messages);
    // An info message is added for any valid value, including "no", to show the effective setting.
    if (startWithRequestMode != null) {
      String description = getDescription("php.web.server.validation.xdebug3.start.with.request.description", XDEBUG3_START_WITH_REQUEST);
      String message =
        PhpBundle.message("php.web.server.validation.xdebug3.option.is.enabled.message", StartWithRequestMode.getOptionName(), myStartWithRequest);
      messages.add(PhpInfoValidationMessage.info(message, description));
    }
    StartUponErrorMode startUponErrorMode = parseStartUponError(messages);
    if (startUponErrorMode != null) {
      String description = getDescription("php.web.server.validation.xdebug3.start.upon.error.description", XDEBUG3_START_UPON_ERROR);
      messages.add(PhpInfoValidationMessage.info(
        PhpBundle.message("php.web.server.validation.xdebug3.option.is.enabled.message", StartUponErrorMode.getOptionName(), myStartUponError),
        description));
    }
    // Debug mode plus trigger start is reported as emulating the "req" remote mode.
    if (isDebugSwitchedOn && startWithRequestMode == StartWithRequestMode.TRIGGER) {
      String description = getDescriptionByMessage(
        PhpBundle.message("php.web.server.validation.xdebug3.remote.mode.emulation.description", "req"),
        "https://xdebug.org/docs/all_settings#remote_mode");
      messages
        .add(PhpInfoValidationMessage.info(PhpBundle.message("php.web.server.validation.xdebug3.remote.mode.emulation.message", "req"),
                                           description));
    }
    // Debug mode plus start_upon_error=yes is reported as emulating the "jit" remote mode. A
    // DEFAULT or empty value does not count.
    if (isDebugSwitchedOn && startUponErrorMode == StartUponErrorMode.YES) {
      String description = getDescriptionByMessage(
        PhpBundle.message("php.web.server.validation.xdebug3.remote.mode.emulation.description", "jit"),
        "https://xdebug.org/docs/all_settings#remote_mode");
      messages
        .add(PhpInfoValidationMessage.info(PhpBundle.message("php.web.server.validation.xdebug3.remote.mode.emulation.message", "jit"),
                                           description));
    }
  }

  private void doValidationOfXdebugCloud(PhpProjectDebugConfiguration.@Nullable State state,
                                         @NotNull List<PhpInfoValidationMessage> messages) {
    // A null state skips the external-connection check.
    if (state != null && !state.isXDebugCanAcceptExternalConnections()) {
      messages.add(PhpInfoValidationMessage.error(
        PhpBundle.message("php.web.server.validation.xdebug3.cloud.xdebug.doesnt.accept.connections.message"), null));
    }
    // These two branches flag an enablement mismatch between php.ini and the IDE; the else-if
    // ensures at most one of them is reported.
    if (!StringUtil.isEmpty(myCloudUserId) && !XdebugCloudSettings.getInstance(myProject).getState().isEnabled()) {
      messages.add(PhpInfoValidationMessage.error(PhpBundle.message("php.web.server.validation.xdebug3.cloud.xdebug.disabled.message"), null));
    }
    else if (StringUtil.isEmpty(myCloudUserId) && XdebugCloudSettings.getInstance(myProject).getState().isEnabled()) {
      // The description suggests the php.ini line to add, with a placeholder for the user's id.
      String description = getDescriptionByMessage(PhpBundle.message("php.web.server.validation.xdebug.remote.is.not.enable.description", "xdebug.cloud_id=<YourCloudID>"), null);
      messages.add(PhpInfoValidationMessage.error(PhpBundle.message("php.web.server.validation.xdebug3.cloud.php.ini.xdebug.disabled.message"), description));
    }
    // The id comparison runs whatever the checks above found, so exactly one of the wrong-id error
    // or the correct-id info is added.
    String ideCloudId = XdebugCloudSettings.getInstance(myProject).getState().getCloudId();
    if (!myCloudUserId.equals(ideCloudId)) {
      // The description quotes both the IDE's id and the php.ini id so the user can see which one
      // differs.
      String description = getDescriptionByMessage(PhpBundle.message("php.web.server.validation.xdebug3.cloud.xdebug.wrong.cloud.id.description", ideCloudId, myCloudUserId), null);
      messages.add(PhpInfoValidationMessage.error(PhpBundle.message("php.web.server.validation.xdebug3.cloud.xdebug.wrong.cloud.id.message"), description));
    }
    else {
      messages.add(PhpInfoValidationMessage.info(PhpBundle.message(
        "php.web.server.validation.xdebug3.cloud.xdebug.correct.cloud.id.message"), null));
    }
  }
}
