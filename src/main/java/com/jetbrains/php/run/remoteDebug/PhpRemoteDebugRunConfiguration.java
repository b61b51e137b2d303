/*
 * Defines a run configuration whose launch starts nothing: getState only validates the settings
 * and then returns an empty state. Settings holds a server name, a session id and a three-valued
 * filter choice, each persisted as an XML attribute through its getter. isFilterEnabled turns the
 * stored choice into a yes or no, falling back on whether a server name is set when no explicit
 * choice was stored. checkConfiguration validates the server and the session id only when
 * filtering is on, and getState turns configuration errors, but not warnings, into an
 * ExecutionException.
 */
package com.jetbrains.php.run.remoteDebug;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configuration.EmptyRunProfileState;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.configurations.RuntimeConfigurationWarning;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.RunConfigurationWithSuppressedDefaultRunAction;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.xmlb.annotations.Attribute;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.run.PhpRunConfiguration;
import com.jetbrains.php.run.PhpRunUtil;

import org.jetbrains.annotations.NotNull;

public class PhpRemoteDebugRunConfiguration extends PhpRunConfiguration<PhpRemoteDebugRunConfiguration.Settings>
  implements RunConfigurationWithSuppressedDefaultRunAction {

  /**
   * NOT_INITIALIZED means no explicit choice has been stored, so isFilterEnabled infers the answer
   * from the server name instead.
   */
  public enum FilterConnections {
    NOT_INITIALIZED, FILTER, NOT_FILTER
  }

  public static class Settings {

    /**
     * Stays null until a server is chosen; under NOT_INITIALIZED a null or empty name means
     * filtering is off.
     */
    private String myServerName = null;
    private String mySessionId = "";
    private FilterConnections myFilterState = FilterConnections.NOT_INITIALIZED;

    @Attribute("server_name")
    public String getServerName() {
      return myServerName;
    }

    public void setServerName(final String serverName) {
      myServerName = serverName;
    }

    @Attribute("session_id")
    public String getSessionId() {
      return mySessionId;
    }

    public void setSessionId(final String sessionId) {
      mySessionId = sessionId;
    }


    @Attribute("filter_connections")
    public FilterConnections getFilterState() {
      return myFilterState;
    }

    public void setFilterState(final FilterConnections filterState) {
      myFilterState = filterState;
    }

    /**
     * Example: NOT_INITIALIZED with server name "srv" gives true, with "" or null gives false;
     * FILTER gives true and NOT_FILTER gives false whatever the name.
     */
    public boolean isFilterEnabled() {
      if (myFilterState == FilterConnections.FILTER) {
        return true;
      }
      if (myFilterState == FilterConnections.NOT_INITIALIZED) {
        return StringUtil.isNotEmpty(getServerName());
      }

      return false;
    }
  }

  public PhpRemoteDebugRunConfiguration(final Project project, final ConfigurationFactory factory, final String name) {
    super(project, factory, name);
  }

  @NotNull
  @Override
  protected Settings createSettings() {
    return new Settings();
  }

  @NotNull
  @Override
  public SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
    return new PhpRemoteDebugRunConfigurationEditor(getProject());
  }

  @Override
  public RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment env) throws ExecutionException {
    try {
      // Warnings are caught and dropped so the run still proceeds, while any other configuration
      // exception stops it with the same message.
      checkConfiguration();
    }
    catch (RuntimeConfigurationWarning ignored) {
    }
    catch (RuntimeConfigurationException ex) {
      throw new ExecutionException(ex.getMessage());
    }

    // The empty state starts no process, so a run only validates the settings.
    return EmptyRunProfileState.INSTANCE;
  }

  public void checkConfiguration() throws RuntimeConfigurationException {
    final Settings settings = getSettings();
    // When filtering is off, no checks run at all, so an unknown server or an empty session id
    // passes.
    if (settings.isFilterEnabled()) {
      PhpRunUtil.checkServerConfigurationByServerName(getProject(), settings.getServerName());
      final String sessionId = settings.getSessionId();

      if (StringUtil.isEmpty(sessionId)) {
        throw new RuntimeConfigurationError(PhpBundle.message("PhpRemoteDebugRunConfigurationEditor.session.id.cannot.be.empty"));
      }
    }
  }
}
