package com.jetbrains.php.refactoring.rename;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpGroupUseElement;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Which names an import ("use") with an alias would clash with when it is renamed or its alias
 * is dropped.
 */
public final class PhpUseWithAliasRenameProcessor {
  private PhpUseWithAliasRenameProcessor() {
  }

  /**
   * The imports of the scope of the same kind (class, function or const) that bring in the name,
   * by their alias or, without one, their short name. Class names compare without case.
   */
  public static @NotNull Stream<PhpUse> importsWithSameName(@NotNull String name, @NotNull PhpPsiElement scope, @Nullable String keyword) {
    // Trait imports are skipped because they bring no name into the scope. Keywords are compared
    // after nullize, so a null keyword and an empty one both mean a class import.
    return PhpCodeInsightUtil.collectImports(scope).stream()
      .filter(list -> !list.isTraitImport())
      .flatMap(list -> Arrays.stream(list.getDeclarations())
        .filter(use -> StringUtil.equals(StringUtil.nullize(PhpGroupUseElement.getKeyword(use, list)), StringUtil.nullize(keyword)))
        .filter(use -> sameName(use.getName(), name, use.isOfConst())));
  }

  /**
   * The declarations in the scope of the import list's kind (classes, functions or constants)
   * whose name is the name, which an import of that name would clash with.
   */
  public static @NotNull Collection<PhpNamedElement> getConflictDeclarations(@NotNull PhpUseList list, @NotNull PhpPsiElement scope, @NotNull String name) {
    String keyword = PhpGroupUseElement.getKeyword(null, list);
    // No keyword means a class import. The function and const keywords select functions and
    // constants instead.
    Class<? extends PhpNamedElement> kind = PhpGroupUseElement.PhpUseKeyword.FUNCTION.getValue().equals(keyword) ? Function.class
                                            : PhpGroupUseElement.PhpUseKeyword.CONSTANT.getValue().equals(keyword) ? Constant.class : PhpClass.class;
    List<PhpNamedElement> result = new ArrayList<>();
    for (PhpNamedElement element : PsiTreeUtil.findChildrenOfType(scope, kind)) {
      // Anonymous classes have no name, so nothing can clash with them.
      if (element instanceof PhpClass && ((PhpClass)element).isAnonymous()) continue;
      // Closures and functions nested in a class (methods) are skipped. Only functions declared
      // outside classes can clash with a function import.
      if (element instanceof Function && (((Function)element).isClosure() || PsiTreeUtil.getParentOfType(element, PhpClass.class) != null)) continue;
      // Constant names must match exactly; class and function names match without regard to case.
      if (sameName(element.getName(), name, element instanceof Constant)) result.add(element);
    }
    return result;
  }

  private static boolean sameName(@Nullable String a, @NotNull String b, boolean caseSensitive) {
    // In the case-sensitive branch a null name never matches. Otherwise PHP class-name comparison
    // applies.
    return caseSensitive ? b.equals(a) : PhpLangUtil.equalsClassNames(a, b);
  }
}
