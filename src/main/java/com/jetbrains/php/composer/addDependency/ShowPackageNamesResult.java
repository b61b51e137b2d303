/*
 * Immutable outcome of loading package names: either a list of names, or an error text with
 * optional raw output. ComposerPackagesUtil builds it through the two factories.
 */
package com.jetbrains.php.composer.addDependency;

import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ShowPackageNamesResult {
  private final @Nullable String myError;
  private final @Nullable String myOutput;
  private final @Nullable List<String> myPackageNames;

  /**
   * Private, so only success and error create instances. Exactly one of myError and myPackageNames
   * is therefore non-null.
   */
  private ShowPackageNamesResult(@Nullable String error,
                                 @Nullable String output,
                                 @Nullable List<String> packageNames) {
    myError = error;
    myOutput = output;
    myPackageNames = packageNames;
  }

  public static @NotNull @Contract(value = "_ -> new", pure = true) ShowPackageNamesResult success(@NotNull List<String> packageNames){
    return new ShowPackageNamesResult(null, null, packageNames);
  }

  public static @NotNull @Contract(value = "_, _ -> new", pure = true) ShowPackageNamesResult error(@NotNull String errorText,
                                                                                                    @Nullable String output){
    // The output may be null, for example when the names came from the network and no command text
    // exists.
    return new ShowPackageNamesResult(errorText, output, null);
  }

  public @Nullable String getError() {
    return myError;
  }

  public @Nullable String getOutput() {
    return myOutput;
  }

  public @Nullable List<String> getPackageNames() {
    return myPackageNames;
  }
}
