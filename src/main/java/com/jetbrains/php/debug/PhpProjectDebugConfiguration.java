/*
 * Holds a project's PHP debugger settings as a persisted component whose nested State bean is
 * written into the workspace file under the name "PhpDebugGeneral". The platform calls getState to
 * save and loadState to install a deserialized State, and callers reach the per-project instance
 * through getInstance and then read or change fields on that State. The annotated State getters
 * fix the XML attribute names, so changing an attribute string changes which stored values are
 * read back. getZendDebuggerHost either returns the user's configured host text or scans the
 * machine's network interfaces on a pooled thread, waiting at most two seconds.
 */
package com.jetbrains.php.debug;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ReportValue;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Property;
import com.intellij.util.xmlb.annotations.Transient;
import com.intellij.util.xmlb.annotations.XCollection;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NotNull;

/**
 * The "$WORKSPACE_FILE$" storage keeps these values in the per-user workspace file rather than in
 * the shared project files.
 */
@com.intellij.openapi.components.State(
  name = "PhpDebugGeneral",
  storages = {@Storage("$WORKSPACE_FILE$")}
)
public class PhpProjectDebugConfiguration implements PersistentStateComponent<PhpProjectDebugConfiguration.State> {
  private static final Logger LOG = Logger.getInstance(PhpProjectDebugConfiguration.class);
  // Loopback is always part of the detected host set and is the whole answer whenever detection
  // fails or times out.
  private static final String LOCALHOST = "127.0.0.1";

  // getState hands out this same object, so any change made to it through its setters is what gets
  // saved.
  private State myState;

  // Both Xdebug defaults seed the port list in this order, so a fresh State reports 9000 as its
  // single port and 9003 as the second entry.
  private static final int DEFAULT_XDEBUG_PORT = 9000;
  private static final int DEFAULT_XDEBUG3_PORT = 9003;
  private static final int DEFAULT_ZEND_DEBUGGER_DEBUG_PORT = 10137;
  private static final int DEFAULT_ZEND_DEBUGGER_SETTINGS_BROADCASTING_PORT = 20080;

  // Starting with a default State means getState never returns null, even before loadState has
  // run.
  public PhpProjectDebugConfiguration() {
    this.myState = new State();
  }

  public static PhpProjectDebugConfiguration getInstance(@NotNull Project project) {
    return project.getService(PhpProjectDebugConfiguration.class);
  }

  @Override
  @NotNull
  public State getState() {
    return this.myState;
  }

  @Override
  public void loadState(@NotNull State state) {
    // The passed object replaces the current one outright; nothing is merged field by field, so
    // earlier references to the old State stop affecting what is saved.
    this.myState = state;
  }

  // With auto-detection off, the configured text is returned as is, which is the empty string by
  // default. With it on, the caller blocks for up to two seconds while interfaces are scanned.
  @NotNull
  public String getZendDebuggerHost() {
    final State state = getState();
    if (!state.isZendDebuggerAutoDetectHosts()) {
      return state.getZendDebuggerConfiguredHosts();
    }
    return detectIdeHostSynchronously();
  }

