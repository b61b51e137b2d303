/*
 * Edits a remote PHP interpreter in the settings UI by stacking a connection form, obtained from
 * the SDK's process manager, above the inherited interpreter panel. For phpinfo reloads, command
 * runs and the open-file action, createSdkData builds fresh SDK data from the form's current
 * values and stamps it with the interpreter id captured at construction. isModified and apply
 * compare or copy form data into the stored SDK data before deferring to the superclass. init
 * seeds phpinfo from the project cache, and reloadPhpInfo later replaces it by querying the remote
 * interpreter. The form's UI is released through a Disposable that disposeUIResources disposes.
 */
package com.jetbrains.php.remote.interpreter.ui;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteSdkCredentials;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remote.ui.RemoteSdkEditorContainer;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.interpreters.PhpConfigurationFileAction;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpreterComponent;
import com.jetbrains.php.config.interpreters.PhpInterpretersPhpInfoCacheImpl;
import com.jetbrains.php.config.interpreters.PhpSdkAdditionalData;
import com.jetbrains.php.config.phpInfo.PhpInfo;
import com.jetbrains.php.config.phpInfo.PhpInfoUtil;
import com.jetbrains.php.config.phpInfo.PhpNonPersistedInfo;
import com.jetbrains.php.remote.PhpRemoteInterpreterManagerImpl;
import com.jetbrains.php.remote.PhpRemoteProcessManager;
import com.jetbrains.php.remote.PhpRemoteSdkBundle;
import com.jetbrains.php.remote.PhpRemoteTransfer;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;
import com.jetbrains.php.run.remote.PhpRemoteInterpreterManager;
import com.jetbrains.php.ui.ResultMessage;
import com.jetbrains.plugins.remotesdk.RemoteSdkUtil;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpRemoteInterpreterComponent extends PhpInterpreterComponent implements RemoteSdkEditorContainer {
  private static final Logger LOG = Logger.getInstance(PhpRemoteInterpreterComponent.class);
  private final Project myProject;
  private final String myInterpreterId;
  private String myInterpreterName;
  private final PhpInplaceInterpreterForm myInterpreterForm;
  private final String myHelpersPath;
  /**
   * Exposed through getDisposable and disposed once in disposeUIResources, which in turn tears
   * down the form's UI.
   */
  private final Disposable myDisposable = new Disposable() {
    public void dispose() {
      if (myInterpreterForm != null) {
        myInterpreterForm.disposeUI();
      }
    }
  };

  public PhpRemoteInterpreterComponent(@NotNull Project project, @NotNull PhpRemoteSdkAdditionalData sdkData, @NotNull String interpreterName) {
    super(project, sdkData);

    myProject = project;
    myHelpersPath = sdkData.getHelpersPath();
    myInterpreterId = sdkData.getInterpreterId();
    myInterpreterForm = newSdkForm(myProject, sdkData);
    // Runs last so the interpreter name and cached phpinfo are set after the form exists.
    init(interpreterName);
  }

  /**
   * Asks the process manager for a form matching the SDK data; if that throws ExecutionException,
   * the warning is logged and the generic edit form is used, so the constructor always gets a
   * non-null form.
   */
  private @NotNull PhpInplaceInterpreterForm newSdkForm(@NotNull Project project, @NotNull PhpRemoteSdkAdditionalData sdkData) {
    try {
      return PhpRemoteProcessManager.getInstance(sdkData).newSdkForm(project, sdkData, this);
    } catch (ExecutionException e) {
      LOG.warn(e);
    }
    return new PhpInplaceEditRemoteSdkForm(project, this);
  }

  public String getCustomIniPath() {
    return myCustomIniTextField.getText();
  }

  @Override
  protected void init(@NotNull String interpreterName) {
    super.init(interpreterName);
    myInterpreterName = interpreterName;
    // Persisted phpinfo comes from the project cache keyed by interpreter name, while
    // non-persisted info is cleared because only a live reload supplies it.
    myLastLoadedInfo = PhpInterpretersPhpInfoCacheImpl.getInstance(myProject).getPhpInfo(interpreterName);
    myLastLoadedNonPersistedInfo = null;
  }

  @Override
  public JPanel getMainPanel() {
    // Builds a new panel on every call: top-aligned, no gaps, children stretched horizontally but
    // not vertically, with the form's components first and the inherited panel last.
    final JPanel myMainPanel = new JPanel(new VerticalFlowLayout(0, 0, 0, true, false));
    final List<JComponent> components = myInterpreterForm.getAllComponents();
    for (JComponent component : components) {
      myMainPanel.add(component);
    }
    myMainPanel.add(super.getMainPanel());
    return myMainPanel;
  }

  @Override
  protected @NotNull ResultMessage reloadPhpInfo() {
    final PhpRemoteInterpreterManager manager = PhpRemoteInterpreterManager.getInstance();
    // A null manager means the remote plugin is unavailable, so an error is returned and the
    // cached phpinfo stays as it was.
    if (manager == null) {
      return new ResultMessage(PhpRemoteInterpreterManager.getRemoteInterpreterPluginIsDisabledErrorMessage(), MessageType.ERROR);
    }
    try {
      final PhpRemoteSdkAdditionalData sdkData = createSdkData();
      // The pair holds the persisted phpinfo first and the non-persisted part second; both are
      // stored before the display is refreshed.
      final Pair<PhpInfo, PhpNonPersistedInfo> pair = PhpInfoUtil.getWholePhpInfo(myProject, sdkData.getInterpreterPath(), sdkData,
                                                                                  getConfigurationOption(),
                                                                                  myMainPanel);
      myLastLoadedInfo = pair.getFirst();
      myLastLoadedNonPersistedInfo = pair.getSecond();
      resetPhpInfo();
      return new ResultMessage(PhpBundle.message("PhpInterpreterConfigurable.updated.phpinfo"), MessageType.INFO);
    }
    catch (Exception e) {
      // Any failure, including the RuntimeException createSdkData throws, clears both infos and
      // refreshes the view so stale data is not shown; the exception text is preferred over the
      // generic bundle message.
      LOG.warn("Can not update phpinfo", e);
      myLastLoadedInfo = null;
      myLastLoadedNonPersistedInfo = null;
      resetPhpInfo();
      final String message =
        StringUtil.notNullize(e.getMessage(), PhpBundle.message("PhpInterpreterConfigurable.can.not.updated.phpinfo"));
      return new ResultMessage(message, MessageType.ERROR);
    }
  }

  @Override
  protected boolean canReloadPhpInfo() {
    return true;
  }

  @Override
  protected @Nullable PhpConfigurationFileAction createOpenFileAction() {
    final PhpRemoteSdkAdditionalData data = createSdkData();
    // No open action is offered when the current form data does not support remote browsing.
    if (!PhpRemoteInterpreterManagerImpl.supportRemoteBrowseAction(data)) {
      return null;
    }
    return new PhpConfigurationFileAction(OPEN_IN_EDITOR) {
      @Override
      public void run(@Nullable String text) {
        // A null or empty path does nothing.
        if (StringUtil.isEmpty(text)) {
          return;
        }
        try {
          // SDK data is rebuilt at run time, so the form's current values are used rather than
          // those present when the action was created.
          final PhpRemoteSdkAdditionalData sdkData = createSdkData();
          final RemoteSdkCredentials credentials = sdkData.getRemoteSdkCredentials(myProject, false);
          // The remote file is opened only when the connection test succeeds.
          if (RemoteSdkUtil.testConnection(myMainPanel, credentials, false)) {
            final PhpRemoteTransfer transfer = new PhpRemoteTransfer(myProject, null, credentials);
            transfer.editRemoteFile(myInterpreterName, text);
          }
        }
        catch (InterruptedException e) {
          // Interruption is only logged; unlike ExecutionException it shows no dialog.
          LOG.warn("Can not open remote file by path '" + text + "'", e);
        }
        catch (ExecutionException e) {
          LOG.warn("Can not open remote file by path '" + text + "'", e);
          showErrorDialog(e.getMessage());
        }
      }

      private void showErrorDialog(@Nullable String error) {
        final String title = PhpRemoteSdkBundle.message("remote.interpreter.open.remote.file.title");
        final String message = PhpRemoteSdkBundle.message("remote.interpreter.can.not.open.remote.file", error);
        // The dialog is parented to the first form component, falling back to a project-level
        // dialog when the form has none.
        final List<JComponent> components = myInterpreterForm.getAllComponents();
        if (components.isEmpty()) {
          Messages.showErrorDialog(myProject, message, title);
        }
        else {
          Messages.showErrorDialog(components.get(0), message, title);
        }
      }
    };
  }

  @Override
  protected @Nullable ProcessOutput executeCommand(@NotNull String title, @NotNull String command) throws ExecutionException {
    final PhpRemoteInterpreterManager manager = PhpRemoteInterpreterManager.getInstance();
    // Requires the remote manager to be present.
    assert manager != null;
    try {
      final PhpRemoteSdkAdditionalData remoteData = createSdkData();
      // The command is passed as a single argument after the interpreter path.
      final GeneralCommandLine commandLine = new GeneralCommandLine(remoteData.getInterpreterPath(), command);
      return manager.getProcessOutput(myProject, remoteData, commandLine, title, myMainPanel);
    }
    catch (InterruptedException e) {
      // Interruption yields null instead of an exception.
      return null;
    }
  }

  /**
   * Wraps the checked RemoteSdkException in a RuntimeException after logging it, so callers
   * without a throws clause still fail loudly; reloadPhpInfo catches it via its generic Exception
   * handler.
   */
  private @NotNull PhpRemoteSdkAdditionalData createSdkData() {
    final PhpRemoteSdkAdditionalData remoteData;
    try {
      remoteData = myInterpreterForm.createSdkData();
    }
    catch (RemoteSdkException e) {
      LOG.error(e);
      throw new RuntimeException(e);
    }
    // The id captured at construction is applied so the data refers to the interpreter being
    // edited.
    remoteData.setInterpreterId(myInterpreterId);
    return remoteData;
  }
  
  @Override
  protected @NlsSafe String getInterpreterPath(@NotNull String name, @NotNull PhpSdkAdditionalData sdkAdditionalData,
                                               @NotNull PhpInterpreter phpInterpreter) {
    // Non-remote SDK data yields an empty path.
    return sdkAdditionalData instanceof PhpRemoteSdkAdditionalData ? ((PhpRemoteSdkAdditionalData)sdkAdditionalData).getInterpreterPath() : "";
  }

  @Override
  protected @NlsSafe String getNewFullInterpreterPath() throws RemoteSdkException {
    // The SDK id of the form's current data serves as the new full path.
    return myInterpreterForm.createSdkData().getSdkId();
  }

  @Override
  public void reset(@NotNull String name, @NotNull PhpSdkAdditionalData sdkAdditionalData, @NotNull PhpInterpreter phpInterpreter) {
    if (sdkAdditionalData instanceof PhpRemoteSdkAdditionalData) {
      // The form is reloaded from remote data before the superclass resets the shared fields.
      myInterpreterForm.init((PhpRemoteSdkAdditionalData)sdkAdditionalData);
    }

    super.reset(name, sdkAdditionalData, phpInterpreter);
  }

  @Override
  protected @NotNull @NlsSafe String getPresentableInterpreterPath(@NotNull String name, @NotNull PhpSdkAdditionalData sdkAdditionalData,
                                                                   @NotNull PhpInterpreter phpInterpreter) {
    // Guards against a null path from the remote data so the presentable path is never null.
    return StringUtil.notNullize(getInterpreterPath(name, sdkAdditionalData, phpInterpreter));
  }

  @Override
  public void apply(@NotNull PhpInterpreter phpInterpreter) throws RemoteSdkException, ConfigurationException {
    // Validation runs first; on failure its message becomes a ConfigurationException and nothing
    // is copied or applied.
    final ValidationInfo error = myInterpreterForm.validateRemoteInterpreter();
    if (error != null) {
      throw new ConfigurationException(error.message);
    }
    final PhpRemoteSdkAdditionalData sdkData = myInterpreterForm.createSdkData();
    // Copies the form's data into the stored SDK data, which is assumed to be remote, before the
    // superclass applies the rest.
    sdkData.copyToRemote((PhpRemoteSdkAdditionalData)mySdkAdditionalData);
    super.apply(phpInterpreter);
  }

  @Override
  protected String getInterpreterPath() {
    return myPathTextField.getText();
  }

  protected String getHelpersPath() {
    return myHelpersPath;
  }

  public boolean getIsProjectLevel() {
    return myIsProjectLevel.isSelected();
  }

  public void setIsProjectLevel(boolean val) {
    myIsProjectLevel.setSelected(val);
  }

  public void addListener(@NotNull final ChangeListener changeListener) {
    myIsProjectLevel.addChangeListener(changeListener);
  }

  @Override
  public boolean isModified(@NotNull String name, @NotNull PhpSdkAdditionalData sdkAdditionalData, @NotNull PhpInterpreter phpInterpreter) {
    // When the form cannot handle the stored connection type, the interpreter is reported
    // unmodified.
    if (!isSdkSupported(mySdkAdditionalData)) return false;
    // A difference between the stored path and the path text field counts as a change.
    if (!StringUtil.equals(((PhpRemoteSdkAdditionalData)mySdkAdditionalData).getInterpreterPath(),
                           getInterpreterPath())) {
      return true;
    }
    try {
      // Otherwise the full form data is compared; if building it fails, the exception is logged at
      // debug level and the superclass decides.
      if (!mySdkAdditionalData.equals(myInterpreterForm.createSdkData())) {
        return true;
      }
    }
    catch (RemoteSdkException e) {
      LOG.debug(e);
    }
    return super.isModified(name, sdkAdditionalData, phpInterpreter);
  }

  @Override
  protected boolean isSdkSupported(PhpSdkAdditionalData sdkData) {
    // Assumes remote SDK data and delegates to the form's connection-type check.
    return myInterpreterForm.isConnectionTypeSupported(((PhpRemoteSdkAdditionalData)sdkData).getRemoteConnectionType());
  }

  @Override
  protected void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    // The form is toggled along with the inherited controls.
    myInterpreterForm.setEnabled(enabled);
  }

  /**
   * Intentionally does nothing.
   */
  public void updateSize() {
  }

  @Override
  public void disposeUIResources() {
    if (myDisposable != null) {
      // The container's disposable, and with it the form UI, is released before the superclass
      // disposes its own resources.
      Disposer.dispose(myDisposable);
    }
    super.disposeUIResources();
  }

  @Override
  public @NotNull Disposable getDisposable() {
    return myDisposable;
  }
}
