// Stand-in for the IDE platform's ProjectJdkImpl: a plain SDK with its name, type, home path, version and data.
package com.intellij.openapi.projectRoots.impl;

import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.openapi.projectRoots.SdkModificator;
import com.intellij.openapi.projectRoots.SdkTypeId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProjectJdkImpl implements Sdk, SdkModificator {
  private final SdkTypeId myType;
  private String myName;
  private String myHomePath;
  private String myVersionString;
  private SdkAdditionalData myData;

  public ProjectJdkImpl(@NotNull String name, @NotNull SdkTypeId type) {
    myName = name;
    myType = type;
  }

  @Override public @NotNull SdkTypeId getSdkType() { return myType; }
  @Override public @NotNull String getName() { return myName; }
  @Override public void setName(@NotNull String name) { myName = name; }
  @Override public @Nullable String getHomePath() { return myHomePath; }
  @Override public void setHomePath(@Nullable String path) { myHomePath = path; }
  @Override public @Nullable String getVersionString() { return myVersionString; }
  @Override public void setVersionString(@Nullable String versionString) { myVersionString = versionString; }
  @Override public @Nullable SdkAdditionalData getSdkAdditionalData() { return myData; }
  @Override public void setSdkAdditionalData(@Nullable SdkAdditionalData data) { myData = data; }
  /**
   * This stub returns itself, so setters act at once; the platform edits a copy applied by
   * commitChanges.
   */
  @Override public @NotNull SdkModificator getSdkModificator() { return this; }
  @Override public void commitChanges() { }
}
