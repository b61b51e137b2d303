/*
 * Pairs a map from language-level keys to PHP types with a default type, and compares by value
 * over both parts.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

@ApiStatus.Internal
public class PhpLanguageTypeMap {
  /**
   * Kept exactly as passed, with no copy, so later changes the caller makes to the map show
   * through getLanguageTypeMap and alter equals and hashCode results.
   */
  private final @NotNull Map<String, PhpType> myLanguageTypeMap;
  private final @NotNull PhpType myDefaultType;

  public PhpLanguageTypeMap(@NotNull Map<String, PhpType> languageTypeMap, @NotNull PhpType defaultType) {
    myLanguageTypeMap = languageTypeMap;
    myDefaultType = defaultType;
  }

  public @NotNull Map<String, PhpType> getLanguageTypeMap() {
    return myLanguageTypeMap;
  }

  public @NotNull PhpType getDefaultType() {
    return myDefaultType;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Comparing getClass means a subclass instance never equals a plain PhpLanguageTypeMap.
    if (o == null || getClass() != o.getClass()) return false;

    PhpLanguageTypeMap that = (PhpLanguageTypeMap)o;

    if (!myLanguageTypeMap.equals(that.myLanguageTypeMap)) return false;
    return myDefaultType.equals(that.myDefaultType);
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares, so equal objects give equal hashes.
    return Objects.hash(myLanguageTypeMap, myDefaultType);
  }
}
