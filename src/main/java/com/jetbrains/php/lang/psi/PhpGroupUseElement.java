/*
 * Holds one entry of a grouped use statement: an optional keyword, a name and an optional alias.
 * It can be built from plain strings or from a `PhpUse`. In the second case the keyword comes from
 * `getKeyword`, and the class keyword "" is turned into null.
 */
package com.jetbrains.php.lang.psi;

import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpGroupUseElement {

  @Nullable
  public final String keyword;

  @NotNull
  public final String name;

  @Nullable
  public final String alias;

  public PhpGroupUseElement(@Nullable String keyword, @NotNull String name, @Nullable String alias) {
    this.keyword = keyword;
    this.name = name;
    this.alias = alias;
  }

  public PhpGroupUseElement(@NotNull PhpUse use) {
    this(use, use.getAliasName());
  }

  public PhpGroupUseElement(@NotNull PhpUse use, @Nullable String alias) {
    // No use list is passed, so only the use's own const/function flags count. A class import's ""
    // becomes null.
    this.keyword = StringUtil.nullize(getKeyword(use, null));
    this.name = PhpUseImpl.getReferenceText(use);
    this.alias = alias;
  }

  @Override
  public String toString() {
    return "PhpGroupUseElement{" +
           "keyword='" + keyword + '\'' +
           ", name='" + name + '\'' +
           ", alias='" + alias + '\'' +
           '}';
  }

  /**
   * Const takes priority over function, and a flag on either the use or the list is enough. With
   * no flag, or with both arguments null, the result is the class keyword "".
   */
  @NotNull
  public static String getKeyword(@Nullable PhpUse use, @Nullable PhpUseList useList) {
    if ((use != null && use.isOfConst()) || (useList != null && useList.isOfConst())) {
      return PhpUseKeyword.CONSTANT.getValue();
    }
    if ((use != null && use.isOfFunction()) || (useList != null && useList.isOfFunction())) {
      return PhpUseKeyword.FUNCTION.getValue();
    }
    return PhpUseKeyword.CLASS.getValue();
  }

  public enum PhpUseKeyword {
    CONSTANT("const"),
    FUNCTION("function"),
    CLASS("");

    private final String myValue;

    PhpUseKeyword(String value) {
      myValue = value;
    }

    public String getValue() {
      return myValue;
    }
  }
}
