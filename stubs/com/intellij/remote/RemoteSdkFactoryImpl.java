// Stand-in for the IDE platform's RemoteSdkFactoryImpl: makes an SDK from remote SDK data (home path, name, version) and sets it up.
package com.intellij.remote;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkType;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Component;
import java.util.Collection;

public abstract class RemoteSdkFactoryImpl<T extends RemoteSdkAdditionalData> {
  protected abstract @Nullable String getSdkVersion(@Nullable Project project, @NotNull T additionalData) throws RemoteSdkException;

  protected abstract @NotNull ProjectJdkImpl createSdk(@NotNull Collection<Sdk> existingSdks, @NotNull SdkType sdkType, @NotNull T additionalData,
                                                       @Nullable String sdkName);

  public abstract String getDefaultUnfinishedName();

  public abstract @NotNull String sdkName();

  public abstract String generateSdkHomePath(@NotNull T additionalData);

  protected abstract @NotNull SdkType getSdkType(@NotNull T additionalData);

  public abstract boolean canSaveUnfinished();

  protected abstract @NotNull String getSdkName(@NotNull T additionalData, @Nullable String sdkVersion);

  public abstract void initSdk(@NotNull Sdk sdk, @Nullable Project project, @Nullable Component ownerComponent);

  public static @NotNull String getDefaultUnfinishedInterpreterName(@NotNull String sdkName) { return "Remote " + sdkName + " interpreter"; }

  /** Makes the SDK: its version is asked for, then it is named, created and set up. */
  public @NotNull Sdk createRemoteSdk(@Nullable Project project, @NotNull T data, @Nullable Component owner, @NotNull Collection<Sdk> existingSdks)
    throws RemoteSdkException {
    String version = getSdkVersion(project, data);
    ProjectJdkImpl sdk = createSdk(existingSdks, getSdkType(data), data, getSdkName(data, version));
    sdk.setVersionString(version);
    initSdk(sdk, project, owner);
    return sdk;
  }
}
