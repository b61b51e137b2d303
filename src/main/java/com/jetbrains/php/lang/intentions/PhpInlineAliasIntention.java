/*
 * Inlines a PHP `use` alias. It finds the aliased import at the caret, or the import that a
 * reference at the caret resolves to. It then either deletes that import or rewrites it without
 * its alias, and rewrites every reference to the alias with a name for the imported FQN, qualified
 * for the enclosing scope. `isAvailable` and `invoke` share `findAlias` and the scope lookup, so
 * the intention is only offered where `invoke` finds an alias and a scope. Uses without an alias
 * and trait imports are never offered.
 */
package com.jetbrains.php.lang.intentions;

import com.intellij.codeInsight.intention.BaseElementAtCaretIntentionAction;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.util.ArrayUtil;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.PhpTargetElementEvaluator;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpGroupUseElement;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpNamespaceReference;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseImpl;
import com.jetbrains.php.refactoring.rename.PhpUseWithAliasRenameProcessor;

import java.util.Collection;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpInlineAliasIntention extends BaseElementAtCaretIntentionAction {

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    PhpUse alias = findAlias(element);
    if (alias == null) {
      return;
    }
    PhpPsiElement scope = PhpCodeInsightUtil.findScopeForUseOperator(element);
    if (scope == null) {
      return;
    }
    // The references must be collected before `inlineAlias` edits or deletes the import, because
    // afterwards the alias no longer exists to search for.
    Collection<PsiReference> references = PhpCodeInsightUtil.collectReferencesToAlias(alias);
    // The replacement name is computed after the import has been rewritten or deleted, so it
    // reflects the imports left in the scope.
    String name = inlineAlias(project, alias, scope);
    references.forEach(r -> PhpReplaceWithAliasIntention.replaceReference(project, r, name));
  }

  private static String inlineAlias(@NotNull Project project,
                                    @NotNull PhpUse alias,
                                    @NotNull PhpPsiElement scope) {
    String fqn = alias.getFQN();
    processImport(project, alias, scope, fqn);
    return PhpCodeInsightUtil.createQualifiedName(scope, fqn, true, false);
  }

  /**
   * Either deletes the import or only drops its alias. For example, `use A\B as C;` is deleted
   * when `use A\B;` is already present, and otherwise becomes `use A\B;`.
   */
  private static void processImport(@NotNull Project project, @NotNull PhpUse alias, @NotNull PhpPsiElement scope, String fqn) {
    String keyword = getKeyword(alias);
    Collection<PhpUse> declarations = PhpCodeInsightUtil.findDeclarations(scope, fqn);
    // Only imports with the same keyword count, so a function import of the same FQN does not make
    // a class import redundant.
    boolean alreadyImportedWithoutAlias = declarations.stream()
      .filter(use -> StringUtil.equals(getKeyword(use), keyword))
      .anyMatch(use -> use.getAliasName() == null);
    final String shortName = PhpLangUtil.toShortName(fqn);
    // The alias under edit is filtered out with `equals`, so it is never counted as its own
    // conflict.
    boolean importWithSameNameExists = PhpUseWithAliasRenameProcessor.importsWithSameName(shortName, scope, keyword)
      .anyMatch(d -> !equals(d, alias));
    PhpUseList list = PhpUseImpl.getUseList(alias);
    // Without a use list nothing in the import is changed, but `invoke` still rewrites the
    // references.
    if (list == null) {
      return;
    }
    boolean declarationWithSameNameExists = !PhpUseWithAliasRenameProcessor.getConflictDeclarations(list, scope, shortName).isEmpty();
    // Dropping the alias would clash with an existing import or declaration of the same short
    // name, or would duplicate an import, so the whole use is removed instead.
    if (importWithSameNameExists || alreadyImportedWithoutAlias || declarationWithSameNameExists) {
      // Delete the import declaration as it is not needed anymore.
      PhpCodeEditUtil.deleteUseOrUseList(alias, list);
    }
    else {
      alias.replace(PhpReplaceWithAliasIntention.createUseWithAlias(project, alias, null));
    }
  }

  /**
   * Two uses match only when keyword, class name and alias all agree; `StringUtil.equals` treats
   * two null aliases as equal.
   */
  private static boolean equals(@NotNull PhpUse first, @NotNull PhpUse second) {
    return StringUtil.equals(getKeyword(first), getKeyword(second)) &&
           PhpLangUtil.equalsClassNames(first.getFQN(), second.getFQN()) &&
           StringUtil.equals(first.getAliasName(), second.getAliasName());
  }

  @NotNull
  private static String getKeyword(@NotNull PhpUse first) {
    return PhpGroupUseElement.getKeyword(first, PhpUseImpl.getUseList(first));
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    if (!PhpWorkaroundUtil.isIntentionAvailable(element)) return false;
    PhpPsiElement scope = PhpCodeInsightUtil.findScopeForUseOperator(element);
    if (scope == null) {
      return false;
    }
    final PhpUse useWithAlias = findAlias(element);
    // `invoke` does not recheck the alias name or the trait case, so this check must stay in step
    // with it.
    return useWithAlias != null && useWithAlias.getAliasName() != null && !useWithAlias.isTraitImport();
  }

  @Nullable
  private static PhpUse findAlias(@Nullable PsiElement element) {
    if (element == null)
      return null;

    // The parent search stops at the enclosing `Statement`, so only a use that contains the caret
    // is found.
    final PhpUse use = (PhpUse)PhpPsiUtil.getParentByCondition(element, false, PhpUse.INSTANCEOF, Statement.INSTANCEOF);
    if (use != null) {
      return use;
    }
    else {
      // When the caret is on a usage rather than on the import, the reference is resolved to its
      // target use declaration.
      PsiReference reference = getReference(element);
      return reference != null ? PhpTargetElementEvaluator.getElementByReference(reference) : null;
    }
  }

  @Nullable
  private static PsiReference getReference(@NotNull PsiElement element) {
    // A namespace reference can contain multiple references (e.g. `ns1\ns2`).
    // Its first reference is taken only when the element covers exactly that reference's range;
    // otherwise the nearest enclosing reference is used.
    PsiElement namespaceReference = PhpPsiUtil.getParentByCondition(element, PhpNamespaceReference.INSTANCEOF);
    PsiReference firstNamespaceReference = namespaceReference != null ? ArrayUtil.getFirstElement(namespaceReference.getReferences()) : null;
    if (firstNamespaceReference != null && element.getTextRangeInParent().equals(firstNamespaceReference.getRangeInElement())) {
      return firstNamespaceReference;
    }
    // The cast holds because the condition only accepts `PsiReference` instances; the search stops
    // at the enclosing `Statement`.
    return (PsiReference)PhpPsiUtil.getParentByCondition(element, false, candidate -> candidate instanceof PsiReference, Statement.INSTANCEOF);
  }

  @IntentionName
  @Nls
  public static String getTitle() {
    // The same localized title serves as both family name and display text.
    return PhpBundle.message("intention.inline.alias");
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @Override
  public @NotNull String getFamilyName() {
    return getTitle();
  }

  @NotNull
  @Override
  public String getText() {
    return getTitle();
  }
}
