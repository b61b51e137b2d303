package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiPolyVariantReferenceBase;
import com.intellij.psi.ResolveResult;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.codeInsight.PhpTargetElementEvaluator;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.*;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The namespace part of a qualified name, as "A\B\" in "A\B\C".
 */
public class PhpNamespaceReferenceImpl extends PhpPsiElementImpl implements PhpNamespaceReference {
  public PhpNamespaceReferenceImpl(ASTNode node) {
    super(node);
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpNamespaceReference(this);
  }

  /**
   * The namespace as written, with its separators: "A\B\" or "\".
   */
  @Override
  public String getFullName() {
    // The text as written: no leading backslash is added.
    return getText();
  }

  @Override
  public @Nullable String getName() {
    // "A\B\" gives "B", and "A" gives "A".
    String text = getText();
    String trimmed = text.endsWith("\\") ? text.substring(0, text.length() - 1) : text;
    int slash = trimmed.lastIndexOf('\\');
    return slash < 0 ? trimmed : trimmed.substring(slash + 1);
  }

  /**
   * The first part of a relative name ("Sh" in "Sh\Circle"), which leads to the use import that names it.
   */
  @Override
  public @Nullable PsiReference getReference() {
    PsiElement first = getFirstChild();
    // A name that starts with a backslash has no leading identifier here, so it gets no import
    // reference.
    if (!PhpPsiUtil.isOfType(first, PhpTokenTypes.IDENTIFIER)) return null;
    // The range covers only the first part.
    return new PsiReferenceBase<>(this, TextRange.from(0, first.getTextLength())) {
      @Override
      public PsiElement resolve() {
        return PhpTargetElementEvaluator.getElementByReference(this);
      }

      @Override
      public PsiElement handleElementRename(@NotNull String newElementName) {
        // Only the first identifier is replaced, and the rest of the name is kept.
        getNode().replaceChild(first.getNode(), ASTFactory.leaf(PhpTokenTypes.IDENTIFIER, newElementName));
        return PhpNamespaceReferenceImpl.this;
      }
    };
  }

  /**
   * The import reference of the first part when it names an import, and from each other part a reference to the
   * namespace that the name up to it stands for ("Util" in "App\Util\fmt" to the namespace \App\Util).
   */
  @Override
  public PsiReference @NotNull [] getReferences() {
    List<PsiReference> references = new ArrayList<>();
    PsiReference alias = getReference();
    // The import reference is added only when it resolves. Then the first part is skipped below,
    // so no part gets two references.
    if (alias != null && alias.resolve() != null) references.add(alias);
    List<PsiElement> parts = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (PhpPsiUtil.isOfType(child, PhpTokenTypes.IDENTIFIER) || PhpPsiUtil.isOfType(child, PhpDocTokenTypes.DOC_IDENTIFIER)) parts.add(child);
    }
    // Declarations and group use prefixes are made fully qualified from their text. Elsewhere
    // findNamespaceName works the name out in context.
    String fqn = getParent() instanceof PhpNamespace || PhpPsiUtil.isOfType(getParent(), PhpElementTypes.USE_BRACES)
                 ? PhpLangUtil.toFQN(getText()) : PhpReferenceImpl.findNamespaceName(getText(), this);
    String[] names = StringUtil.trimEnd(StringUtil.trimStart(fqn, "\\"), "\\").split("\\\\");
    for (int i = references.isEmpty() ? 0 : 1; i < parts.size(); i++) {
      PsiElement part = parts.get(i);
      // Parts are lined up with names from the right. For "App\Util\" resolved to [App, Util],
      // part 0 gets "\App" and part 1 gets "\App\Util".
      int end = names.length - (parts.size() - 1 - i);
      // Parts left over when there are more parts than names get no reference.
      if (end <= 0) continue;
      String namespace = "\\" + String.join("\\", Arrays.asList(names).subList(0, end));
      // A soft reference, so a namespace that is not found is not reported as an error.
      references.add(new PsiPolyVariantReferenceBase<>(this, part.getTextRangeInParent(), true) {
        @Override
        public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
          // A namespace may be declared in several files, hence several results.
          return PsiElementResolveResult.createResults(PhpIndex.getInstance(getProject()).getNamespacesByName(namespace));
        }

        @Override
        public PsiElement handleElementRename(@NotNull String newElementName) {
          // The part keeps its token type, so a doc identifier stays a doc identifier.
          getNode().replaceChild(part.getNode(), ASTFactory.leaf(part.getNode().getElementType(), newElementName));
          return PhpNamespaceReferenceImpl.this;
        }
      });
    }
    return references.toArray(PsiReference.EMPTY_ARRAY);
  }
}
