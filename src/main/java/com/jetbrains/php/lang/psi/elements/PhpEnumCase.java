/*
 * Models an enum case as a stub-backed, named class member with attributes, an optional expression
 * and an optional default-value descriptor. Subclasses of the descriptor decide through match
 * whether a PSI element fits its string value.
 */
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElement;
import com.intellij.psi.StubBasedPsiElement;
import com.jetbrains.php.lang.psi.stubs.PhpEnumCaseStub;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PhpEnumCase extends PhpNamedElement, StubBasedPsiElement<PhpEnumCaseStub>,
                                     PhpAttributesOwner, PhpClassMember {
  @Nullable PhpExpression getExpression();

  @Nullable PhpDefaultValueDescriptor getDefaultValueDescriptor();


  abstract class PhpDefaultValueDescriptor {
    @NotNull
    private final String myValue;

    protected PhpDefaultValueDescriptor(@NotNull String value) {
      myValue = value;
    }

    public @NotNull String getValue() {
      return myValue;
    }

    abstract public @NotNull MatchResult match(@NotNull PsiElement element);

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      // Requires the exact same runtime class, so descriptors of different subclasses with equal
      // values are unequal.
      if (o == null || getClass() != o.getClass()) return false;
      PhpDefaultValueDescriptor that = (PhpDefaultValueDescriptor)o;
      return myValue.equals(that.myValue);
    }

    @Override
    public int hashCode() {
      // Hashes only the value, which keeps it consistent with equals.
      return Objects.hash(myValue);
    }
  }

  enum MatchResult {
    MATCHES, NOT_MATCHING, UNKNOWN
  }
}
