// Stand-in for the IDE platform's SimpleJavaSdkType: plain Java SDKs given by their home folder.
package com.intellij.openapi.projectRoots;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SimpleJavaSdkType extends SdkType {
  public SimpleJavaSdkType() { super("SimpleJavaSdkType"); }

  @Override
  public boolean isValidSdkHome(@NotNull String path) { return JdkUtil.checkForJre(java.nio.file.Path.of(path)); }

  @Override
  public @NotNull String getPresentableName() { return "Java SDK"; }

  public @NotNull Sdk createJdk(@NotNull String name, @NotNull String home) {
    SimpleJavaSdkType type = this;
    return new Sdk() {
      @Override public @NotNull SdkTypeId getSdkType() { return type; }
      @Override public @NotNull String getName() { return name; }
      @Override public @Nullable String getVersionString() { return null; }
      @Override public @Nullable String getHomePath() { return home; }
      @Override public @Nullable SdkAdditionalData getSdkAdditionalData() { return null; }
      // This stub always throws, unlike the platform's SDK, which returns a modificator for
      // editing it.
      @Override public @NotNull SdkModificator getSdkModificator() { throw new UnsupportedOperationException("A plain Java SDK is not edited"); }
    };
  }
}
