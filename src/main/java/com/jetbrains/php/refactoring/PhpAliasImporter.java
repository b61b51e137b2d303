package com.jetbrains.php.refactoring;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.psi.PhpGroupUseElement;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseImpl;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adds use statements to the scope a use operator may stand in (a namespace or a file): after the
 * last use statement there, or else before the scope's first statement.
 */
public final class PhpAliasImporter {
  private PhpAliasImporter() {
  }

  public static void insertUseStatement(@NotNull String fqn, @NotNull PhpPsiElement scopeForUseOperator) {
    // No keyword and no alias: imports a class under its own name.
    insertUseStatementWithKeyword(null, fqn, null, scopeForUseOperator);
  }

  public static void insertUseStatement(@NotNull String fqn, @Nullable String alias, @NotNull PhpPsiElement scopeForUseOperator) {
    insertUseStatementWithKeyword(null, fqn, alias, scopeForUseOperator);
  }

  /**
   * @param keyword "function" or "const"; null or "" imports a class
   */
  public static void insertUseStatementWithKeyword(@Nullable String keyword,
                                                   @NotNull String fqn,
                                                   @Nullable String alias,
                                                   @NotNull PhpPsiElement scopeForUseOperator) {
    Project project = scopeForUseOperator.getProject();
    PhpUseList useList = PhpPsiElementFactory.createUseStatementWithKeyword(project, keyword, fqn, alias);
    insertUseList(useList, scopeForUseOperator);
  }

  private static void insertUseList(@NotNull PhpUseList useList, @NotNull PhpPsiElement scope) {
    Project project = scope.getProject();
    // When the scope already has imports, the new one goes after the last of them.
    List<PhpUseList> imports = PhpCodeInsightUtil.collectImports(scope);
    if (!imports.isEmpty()) {
      PhpUseList last = imports.get(imports.size() - 1);
      PsiElement parent = last.getParent();
      // Added to the last import's own parent, so it joins the block the other imports are in; the
      // inserted element is the anchor for the newline.
      PsiElement added = parent.addAfter(useList, last);
      // The newline goes before the new statement, separating it from the previous import.
      parent.addBefore(PhpPsiElementFactory.createNewLine(project), added);
      return;
    }
    // A namespace inserts into its statements; any other scope uses its first GroupStatement
    // child, or the scope itself when there is none.
    PsiElement container = scope instanceof PhpNamespace ? ((PhpNamespace)scope).getStatements()
                                                         : PsiTreeUtil.getChildOfType(scope, GroupStatement.class);
    if (container == null) container = scope;
    PsiElement anchor = null;
    for (PsiElement child = container.getFirstChild(); child != null; child = child.getNextSibling()) {
      // The first statement after the namespace declaration (or the opening tag) is the anchor.
      if (child instanceof PhpPsiElement && !(child instanceof PhpNamespace && scope != child)) {
        anchor = child;
        break;
      }
    }
    // With no statement to stand before, the use statement is appended at the end of the
    // container.
    PsiElement added = anchor != null ? container.addBefore(useList, anchor) : container.add(useList);
    // The newline goes after the new statement, between it and the code that follows.
    container.addAfter(PhpPsiElementFactory.createNewLine(project), added);
  }

  /**
   * The first import of the list with its keyword, for ordering use statements.
   */
  @NotNull
  public static PhpGroupUseElement getGroupUseElement(@NotNull PhpUseList useList) {
    PhpUse[] declarations = useList.getDeclarations();
    // An empty use list gives an empty reference text and no alias.
    if (declarations.length == 0) {
      return new PhpGroupUseElement(PhpGroupUseElement.getKeyword(null, useList), "", null);
    }
    PhpUse use = declarations[0];
    return new PhpGroupUseElement(PhpGroupUseElement.getKeyword(use, useList), PhpUseImpl.getReferenceText(use), use.getAliasName());
  }
}
