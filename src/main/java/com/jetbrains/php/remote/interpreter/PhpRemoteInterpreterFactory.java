/*
 * Creates and initializes remote PHP interpreter SDKs on top of the platform's generic remote SDK
 * factory, keeping connection details in PhpRemoteSdkAdditionalData. No version is probed at
 * creation, so names use an unknown-interpreter label. initSdk first checks whether the
 * interpreter path is still the connection type's default and whether PHP actually runs there. If
 * it does not run, the path is replaced with the result of a remote "which php". Helper scripts
 * are uploaded only after that, and only for SSH-style connections.
 */
package com.jetbrains.php.remote.interpreter;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkType;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.projectRoots.impl.SdkConfigurationUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteSdkCredentials;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remote.RemoteSdkFactoryImpl;
import com.intellij.remote.ui.CredentialsEditorProvider;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.interpreters.PhpInterpretersConfigurable;
import com.jetbrains.php.config.interpreters.PhpInterpretersPhpInfoCacheImpl;
import com.jetbrains.php.config.interpreters.PhpSdkType;
import com.jetbrains.php.config.phpInfo.PhpInfo;
import com.jetbrains.php.config.phpInfo.PhpInfoUtil;
import com.jetbrains.php.remote.PhpRemoteTransfer;
import com.jetbrains.php.remote.interpreter.ui.PhpCreateRemoteSdkForm;
import com.jetbrains.plugins.remotesdk.SshCredentialsUtil;

import java.awt.Component;
import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpRemoteInterpreterFactory extends RemoteSdkFactoryImpl<PhpRemoteSdkAdditionalData> {
  private static final Logger LOG = Logger.getInstance(PhpRemoteInterpreterFactory.class);

  @Override
  protected @Nullable String getSdkVersion(@Nullable Project project, @NotNull PhpRemoteSdkAdditionalData additionalData) throws RemoteSdkException {
    // Returns null without contacting the host, which getSdkName turns into the
    // unknown-interpreter label.
    return null;
  }

  @Override
  protected @NotNull ProjectJdkImpl createSdk(@NotNull Collection<Sdk> existingSdks,
                                              @NotNull SdkType sdkType,
                                              @NotNull PhpRemoteSdkAdditionalData additionalData,
                                              @Nullable String sdkName) {
    return SdkConfigurationUtil.createSdk(existingSdks, generateSdkHomePath(additionalData), sdkType, additionalData, sdkName);
  }

  @Override
  public String getDefaultUnfinishedName() {
    return getDefaultUnfinishedInterpreterName(sdkName());
  }

  @Override
  public @NotNull String sdkName() {
    return PhpBundle.message("PhpInterpreter.php.sdk.type");
  }

  @Override
  public String generateSdkHomePath(@NotNull PhpRemoteSdkAdditionalData additionalData) {
    return additionalData.constructFullInterpreterPath(additionalData.getInterpreterPath());
  }

  @Override
  protected @NotNull SdkType getSdkType(@NotNull PhpRemoteSdkAdditionalData additionalData) {
    return PhpSdkType.getInstance();
  }

  @Override
  public boolean canSaveUnfinished() {
    return true;
  }

  @Override
  protected @NotNull String getSdkName(@NotNull PhpRemoteSdkAdditionalData additionalData, @Nullable String sdkVersion) {
    // Example: a null version and SDK id "abc" give "Remote  unknown interpreter(abc)", with two
    // spaces because the literal also starts with one, and version "8.1" gives "Remote 8.1(abc)".
    return "Remote " + (sdkVersion == null ? " unknown interpreter": sdkVersion)+"("+additionalData.getSdkId()+")";
  }

  @Override
  public void initSdk(@NotNull Sdk sdk, @Nullable Project project, @Nullable Component ownerComponent) {
    PhpRemoteSdkAdditionalData remoteSdkData = (PhpRemoteSdkAdditionalData)sdk.getSdkAdditionalData();
    // Assumes the SDK carries PhpRemoteSdkAdditionalData; any other data type makes the cast throw
    // ClassCastException.
    assert remoteSdkData != null;
    // The path is settled on remoteSdkData before the helpers are uploaded using credentials from
    // that same object.
    initSdkPath(project, remoteSdkData);
    initHelpers(project, ownerComponent, remoteSdkData);
  }

  private static void initHelpers(@Nullable Project project, @Nullable Component ownerComponent, @NotNull PhpRemoteSdkAdditionalData remoteSdkData) {
    // Connection types that do not produce SSH credentials skip the upload entirely.
    if (SshCredentialsUtil.producesSshSdkCredentials(remoteSdkData)) {
      try {
        RemoteSdkCredentials credentials = remoteSdkData.getRemoteSdkCredentials(project, true);
        PhpRemoteTransfer remoteTransfer = new PhpRemoteTransfer(project, ownerComponent, credentials);
        remoteTransfer.setTransferTaskModal(true);
        remoteTransfer.uploadHelpers();
      }
      catch (Exception e) {
        // Any failure while getting credentials or uploading propagates out of initSdk as an
        // unchecked exception.
        throw new IllegalStateException(e);
      }
    }
  }

  private static void initSdkPath(@Nullable Project project, @NotNull PhpRemoteSdkAdditionalData remoteSdkData) {
    // Detection is skipped without a project, and when the path differs from the connection type's
    // default.
    if (project != null && isDefaultPathToPhp(remoteSdkData)) {
      boolean phpExecutableValid = isPhpExecutableValid(project, remoteSdkData);
      if (!phpExecutableValid) {
        PhpRemoteInterpreterPathDetector detector = new PhpRemoteInterpreterPathDetector(project, null);
        try {
          remoteSdkData.setInterpreterPath(detector.findInterpreterPath(remoteSdkData));
        }
        catch (ExecutionException | InterruptedException e) {
          // On failure the default path stays in place and initialization continues with the
          // helper upload.
          LOG.warn("Failed detecting path to PHP for new interpreter");
        }
      }
    }
  }

  private static boolean isPhpExecutableValid(@NotNull Project project, @NotNull PhpRemoteSdkAdditionalData remoteSdkData) {
    try {
      // Running phpinfo at the current path is the validity test; either checked exception counts
      // as invalid.
      PhpInfo phpInfo = PhpInfoUtil.getPhpInfo(project, remoteSdkData.getInterpreterPath(), remoteSdkData, Collections.emptyList(), null);
      // A successful probe also leaves its PhpInfo in the project cache under the initialization
      // name.
      PhpInterpretersPhpInfoCacheImpl.getInstance(project).setPhpInfo(PhpInterpretersConfigurable.INTERPRETER_INITIALIZATION_NAME, phpInfo);
      return true;
    }
    catch (ExecutionException | InterruptedException e) {
      return false;
    }
  }

  private static boolean isDefaultPathToPhp(@NotNull PhpRemoteSdkAdditionalData remoteSdkData) {
    // Only connection types that are also CredentialsEditorProviders offer a default path; for
    // others it is null and the check returns false.
    CredentialsEditorProvider connectionType = ObjectUtils.tryCast(remoteSdkData.getRemoteConnectionType(), CredentialsEditorProvider.class);
    String path = connectionType != null ? connectionType.getDefaultInterpreterPath(PhpCreateRemoteSdkForm.BUNDLE_ACCESSOR) : null;
    // An empty default never matches, so an empty interpreter path is not treated as the default.
    return StringUtil.isNotEmpty(path) && StringUtil.equals(path, remoteSdkData.getInterpreterPath());
  }
}
