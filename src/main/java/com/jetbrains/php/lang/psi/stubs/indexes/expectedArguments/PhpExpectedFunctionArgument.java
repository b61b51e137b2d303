package com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

/**
 * A value that a parameter of a function expects (registered by expectedArguments() in a meta file or by an
 * attribute): a scalar, a constant, a class constant, or a set of them.
 */
public abstract class PhpExpectedFunctionArgument {
  protected final int myArgumentIndex;
  protected final int myOrder;
  private final @Nullable String myArgumentSet;
  private final boolean myIsFlag;
  private final boolean myIsFromAttribute;

  /**
   * @param argumentIndex   the index of the parameter that expects the value
   * @param order           the position of the value among the expected values, for sorting
   * @param argumentSet     the name of the registered set the value comes from, if any
   * @param isFlag          whether the values are bit flags that may be combined with "|"
   * @param isFromAttribute whether the value comes from an attribute rather than a meta file
   */
  protected PhpExpectedFunctionArgument(int argumentIndex, int order, @Nullable String argumentSet, boolean isFlag, boolean isFromAttribute) {
    myArgumentIndex = argumentIndex;
    myOrder = order;
    myArgumentSet = argumentSet;
    myIsFlag = isFlag;
    myIsFromAttribute = isFromAttribute;
  }

  public int getArgumentIndex() {
    return myArgumentIndex;
  }

  public int getOrder() {
    return myOrder;
  }

  public @Nullable String getArgumentSet() {
    return myArgumentSet;
  }

  public boolean isFlag() {
    return myIsFlag;
  }

  public boolean isFromAttribute() {
    return myIsFromAttribute;
  }

  /** The value as written (the source text of a scalar, the name of a constant). */
  public abstract String getValue();

  /** The value in a form in which equal values are equal strings. */
  public @NotNull String getNormalizedValue() {
    // Subclasses override this when one value has several written forms.
    return getValue();
  }

  /** The declaration of the value (a constant or a class constant), or null for a scalar. */
  public abstract @Nullable PhpNamedElement getNamedElement(@NotNull Project project);

  /** True when the argument given at a call is this value. */
  public abstract boolean matches(@NotNull PsiElement actualArgument);

  /** A PSI element for the value, to be inserted at a call; null when the value has no single form. */
  public @Nullable PsiElement createReference(Project project) {
    // By default a value cannot be inserted.
    return null;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    PhpExpectedFunctionArgument argument = (PhpExpectedFunctionArgument)o;
    // Order, argument set and attribute origin are ignored. The same value for the same parameter
    // from two sources is therefore one entry. Flag-ness and concrete class must match.
    return myArgumentIndex == argument.myArgumentIndex && myIsFlag == argument.myIsFlag &&
           Objects.equals(getNormalizedValue(), argument.getNormalizedValue());
  }

  @Override
  public int hashCode() {
    // This hashes a subset of what equals compares, so equal arguments always hash alike.
    return Objects.hash(getClass(), myArgumentIndex, getNormalizedValue());
  }

  @Override
  public String toString() {
    // For debugging only.
    return getClass().getSimpleName() + "(" + myArgumentIndex + ": " + getValue() + ")";
  }
}
