package com.jetbrains.php.lang.psi.elements;

import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionArgument;
import com.intellij.psi.PsiElement;

/**
 * An attribute, "#[Name(args)]": the class it names and its arguments.
 */
public interface PhpAttribute extends PhpPsiElement {
  PhpAttribute[] EMPTY_ARRAY = new PhpAttribute[0];

  @Nullable String getFQN();
  @Nullable ClassReference getClassReference();
  @NotNull List<@NotNull PhpExpectedFunctionArgument> getArgumentsValues();
  @NotNull List<@NotNull PhpAttributeArgument> getArguments();
  @Nullable ParameterList getParameterList();
  PsiElement @NotNull [] getParameters();

  /**
   * A negative or out-of-range index gives null instead of throwing. For example, with two
   * parameters, index 2 gives null.
   */
  default @Nullable PsiElement getParameter(int index) {
    // Read once, so the bounds check and the element read use the same array.
    PsiElement[] parameters = getParameters();
    return index >= 0 && index < parameters.length ? parameters[index] : null;
  }

  /**
   * One argument of an attribute: its name (for a named argument; otherwise null) and its value.
   */
  final class PhpAttributeArgument {
    /**
     * Null for a positional argument.
     */
    private final @Nullable String myName;
    private final @NotNull PhpExpectedFunctionArgument myArgument;

    public PhpAttributeArgument(@Nullable String name, @NotNull PhpExpectedFunctionArgument argument) {
      myName = name;
      myArgument = argument;
    }

    public @Nullable String getName() {
      return myName;
    }

    public @NotNull PhpExpectedFunctionArgument getArgument() {
      return myArgument;
    }
  }
}
