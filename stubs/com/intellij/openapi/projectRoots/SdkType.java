// Stand-in for the IDE platform's SdkType: a kind of SDK (how its home is found and checked, how its data is stored).
package com.intellij.openapi.projectRoots;

import com.intellij.openapi.extensions.ExtensionPointName;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JComponent;
import java.util.Collection;
import java.util.List;

public abstract class SdkType implements SdkTypeId {
  public static final ExtensionPointName<SdkType> EP_NAME = ExtensionPointName.create("com.intellij.sdkType");

  private final String myName;

  protected SdkType(@NotNull String name) { myName = name; }

  /** The registered instance of the SDK type class. */
  public static <T extends SdkType> @NotNull T findInstance(@NotNull Class<T> sdkTypeClass) {
    for (SdkType type : EP_NAME.getExtensionList()) {
      if (sdkTypeClass.isInstance(type)) return sdkTypeClass.cast(type);
    }
    throw new IllegalStateException("SDK type " + sdkTypeClass.getName() + " is not registered");
  }

  public static SdkType @NotNull [] getAllTypes() { return EP_NAME.getExtensions(); }

  @Override
  public @NotNull String getName() { return myName; }

  public abstract boolean isValidSdkHome(@NotNull String path);

  public abstract @NotNull String getPresentableName();

  public @Nullable String suggestHomePath() { return null; }

  public @NotNull Collection<String> suggestHomePaths() {
    String path = suggestHomePath();
    return path == null ? List.of() : List.of(path);
  }

  /**
   * Abstract in the platform; this stub keeps the current name or falls back to the type name.
   */
  public @NotNull String suggestSdkName(@Nullable String currentSdkName, @NotNull String sdkHome) {
    return currentSdkName != null ? currentSdkName : myName;
  }

  public @Nullable String getVersionString(@NotNull String sdkHome) { return null; }

  public Icon getIcon() { return null; }

  public boolean supportsCustomCreateUI() { return false; }

  public void showCustomCreateUI(@NotNull SdkModel sdkModel, @NotNull JComponent parentComponent, @Nullable Sdk selectedSdk,
                                 @NotNull com.intellij.util.Consumer<? super Sdk> sdkCreatedCallback) { }

  public @Nullable AdditionalDataConfigurable createAdditionalDataConfigurable(@NotNull SdkModel sdkModel, @NotNull SdkModificator sdkModificator) {
    return null;
  }

  /**
   * Abstract in the platform; this stub writes nothing.
   */
  public void saveAdditionalData(@NotNull SdkAdditionalData additionalData, @NotNull Element additional) { }

  public @Nullable SdkAdditionalData loadAdditionalData(@NotNull Sdk currentSdk, @NotNull Element additional) { return null; }

  @Override
  public String toString() { return getName(); }
}
