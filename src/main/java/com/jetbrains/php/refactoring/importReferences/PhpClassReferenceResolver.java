package com.jetbrains.php.refactoring.importReferences;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpGroupUseElement;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.refactoring.PhpAliasImporter;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Remembers the names the processed code uses with what they stand for, and imports them where
 * copies of that code are inserted, so the names still stand for the same classes, functions and
 * constants there.
 */
public class PhpClassReferenceResolver extends PhpClassReferenceExtractor {
  /**
   * Fully qualified names that need no import where the code goes.
   */
  protected final Set<String> mySkipReferences = new HashSet<>();

  /**
   * Name (alias) to the imported fully qualified name and its use keyword, in the order found.
   */
  private final Map<String, Import> myReferences = new LinkedHashMap<>();

  private record Import(@NotNull String fqn, @NotNull PhpGroupUseElement.PhpUseKeyword keyword) {
  }

  public void processElement(@NotNull PsiElement element) {
    processElement(element, true);
  }

  public void processElements(@NotNull Collection<? extends PsiElement> elements) {
    processElements(elements, true);
  }

  @Override
  protected void processReference(@NotNull String name, @NotNull String fqn, @NotNull PsiElement identifier, @NotNull PhpReference reference) {
    if (skipReference(fqn, reference)) return;
    PhpGroupUseElement.PhpUseKeyword keyword = reference instanceof FunctionReference ? PhpGroupUseElement.PhpUseKeyword.FUNCTION
                                             : reference instanceof ConstantReference ? PhpGroupUseElement.PhpUseKeyword.CONSTANT
                                             : PhpGroupUseElement.PhpUseKeyword.CLASS;
    // The key joins the use keyword's value, ':' and the name, so a class and a function with the
    // same name are kept apart. putIfAbsent keeps the first fully qualified name recorded for a
    // key; later uses of that name under the same keyword are not recorded again.
    myReferences.putIfAbsent(keyword.getValue() + ":" + name, new Import(fqn, keyword));
  }

  /**
   * Subclasses may skip more; here only the fully qualified names in mySkipReferences are skipped.
   */
  protected boolean skipReference(@NotNull String fqn, @NotNull PhpReference reference) {
    return mySkipReferences.contains(fqn);
  }

  public void importReferences(@NotNull PhpPsiElement scopeForUseOperator, @NotNull PsiElement insertedElement) {
    importReferences(scopeForUseOperator, Collections.singletonList(insertedElement));
  }

  /**
   * Adds a use statement to the scope for each remembered name that does not already stand for the
   * same thing there. A name taken by something else is left alone.
   */
  public void importReferences(@NotNull PhpPsiElement scopeForUseOperator, @NotNull Collection<? extends PsiElement> insertedElements) {
    for (Map.Entry<String, Import> entry : myReferences.entrySet()) {
      // Whatever follows the first ':' is the name as it was used in the processed code.
      String name = entry.getKey().substring(entry.getKey().indexOf(':') + 1);
      Import anImport = entry.getValue();
      String fqn = PhpLangUtil.toFQN(anImport.fqn());
      // In the scope's own namespace the name already resolves without a use statement.
      if (PhpCodeInsightUtil.isSameNamespace(scopeForUseOperator, fqn)) continue;
      // Functions and constants of the global namespace are found from any namespace.
      if (anImport.keyword() != PhpGroupUseElement.PhpUseKeyword.CLASS && PhpLangUtil.isGlobalNamespaceFQN(PhpLangUtil.getParentNamespaceFQN(fqn))) {
        continue;
      }
      // A use statement for this name already in the scope makes another one unneeded.
      if (PhpCodeInsightUtil.findImportedName(scopeForUseOperator, fqn, anImport.keyword()) != null) continue;
      // A global class used from the global namespace needs no import.
      if (PhpLangUtil.isGlobalNamespaceFQN(PhpLangUtil.getParentNamespaceFQN(fqn)) && isGlobalScope(scopeForUseOperator)) continue;
      if (!PhpCodeInsightUtil.canImport(scopeForUseOperator, fqn, name, anImport.keyword())) continue;
      String shortName = PhpLangUtil.toShortName(fqn);
      // An alias is written only when the name used differs from the last segment of the fully
      // qualified name: \A\Foo remembered as Bar is imported as \A\Foo with the alias Bar.
      String alias = PhpLangUtil.equalsClassNames(shortName, name) ? null : name;
      PhpAliasImporter.insertUseStatementWithKeyword(anImport.keyword().getValue(), fqn, alias, scopeForUseOperator);
    }
  }

  /**
   * Any scope that is not a namespace counts as global, and so does the global namespace itself.
   */
  private static boolean isGlobalScope(@NotNull PhpPsiElement scope) {
    return !(scope instanceof com.jetbrains.php.lang.psi.elements.PhpNamespace) ||
           PhpLangUtil.isGlobalNamespaceFQN(((com.jetbrains.php.lang.psi.elements.PhpNamespace)scope).getFQN());
  }
}
