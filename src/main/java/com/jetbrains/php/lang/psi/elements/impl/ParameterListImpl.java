package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.*;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The arguments of a call, or the parameters of a function. An argument may be named, "name: value".
 */
public class ParameterListImpl extends PhpPsiElementImpl implements ParameterList {
  public ParameterListImpl(ASTNode node) {
    super(node);
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpParameterList(this);
  }

  /** The references of its named arguments, which the registered reference contributors give. */
  @Override
  public PsiReference @NotNull [] getReferences() {
    return ReferenceProvidersRegistry.getReferencesFromProviders(this);
  }

  @Override
  public PsiElement @NotNull [] getParameters() {
    List<PsiElement> parameters = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      // Only PHP elements count. Commas, whitespace and other tokens are skipped, so indexes count
      // arguments, not tokens.
      if (child instanceof PhpPsiElement) parameters.add(child);
    }
    return parameters.toArray(PsiElement.EMPTY_ARRAY);
  }

  /**
   * Whether the list ends with a comma after its last entry, as in "f($a, $b,)".
   */
  public boolean hasTrailingComma() {
    PsiElement last = getLastChild();
    // Only a comma that is the very last child counts. Anything after it, even whitespace, makes
    // this false.
    return last != null && last.getNode().getElementType() == PhpTokenTypes.opCOMMA;
  }

  @Override
  public @Nullable PsiElement getParameter(int index) {
    PsiElement[] parameters = getParameters();
    // A negative or too large index gives null instead of throwing.
    return index >= 0 && index < parameters.length ? parameters[index] : null;
  }

  /**
   * The argument given by that name ("name: value"), or null when no argument has that name.
   */
  public @Nullable PsiElement getParameter(@NotNull String name) {
    for (PsiElement parameter : getParameters()) {
      // With duplicate names, the first argument wins.
      if (name.equals(getArgumentName(parameter))) return parameter;
    }
    return null;
  }

  /**
   * The argument given by that name, or else the one at indexInAll when it is not named.
   */
  @Override
  public @Nullable PsiElement getParameter(@NotNull String name, int indexInAll) {
    PsiElement[] parameters = getParameters();
    for (PsiElement parameter : parameters) {
      if (name.equals(getArgumentName(parameter))) return parameter;
    }
    // The positional fallback is refused when the argument at that index is itself named. In "f(b:
    // 1)" with indexInAll 0, "b" is not handed to the first parameter.
    PsiElement positional = getParameter(indexInAll);
    return positional != null && getArgumentName(positional) == null ? positional : null;
  }

  /**
   * The name before "name: value", or null for a positional argument.
   */
  public static @Nullable String getArgumentName(@NotNull PsiElement argument) {
    PsiElement identifier = getNameIdentifier(argument);
    return identifier != null ? identifier.getText() : null;
  }

  /**
   * The name token of a named argument, "name" in "name: value", or null for a positional one.
   */
  public static @Nullable PsiElement getNameIdentifier(@NotNull PsiElement argument) {
    // The name is not part of the argument. It is read from the tokens before it, skipping
    // whitespace: first a colon, then an identifier. "x : 1" still gives "x".
    ASTNode node = argument.getNode().getTreePrev();
    while (node != null && node.getPsi() instanceof PsiWhiteSpace) node = node.getTreePrev();
    if (node == null || node.getElementType() != PhpTokenTypes.opCOLON) return null;
    node = node.getTreePrev();
    while (node != null && node.getPsi() instanceof PsiWhiteSpace) node = node.getTreePrev();
    return node != null && node.getElementType() == PhpTokenTypes.IDENTIFIER ? node.getPsi() : null;
  }

  /**
   * The "name:" parts of the named arguments, in order.
   */
  public @NotNull List<PhpNamedArgumentPart> getNamedArgumentsParts() {
    List<PhpNamedArgumentPart> parts = new ArrayList<>();
    for (PsiElement argument : getParameters()) {
      PsiElement identifier = getNameIdentifier(argument);
      if (identifier == null) continue;
      ASTNode colon = identifier.getNode().getTreeNext();
      while (colon != null && colon.getElementType() != PhpTokenTypes.opCOLON) colon = colon.getTreeNext();
      // A name with no colon after it adds no part.
      if (colon != null) parts.add(new PhpNamedArgumentPart(this, identifier, colon.getPsi()));
    }
    return parts;
  }

  /**
   * The name and the colon of a named argument, "name:" in "name: value".
   */
  public static final class PhpNamedArgumentPart {
    private final PsiElement myList;
    private final PsiElement myNameIdentifier;
    private final PsiElement myColon;

    PhpNamedArgumentPart(@NotNull PsiElement list, @NotNull PsiElement nameIdentifier, @NotNull PsiElement colon) {
      myList = list;
      myNameIdentifier = nameIdentifier;
      myColon = colon;
    }

    public @NotNull PsiElement getNameIdentifier() {
      return myNameIdentifier;
    }

    public @NotNull PsiElement getColon() {
      return myColon;
    }

    /**
     * From the name to the colon, relative to the argument list.
     */
    public @NotNull TextRange getRangeInParent() {
      // Example: the list starts at offset 10, "foo" starts at 11 and the colon ends at 15, giving
      // the range (1, 5).
      int listStart = myList.getTextRange().getStartOffset();
      return new TextRange(myNameIdentifier.getTextRange().getStartOffset() - listStart, myColon.getTextRange().getEndOffset() - listStart);
    }
  }
}
