/*
 * Holds one referenced PHP element as its fully qualified name, its use-keyword kind, an optional
 * alias and an offset. equals and hashCode use the name, keyword and alias but not the offset, so
 * the same reference found at two offsets compares equal. That lets such values act as keys in the
 * dialog's alias map.
 */
package com.jetbrains.php.actions.copyPaste.importReferences;

import com.intellij.openapi.util.NlsSafe;
import com.jetbrains.php.lang.psi.PhpGroupUseElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpReferenceInfo {

  @NotNull private final String fqn;
  @NotNull private final PhpGroupUseElement.PhpUseKeyword myKeyword;
  @Nullable private final String myAliasName;
  /**
   * Offset of the reference; it is left out of equals and hashCode.
   */
  private final int myOffset;

  /**
   * Package-private, so instances are created only within this package.
   */
  PhpReferenceInfo(@NotNull String fqn, @NotNull PhpGroupUseElement.PhpUseKeyword keyword, @Nullable String aliasName, int offset) {
    this.fqn = fqn;
    myKeyword = keyword;
    myAliasName = aliasName;
    myOffset = offset;
  }

  public @NotNull String getFqn() {
    return fqn;
  }

  public int getOffset() {
    return myOffset;
  }

  public @NotNull PhpGroupUseElement.PhpUseKeyword getKeyword() {
    return myKeyword;
  }

  public @Nullable @NlsSafe String getAliasName() {
    return myAliasName;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    PhpReferenceInfo info = (PhpReferenceInfo)o;

    if (!fqn.equals(info.fqn)) return false;
    if (myKeyword != info.myKeyword) return false;
    // Compares aliases with null handling: two null aliases are equal, and null never equals a
    // non-null alias.
    if (myAliasName != null ? !myAliasName.equals(info.myAliasName) : info.myAliasName != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = fqn.hashCode();
    result = 31 * result + myKeyword.hashCode();
    result = 31 * result + (myAliasName != null ? myAliasName.hashCode() : 0);
    return result;
  }
}
