package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpEnumCase;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.stubs.PhpEnumCaseStub;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "case Name;" or "case Name = value;" in an enum. A case is an instance of its enum; a backed
 * case's value is kept in its stub as a default value descriptor.
 */
public class PhpEnumCaseImpl extends PhpNamedElementImpl<PhpEnumCaseStub> implements PhpEnumCase {
  /**
   * Shared, so callers can return it instead of allocating.
   */
  public static final PhpEnumCase[] EMPTY_ENUM_ARRAY = new PhpEnumCase[0];

  public PhpEnumCaseImpl(ASTNode node) {
    super(node);
  }

  public PhpEnumCaseImpl(PhpEnumCaseStub stub) {
    super(stub, PhpStubElementTypes.ENUM_CASE);
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpEnumCase(this);
  }

  @Override
  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    return PhpClassImpl.setName(this, name);
  }

  /**
   * The value after "=", or null for a case without one.
   */
  @Override
  public @Nullable PhpExpression getExpression() {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof PhpExpression) return (PhpExpression)child;
    }
    return null;
  }

  @Override
  public @Nullable PhpDefaultValueDescriptor getDefaultValueDescriptor() {
    // A loaded stub already holds the descriptor, so the tree is read only without one.
    PhpEnumCaseStub stub = getGreenStub();
    if (stub != null) return stub.getDefaultValueDescriptor();
    PhpExpression expression = getExpression();
    if (expression == null) return null;
    // The number keeps its text, so later matching compares values: "0x10" and "16" match.
    if (PhpPsiUtil.isOfType(expression, PhpElementTypes.NUMBER)) return new PhpIntDefaultValueDescriptor(expression.getText());
    // Only a plain literal gets a string descriptor: not a heredoc, and no PHP children such as
    // interpolated parts. The quotes stay in the stored text.
    if (expression instanceof StringLiteralExpression literal && !literal.isHeredoc() && literal.getFirstPsiChild() == null) {
      return new PhpStringDefaultValueDescriptor(literal.getText(), literal.isSingleQuote());
    }
    // Anything else, such as a constant or "1 + 2", can only give UNKNOWN on matching.
    return new PhpUnknownDefaultValueDescriptor(expression.getText());
  }

  /**
   * The enum the case stands in; a case is a value of that type.
   */
  @Override
  public @NotNull PhpType getType() {
    // A stub's stored type is used without reading the tree.
    PhpEnumCaseStub stub = getGreenStub();
    if (stub != null) return stub.getType();
    PhpClass containingClass = getContainingClass();
    // Outside any class, the type is empty.
    return containingClass == null ? PhpType.EMPTY : new PhpType().add(containingClass.getFQN());
  }

  @Override
  public @Nullable PhpClass getContainingClass() {
    return PhpPsiUtil.getParentByCondition(this, true, PhpClass.INSTANCEOF);
  }

  /**
   * Cases are reached like public class constants.
   */
  @Override
  public @NotNull PhpModifier getModifier() {
    // Cases are read as public, static and implemented, whatever the source says.
    return PhpModifier.PUBLIC_IMPLEMENTED_STATIC;
  }

  @Override
  public @NotNull Collection<@NotNull PhpAttribute> getAttributes() {
    return getAttributesStubAware(this);
  }

  /**
   * A value that cannot be compared without evaluating it, such as a constant expression.
   */
  public static class PhpUnknownDefaultValueDescriptor extends PhpDefaultValueDescriptor {
    public PhpUnknownDefaultValueDescriptor(@NotNull String value) {
      super(value);
    }

    @Override
    public @NotNull MatchResult match(@NotNull PsiElement element) {
      return MatchResult.UNKNOWN;
    }
  }

  /**
   * An integer value, compared with integer literals by their text.
   */
  public static class PhpIntDefaultValueDescriptor extends PhpDefaultValueDescriptor {
    public PhpIntDefaultValueDescriptor(@NotNull String value) {
      super(value);
    }

    @Override
    public @NotNull MatchResult match(@NotNull PsiElement element) {
      if (!PhpPsiUtil.isOfType(element, PhpElementTypes.NUMBER)) return MatchResult.UNKNOWN;
      // Both sides are parsed, so "0x10", "020", "0b1_0000" and "16" all match. Text that does not
      // parse, such as a value beyond the long range, gives NOT_MATCHING.
      return toLong(element.getText()) != null && toLong(element.getText()).equals(toLong(getValue()))
             ? MatchResult.MATCHES : MatchResult.NOT_MATCHING;
    }

    private static @Nullable Long toLong(@NotNull String text) {
      // Underscores are digit separators. Lower case lets "0X" and "0B" prefixes match too.
      String digits = text.replace("_", "").toLowerCase();
      try {
        if (digits.startsWith("0x")) return Long.parseLong(digits.substring(2), 16);
        if (digits.startsWith("0b")) return Long.parseLong(digits.substring(2), 2);
        if (digits.startsWith("0o")) return Long.parseLong(digits.substring(2), 8);
        // A leading zero means octal: "010" is 8. A lone "0" falls through to decimal.
        if (digits.length() > 1 && digits.startsWith("0")) return Long.parseLong(digits.substring(1), 8);
        return Long.parseLong(digits);
      }
      catch (NumberFormatException e) {
        // Null for text that is not a whole integer, such as "1.5", or that overflows a long.
        return null;
      }
    }
  }

  /**
   * A string value, compared with plain string literals by their contents.
   */
  public static class PhpStringDefaultValueDescriptor extends PhpDefaultValueDescriptor {
    private final boolean mySingleQuote;

    public PhpStringDefaultValueDescriptor(@NotNull String value, boolean singleQuote) {
      super(value);
      mySingleQuote = singleQuote;
    }

    public boolean isSingleQuote() {
      return mySingleQuote;
    }

    @Override
    public @NotNull MatchResult match(@NotNull PsiElement element) {
      // A literal with PHP children, such as interpolated parts, cannot be compared by text.
      if (!(element instanceof StringLiteralExpression literal) || literal.getFirstPsiChild() != null) return MatchResult.UNKNOWN;
      // The stored value still has its quotes, so it is unquoted first: stored "'a'" matches a
      // literal whose contents are "a".
      return literal.getContents().equals(StringUtil.unquoteString(getValue())) ? MatchResult.MATCHES : MatchResult.NOT_MATCHING;
    }
  }
}