  /**
   * Detects IDE hosts synchronously: runs detection in an application pool thread and waits for it
   */
  @NotNull
  public static String detectIdeHostSynchronously() throws ProcessCanceledException {
    // The caller sets this flag after a timeout or failure. The worker checks it only between
    // interfaces, so it stops at the next interface boundary instead of scanning the rest.
    final Ref<Boolean> isFinished = new Ref<>(false);
    try {
      // get(2, SECONDS) blocks the calling thread on the Future returned by the pooled task. The
      // value the task returns becomes this method's result.
      return ApplicationManager.getApplication().executeOnPooledThread(() -> {
        try {
          final Set<String> hosts = ContainerUtil.newHashSet(InetAddress.getLocalHost().getHostAddress(), LOCALHOST);
          Enumeration<NetworkInterface> i = NetworkInterface.getNetworkInterfaces();
          while (i.hasMoreElements() && !isFinished.get()) {
            NetworkInterface networkInterface = i.nextElement();
            for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
              final InetAddress broadcast = interfaceAddress.getBroadcast();
              // Only IPv4 interface addresses have a broadcast address, so IPv6 addresses are
              // skipped here and only IPv4 addresses are added.
              if (broadcast != null) {
                hosts.add(interfaceAddress.getAddress().getHostAddress());
              }
            }
          }
          return StringUtil.join(hosts, ",");
        }
        catch (UnknownHostException e) {
          return LOCALHOST;
        }
        catch (Exception e) {
          LOG.warn("Unexpected exception while getting local host settings", e);
          return LOCALHOST;
        }
      }).get(2, TimeUnit.SECONDS);
    }
    catch (InterruptedException | ExecutionException | TimeoutException e) {
      isFinished.set(true);
      LOG.warn(e);
      return LOCALHOST;
    }
  }

  // A serialization bean whose field initializers are the defaults a new project gets. Each
  // annotated getter and its matching setter form one stored attribute.
  public static class State {
    // local
    private boolean mySafeEvaluationMode = true;
    private boolean myImportUseStatementsFromContext = true;
    private boolean myEnableToStringObjectView = true;
    private boolean myShowArrayChildrenInRepl = true;
    private boolean myHideEmptySuperglobals = true;
    private boolean myBreakAtFirstLine = false;
    private boolean myShowUserDefinedConstants = true;
    private boolean myLocalPassConfigurationOptions = true;

    // listen part
    private boolean myIgnoreConnectionsThroughUnregisteredServers = false;
    private boolean myDetectPathMappingsFromDeploymentConfigurations = true;
    /**
     * The setter does not bound this value, so any int stored here is kept and saved.
     */
    private int myMaxSimultaneousConnections = 3;
    private boolean myListeningStarted = false;

    // Xdebug
    private List<Integer> myXDebugDebugPorts = ContainerUtil.newArrayList(DEFAULT_XDEBUG_PORT, DEFAULT_XDEBUG3_PORT);
    private boolean myXDebugShowAddresses = false;
    private boolean myXDebugCanAcceptExternalConnections = true;
    private boolean myXdebugForceBreakWhenNoPathMapping = true;
    private boolean myXdebugForceBreakWhenOutsideProject = true;

    // ZendDebugger / Z-Ray
    private int myZendDebuggerDebugPort = DEFAULT_ZEND_DEBUGGER_DEBUG_PORT;
    private int myZendDebuggerSettingsBroadcastingPort = DEFAULT_ZEND_DEBUGGER_SETTINGS_BROADCASTING_PORT;
    private boolean myZendDebuggerCanAcceptExternalConnections = true;
    private boolean myZendDebuggerAutoDetectIdeHosts = true;
    /**
     * This stays empty until the user sets it, and getZendDebuggerHost returns it unchanged when
     * auto-detection is off.
     */
    private String myZendDebuggerConfiguredIdeHosts = "";
    private boolean myZendDebuggerIgnoreZRaySystemRequests = true;

    private boolean myNotifyIfSessionWasFinishedWithoutBeingPaused = true;
    private boolean myShowPreConfigInRemoteDebug = true;
    private boolean myShowPreConfigInWebPage = true;

    @Attribute("safe_evaluation_mode")
    public boolean isSafeEvaluationMode() {
      return this.mySafeEvaluationMode;
    }

    public void setSafeEvaluationMode(boolean safeEvaluationMode) {
      this.mySafeEvaluationMode = safeEvaluationMode;
    }

    @Attribute("import_use_statements")
    public boolean isImportUseStatementsFromContext() {
      return this.myImportUseStatementsFromContext;
    }

    public void setImportUseStatementsFromContext(boolean importUseStatementsFromContext) {
      this.myImportUseStatementsFromContext = importUseStatementsFromContext;
    }

    @Attribute("enable_to_string_object_view")
    public boolean isEnableToStringObjectView() {
      return this.myEnableToStringObjectView;
    }

    public void setEnableToStringObjectView(boolean enableToStringObjectView) {
      this.myEnableToStringObjectView = enableToStringObjectView;
    }

    @Attribute("show_array_childrent_in_repl")
    public boolean isShowArrayChildrenInRepl() {
      return this.myShowArrayChildrenInRepl;
    }

    public void setShowArrayChildrenInRepl(boolean showArrayChildrenInRepl) {
      this.myShowArrayChildrenInRepl = showArrayChildrenInRepl;
    }

    @Attribute("hide_empty_superglobals")
    public boolean isHideEmptySuperglobals() {
      return this.myHideEmptySuperglobals;
    }

    /**
     * This inverse view is excluded from serialization, so only hide_empty_superglobals is stored.
     * Both the show and hide setters write the same field.
     */
    @Transient
    public boolean isShowEmptySuperglobals() {
      return !this.myHideEmptySuperglobals;
    }

    public void setHideEmptySuperglobals(boolean hideEmptySuperglobals) {
      this.myHideEmptySuperglobals = hideEmptySuperglobals;
    }

    /**
     * Passing true here stores false in the hide flag, keeping the two views consistent.
     */
    public void setShowEmptySuperglobals(boolean showEmptySuperglobals) {
      this.myHideEmptySuperglobals = !showEmptySuperglobals;
    }

    @Attribute("break_at_first_line")
    public boolean isBreakAtFirstLine() {
      return this.myBreakAtFirstLine;
    }

    public void setBreakAtFirstLine(boolean breakAtFirstLine) {
      this.myBreakAtFirstLine = breakAtFirstLine;
    }

    @Attribute("local_pass_configuration_options")
    public boolean isLocalPassConfigurationOptions() {
      return this.myLocalPassConfigurationOptions;
    }

    public void setLocalPassConfigurationOptions(boolean localPassConfigurationOptions) {
      this.myLocalPassConfigurationOptions = localPassConfigurationOptions;
    }

    @Attribute("ignore_connections_through_unregistered_servers")
    public boolean isIgnoreConnectionsThroughUnregisteredServers() {
      return this.myIgnoreConnectionsThroughUnregisteredServers;
    }

    public void setIgnoreConnectionsThroughUnregisteredServers(boolean value) {
      this.myIgnoreConnectionsThroughUnregisteredServers = value;
    }

    @Attribute("show_user_defined_constants")
    public boolean isShowUserDefinedConstants() {
      return this.myShowUserDefinedConstants;
    }

    public void setShowUserDefinedConstants(boolean value) {
      this.myShowUserDefinedConstants = value;
    }

    @Attribute("detect_path_mappings_from_deployment_configuration")
    public boolean isDetectPathMappingsFromDeploymentConfigurations() {
      return this.myDetectPathMappingsFromDeploymentConfigurations;
    }

    public void setDetectPathMappingsFromDeploymentConfigurations(boolean detectPathMappingsFromDeploymentConfigurations) {
      this.myDetectPathMappingsFromDeploymentConfigurations = detectPathMappingsFromDeploymentConfigurations;
    }

    /**
     * Marks this number as a value that the platform's settings statistics may record.
     */
    @ReportValue
    @Attribute("max_simultaneous_connections")
    public int getMaxSimultaneousConnections() {
      return this.myMaxSimultaneousConnections;
    }

    public void setMaxSimultaneousConnections(int maxSimultaneousConnections) {
      this.myMaxSimultaneousConnections = maxSimultaneousConnections;
    }

    @Attribute("xdebug_debug_can_accept_external_connections")
    public boolean isXDebugCanAcceptExternalConnections() {
      return this.myXDebugCanAcceptExternalConnections;
    }

    public void setXDebugCanAcceptExternalConnections(boolean XDebugCanAcceptExternalConnections) {
      this.myXDebugCanAcceptExternalConnections = XDebugCanAcceptExternalConnections;
    }

    // the first of the configured ports, or -1 when none is configured
    @Attribute("xdebug_debug_port")
    public int getXDebugDebugPort() {
      // For example, ports [9000, 9003] give 9000, and an empty list gives -1.
      return !this.myXDebugDebugPorts.isEmpty() ? this.myXDebugDebugPorts.get(0) : -1;
    }

    // replaces the first configured port; non-positive values are ignored
    public void setXDebugDebugPort(int XDebugDebugPort) {
      // For example, 9010 turns [9000, 9003] into [9010, 9003] and turns an empty list into
      // [9010]. Zero and negative values leave the list unchanged.
      if (XDebugDebugPort > 0) {
        if (this.myXDebugDebugPorts.isEmpty()) {
          this.myXDebugDebugPorts.add(XDebugDebugPort);
        }
        else {
          this.myXDebugDebugPorts.set(0, XDebugDebugPort);
        }
      }
    }

    /**
     * Without a wrapping tag, each port is written as its own xdebug_debug_ports element with a
     * port attribute, directly inside the state element.
     */
    @Property(surroundWithTag = false)
    @XCollection(elementName = "xdebug_debug_ports", valueAttributeName = "port")
    public List<Integer> getXDebugDebugPorts() {
      // Returns the live list, so a caller that changes it changes the stored ports.
      return myXDebugDebugPorts;
    }

    public void setXDebugDebugPorts(List<Integer> XDebugDebugPorts) {
      // Stores the given list reference itself, and later single-port updates modify that same
      // list.
      this.myXDebugDebugPorts = XDebugDebugPorts;
    }

    @Attribute("xdebug_force_break_when_no_path_mapping")
    public boolean isXdebugForceBreakWhenNoPathMapping() {
      return this.myXdebugForceBreakWhenNoPathMapping;
    }

    public void setXdebugForceBreakWhenNoPathMapping(boolean value) {
      this.myXdebugForceBreakWhenNoPathMapping = value;
    }

    @Attribute("xdebug_force_break_when_outside_project")
    public boolean isXdebugForceBreakWhenOutsideProject() {
      return this.myXdebugForceBreakWhenOutsideProject;
    }

    public void setXdebugForceBreakWhenOutsideProject(boolean xdebugForceBreakWhenOutsideProject) {
      this.myXdebugForceBreakWhenOutsideProject = xdebugForceBreakWhenOutsideProject;
    }

    @Attribute("zd_debug_port")
    public int getZendDebuggerDebugPort() {
      return myZendDebuggerDebugPort;
    }

    public void setZendDebuggerDebugPort(int zendDebuggerDebugPort) {
      myZendDebuggerDebugPort = zendDebuggerDebugPort;
    }

    @Attribute("zd_debug_can_accept_external_connections")
    public boolean isZendDebuggerCanAcceptExternalConnections() {
      return this.myZendDebuggerCanAcceptExternalConnections;
    }

    public void setZendDebuggerCanAcceptExternalConnections(boolean zendDebuggerCanAcceptExternalConnections) {
      this.myZendDebuggerCanAcceptExternalConnections = zendDebuggerCanAcceptExternalConnections;
    }

    @Attribute("zd_debug_auto_detect_ide_hosts")
    public boolean isZendDebuggerAutoDetectHosts() {
      return this.myZendDebuggerAutoDetectIdeHosts;
    }

    public void setZendDebuggerAutoDetectHosts(boolean zendDebuggerAutoDetectIdeHosts) {
      this.myZendDebuggerAutoDetectIdeHosts = zendDebuggerAutoDetectIdeHosts;
    }

    @Attribute("zd_debug_configured_ide_host")
    public String getZendDebuggerConfiguredHosts() {
      return this.myZendDebuggerConfiguredIdeHosts;
    }

    public void setZendDebuggerConfiguredHosts(String zendDebuggerConfiguredIdeHosts) {
      this.myZendDebuggerConfiguredIdeHosts = zendDebuggerConfiguredIdeHosts;
    }

    @Attribute("zd_debug_ignore_z_ray_system_requests")
    public boolean isZendDebuggerIgnoreZRaySystemRequests() {
      return this.myZendDebuggerIgnoreZRaySystemRequests;
    }

    public void setZendDebuggerIgnoreZRaySystemRequests(boolean zendDebuggerIgnoreZRaySystemRequests) {
      this.myZendDebuggerIgnoreZRaySystemRequests = zendDebuggerIgnoreZRaySystemRequests;
    }

    @Attribute("zd_settings_broadcasting_port")
    public int getZendDebuggerSettingsBroadcastingPort() {
      return myZendDebuggerSettingsBroadcastingPort;
    }

    public void setZendDebuggerSettingsBroadcastingPort(int zendDebuggerSettingsBroadcastingPort) {
      myZendDebuggerSettingsBroadcastingPort = zendDebuggerSettingsBroadcastingPort;
    }

    @Attribute("notify_if_session_was_finished_without_being_paused")
    public boolean isNotifyIfSessionWasFinishedWithoutBeingPaused() {
      return this.myNotifyIfSessionWasFinishedWithoutBeingPaused;
    }

    public void setNotifyIfSessionWasFinishedWithoutBeingPaused(boolean notifyIfSessionWasFinishedWithoutBeingPaused) {
      this.myNotifyIfSessionWasFinishedWithoutBeingPaused = notifyIfSessionWasFinishedWithoutBeingPaused;
    }

    @Attribute("listening_started")
    public boolean isListeningStarted() {
      // Saved like every other attribute, so its last value is written to the workspace and
      // restored by loadState.
      return this.myListeningStarted;
    }

    public void setListeningStarted(boolean listeningStarted) {
      this.myListeningStarted = listeningStarted;
    }

    @Attribute("show_pre_config_in_remote_debug")
    public boolean isShowPreConfigInRemoteDebug() {
      return this.myShowPreConfigInRemoteDebug;
    }

    public void setShowPreConfigInRemoteDebug(boolean showPreConfigInRemoteDebug) {
      this.myShowPreConfigInRemoteDebug = showPreConfigInRemoteDebug;
    }

    @Attribute("show_pre_config_in_web_page")
    public boolean isShowPreConfigInWebPage() {
      return this.myShowPreConfigInWebPage;
    }

    public void setShowPreConfigInWebPage(boolean showPreConfigInWebPage) {
      this.myShowPreConfigInWebPage = showPreConfigInWebPage;
    }
  }
}
