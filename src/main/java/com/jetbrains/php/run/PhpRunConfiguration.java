/*
 * Base run configuration that owns a typed settings object and moves it to and from XML. Settings
 * are created once in the constructor and filled by readExternal. writeExternal serializes a copy,
 * so fixSettingsBeforeSerialization never alters the live settings. clone rebuilds the settings
 * through an unfiltered XML round trip. createProcessHandler turns PHP command settings into a
 * local or remote process handler.
 */
package com.jetbrains.php.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.LocatableConfigurationBase;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.process.KillableColoredProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.vfs.encoding.EncodingProjectManager;
import com.intellij.util.xmlb.SerializationFilter;
import com.intellij.util.xmlb.SkipDefaultValuesSerializationFilters;
import com.intellij.util.xmlb.XmlSerializer;
import com.jetbrains.php.config.commandLine.PhpCommandSettings;
import com.jetbrains.php.config.interpreters.PhpSdkAdditionalData;
import com.jetbrains.php.run.remote.PhpRemoteInterpreterManager;

import java.nio.charset.Charset;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpRunConfiguration<S> extends LocatableConfigurationBase implements PhpRunConfigurationHolder<S> {
  
  /**
   * Shared filter that omits values equal to their defaults when settings are written.
   */
  protected static final SkipDefaultValuesSerializationFilters FILTER = new SkipDefaultValuesSerializationFilters();
  
  
  private S mySettings;

  @Override
  public @NotNull final S getSettings() {
    return mySettings;
  }

  protected PhpRunConfiguration(Project project, ConfigurationFactory factory, String name) {
    super(project, factory, name);
    // createSettings is abstract and runs here, during construction, before any subclass fields
    // are initialised.
    mySettings = createSettings();
  }

  @Override
  public @NotNull PhpRunConfiguration<S> getRunConfiguration() {
    return this;
  }

  protected abstract @NotNull S createSettings();

  @Override
  public void readExternal(final @NotNull Element element) throws InvalidDataException {
    super.readExternal(element);

    final S settings = getSettings();
    // Values present in the element overwrite those in the existing settings object; absent ones
    // keep their current values.
    XmlSerializer.deserializeInto(settings, element);
    // Hook that runs after every read, including the read that clone performs.
    fixSettingsAfterDeserialization(settings);
  }

  protected void fixSettingsAfterDeserialization(final @NotNull S settings) {
    // do nothing by default
  }


  @Override
  public void writeExternal(final @NotNull Element element) throws WriteExternalException {
    doWriteExternal(element, FILTER);
  }

  private void doWriteExternal(final @NotNull Element element, final @Nullable SerializationFilter filter) {
    super.writeExternal(element);
    // Writing a copy lets fixSettingsBeforeSerialization change values for storage without
    // touching the settings in use.
    final S settings = cloneSettings();
    fixSettingsBeforeSerialization(settings);
    XmlSerializer.serializeInto(settings, element, filter);
  }

  protected void fixSettingsBeforeSerialization(final @NotNull S settings) {
    // do nothing by default
  }

  public ProcessHandler createProcessHandler(final @NotNull Project project,
                                             final @NotNull PhpCommandSettings command) throws ExecutionException {
    return createProcessHandler(project, command, false);
  }

  public ProcessHandler createProcessHandler(final @NotNull Project project,
                                             final @NotNull PhpCommandSettings command,
                                             boolean withPty) throws ExecutionException {
    return createProcessHandler(project, command, withPty, null);
  }

  public ProcessHandler createProcessHandler(final @NotNull Project project, 
                                             final @NotNull PhpCommandSettings command,
                                             boolean withPty,
                                             @Nullable GeneralCommandLine commandLine) throws ExecutionException {
    // The command is validated before any command line is built, so invalid settings fail before a
    // process starts.
    try {
      command.validateAndNotify(project);
      // A caller-supplied command line takes precedence; otherwise one is built from the command,
      // with or without a PTY.
      if (commandLine == null) {
        commandLine = command.createGeneralCommandLine(withPty);
      }
      
      if (command.isRemote()) {
        PhpRemoteInterpreterManager manager = PhpRemoteInterpreterManager.getInstance();
        // A null manager means remote support is unavailable, and the run fails with that message.
        if (manager == null) {
          throw new ExecutionException(PhpRemoteInterpreterManager.getRemoteInterpreterPluginIsDisabledErrorMessage());
        }
        PhpSdkAdditionalData data = command.getAdditionalData();
        assert data != null;
        return manager.
          getRemoteProcessHandler(project, command.getAdditionalData(), commandLine, showVerboseOutput(), command.getAdditionalMappings());
      }
      // Process output is decoded with the project's default encoding instead of the handler's own
      // choice.
      return new KillableColoredProcessHandler(commandLine) {
        @Override
        public Charset getCharset() {
          return EncodingProjectManager.getInstance(project).getDefaultCharset();
        }
      };
    }
    catch (PhpExternalExecutionException e) {
      // PhpExternalExecutionException passes through unchanged, while other execution and
      // interruption failures are wrapped with the project so the error can point to interpreter
      // settings.
      throw e;
    }
    catch (ExecutionException | InterruptedException e) {
      throw new PhpEditInterpreterExecutionException(project, e.getMessage(), e);
    }
  }

  protected boolean showVerboseOutput() {
    return true;
  }

  @Override
  public final RunConfiguration clone() {
    PhpRunConfiguration clone = (PhpRunConfiguration)super.clone();
    final Element element = new Element("tmp");
    // A null filter writes every value, defaults included, so the copy receives the full state.
    doWriteExternal(element, null);
    // The clone gets a fresh settings instance before reading, so the two configurations never
    // share one settings object.
    clone.mySettings = createSettings();
    clone.readExternal(element);
    return clone;
  }

  private S cloneSettings() {
    final Element element = new Element("tmp");
    // Round trip through a temporary element: serialize with the default-skipping filter, then
    // deserialize into a new instance from createSettings.
    XmlSerializer.serializeInto(getSettings(), element, FILTER);
    final S settings = createSettings();
    XmlSerializer.deserializeInto(settings, element);
    return settings;
  }
}
