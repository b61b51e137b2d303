/*
 * Extension provider that adds a path mappings row, a label paired with a RemoteMappingsField, to
 * PHP project configuration. The component learns the chosen interpreter through
 * onInterpreterChange, which remembers the SDK data and points the field at that interpreter. In a
 * non-default, initialized project it also listens on the message bus for interpreter
 * configuration changes and replays the last remembered interpreter into the field. The field and
 * the subscription are both tied to one disposable that disposeUI releases.
 */
package com.jetbrains.php.remote.interpreter.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.remote.PhpRemoteSdkBundle;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;
import com.jetbrains.plugins.remotesdk.ui.RemoteMappingsField;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpPathMappingsComponentProvider extends PhpProjectConfigComponentProvider {
  private static final Logger LOG = Logger.getInstance(PhpPathMappingsComponentProvider.class);

  @Override
  public @NotNull PhpPathMappingsComponent create(@NotNull Project project) {
    return new PhpPathMappingsComponent(project);
  }

  @Override
  public boolean isChildComponent(@NotNull PhpProjectConfigComponent component) {
    // True only for components of this provider's own type.
    return component instanceof PhpPathMappingsComponent;
  }

  private static class PhpPathMappingsComponent extends PhpProjectConfigComponent {

    private final Project myProject;
    /**
     * Last data passed to onInterpreterChange; stays null until the first call, and always in the
     * default project.
     */
    private PhpRemoteSdkAdditionalData mySdkData;
    private final RemoteMappingsField myMappingsField;
    /**
     * Owns the mappings field and the interpreter change subscription; it is released only in disposeUI().
     */
    private final Disposable myDisposable;

    PhpPathMappingsComponent(@NotNull Project project) {
      myProject = project;
      myDisposable = Disposer.newDisposable();
      // Error callback: null or empty messages are ignored, and others are shown in an error
      // dialog and logged at debug level.
      myMappingsField = new RemoteMappingsField(project, "php", (@Nls String error) -> {
        if (StringUtil.isNotEmpty(error)) {
          Messages.showMessageDialog(myProject, error, PhpRemoteSdkBundle.message("dialog.title.can.not.evaluate.path.mappings"),
                                     Messages.getErrorIcon());
          LOG.debug("Can not evaluate path mappings due to: " + error);
        }
      }, myDisposable);
      // The default project gets a disabled field with an explanatory tooltip and no subscription.
      if (project.isDefault()) {
        myMappingsField.clearAndShowDisabled(PhpRemoteSdkBundle.message("PhpProjectConfigurable.path.mappings.default.project.error.tooltip"), null);
      }
      else if (myProject.isInitialized()) {
        // Skipped for a project that is not yet initialized, where the field is then updated only
        // through onInterpreterChange. The connection is bound to myDisposable, so disposeUI ends
        // it.
        myProject.getMessageBus().connect(myDisposable).subscribe(PhpRemoteInterpreterConfigurationForm.PhpRemoteInterpreterChangedListener.TOPIC, new PhpRemoteInterpreterConfigurationForm.PhpRemoteInterpreterChangedListener() {
          @Override
          public void configChanged() {
            // Needs an earlier onInterpreterChange with a non-empty interpreter id; otherwise only
            // a warning is logged.
            if (mySdkData != null && !StringUtil.isEmpty(mySdkData.getInterpreterId())) {
              onInterpreterChange(mySdkData.getInterpreterId(), mySdkData);
            }
            else {
              LOG.warn("Can not update path mappings presentation, because interpreter is not configured");
            }
          }
        });
      }
      init(myMappingsField.getField(), PhpRemoteSdkBundle.message("PhpProjectConfigurable.path.mappings"));
    }

    @Override
    public boolean isAvailable(@NotNull PhpRemoteSdkAdditionalData data) {
      // Shown for every interpreter, whatever its data.
      return true;
    }

    @Override
    public void onInterpreterChange(@NotNull String interpreterId, @NotNull PhpRemoteSdkAdditionalData data) {
      // In the default project the call is ignored, so neither mySdkData nor the field changes
      // there.
      if (!myProject.isDefault()) {
        mySdkData = data;
        myMappingsField.updateServerId(interpreterId, data);
      }
      else {
        LOG.debug("Path mappings are not available in default project settings");
      }
    }

    @Override
    public void disposeUI() {
      Disposer.dispose(myDisposable);
    }
  }
}
