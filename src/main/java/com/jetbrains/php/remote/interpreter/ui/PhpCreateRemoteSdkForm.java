/*
 * PHP form for configuring a remote interpreter connection, built on the generic remote SDK form.
 * Shared UI texts are looked up in PHP's message bundle, and credential types are limited to PHP
 * contributions. SDK data is created from an interpreter path, and the connection type is locked
 * once data is loaded. One constructor fixes the SDK scope to project level and accepts an
 * optional validator. The other takes the caller's scope controller and an interpreter component,
 * and passes no validator.
 */
package com.jetbrains.php.remote.interpreter.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.remote.ext.CredentialsLanguageContribution;
import com.intellij.remote.ui.BundleAccessor;
import com.intellij.remote.ui.CreateRemoteSdkForm;
import com.intellij.remote.ui.RemoteSdkEditorContainer;
import com.intellij.remote.ui.SdkScopeController;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.FilteringIterator;
import com.jetbrains.php.remote.PhpRemoteSdkBundle;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;
import com.jetbrains.php.settingsSummary.util.PhpCredentialsContribution;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCreateRemoteSdkForm extends CreateRemoteSdkForm<PhpRemoteSdkAdditionalData> {

  /**
   * Routes both message lookups of the base form to PHP's bundle instead of a platform one.
   */
  public static final BundleAccessor BUNDLE_ACCESSOR = new BundleAccessor() {
    @Override
    public @NotNull String message(@NotNull String key, Object... params) {
      return PhpRemoteSdkBundle.message(key, params);
    }

    @Override
    public @Nullable String messageOrNull(@NotNull String key, Object... params) {
      return PhpRemoteSdkBundle.INSTANCE.messageOrNull(key, params);
    }
  };

  public PhpCreateRemoteSdkForm(@Nullable Project project,
                                @NotNull RemoteSdkEditorContainer container,
                                @Nullable Runnable validator) {
    super(project, container, ProjectLevelOnlySdkScopeController.INSTANCE, validator, BUNDLE_ACCESSOR);
  }

  public PhpCreateRemoteSdkForm(@NotNull Project project,
                                @NotNull PhpRemoteInterpreterComponent interpreterComponent,
                                @NotNull SdkScopeController sdkScopeController) {
    super(project, interpreterComponent, sdkScopeController, null, BUNDLE_ACCESSOR);
  }

  @Override
  public void init(@NotNull PhpRemoteSdkAdditionalData data) {
    super.init(data);
    // Runs after super.init, so the type panel is disabled once the form has been filled from
    // data, and the connection type can no longer be switched.
    disableChangeTypePanel();
  }

  @Override
  protected @NotNull List<CredentialsLanguageContribution> getContributions() {
    //noinspection unchecked
    return ContainerUtil.filter(CredentialsLanguageContribution.EP_NAME.getExtensionList(),
                                (Condition)FilteringIterator.instanceOf(PhpCredentialsContribution.class));
  }

  @Override
  protected @NotNull PhpRemoteSdkAdditionalData doCreateSdkData(@NotNull String interpreterPath) {
    return new PhpRemoteSdkAdditionalData(interpreterPath);
  }

  /**
   * Scope controller that only allows project-level SDKs.
   */
  private static final class ProjectLevelOnlySdkScopeController implements SdkScopeController {

    /**
     * Single shared instance; the controller holds no state, so one object serves every form.
     */
    private static final ProjectLevelOnlySdkScopeController INSTANCE = new ProjectLevelOnlySdkScopeController();

    @Override
    public boolean isProjectLevelSupported() {
      return true;
    }

    @Override
    public boolean isProjectLevel() {
      return true;
    }

    @Override
    public void addListener(@NotNull final SdkScopeChangeListener listener) {
    }

    @Override
    public void setProjectLevel(boolean projectLevel) {
      // Setting project level to true is a no-op. Passing false throws, so callers cannot move the
      // SDK to application level.
      if (!projectLevel) {
        throw new IllegalArgumentException("Moving SDK to application level is not supported");
      }
    }
  }
}
