// Stand-in for the IDE platform's SdkConfigurationUtil: makes an SDK with a name no other SDK has.
package com.intellij.openapi.projectRoots.impl;

import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.openapi.projectRoots.SdkType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

public final class SdkConfigurationUtil {
  private SdkConfigurationUtil() { }

  public static @NotNull ProjectJdkImpl createSdk(@NotNull Collection<? extends Sdk> allSdks, @NotNull String homePath, @NotNull SdkType sdkType,
                                                  @Nullable SdkAdditionalData additionalData, @Nullable String customSdkSuggestedName) {
    String name = customSdkSuggestedName != null ? customSdkSuggestedName : sdkType.suggestSdkName(null, homePath);
    String unique = name;
    for (int i = 1; nameTaken(allSdks, unique); i++) unique = name + " (" + i + ")";
    ProjectJdkImpl sdk = new ProjectJdkImpl(unique, sdkType);
    sdk.setHomePath(homePath);
    // The version string stays null here; the platform's createSdk asks the SDK type for it.
    sdk.setSdkAdditionalData(additionalData);
    return sdk;
  }

  private static boolean nameTaken(Collection<? extends Sdk> sdks, String name) {
    for (Sdk sdk : sdks) if (sdk.getName().equals(name)) return true;
    return false;
  }
}
