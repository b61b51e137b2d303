/*
 * Reports non-interface classes whose implements list names \Traversable. The visitor looks up the
 * three interfaces in that list by FQN. A class is reported when it lists neither \Iterator nor
 * \IteratorAggregate beside \Traversable, or when the project language level is below 7.4 whatever
 * else it lists. Both attached quick fixes replace the flagged reference with an interface name
 * qualified for the surrounding scope.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpClassImplementsSolelyTraversableInspection extends PhpInspection {
  private static final String ITERATOR_AGGREGATE = "\\IteratorAggregate";

  private static final String ITERATOR = "\\Iterator";

  /**
   * Each fix holds only its interface FQN, so one array is shared by every registered problem.
   */
  private static final LocalQuickFix[] FIXES =
    {new PhpReplaceWithInterfaceQuickFix(ITERATOR), new PhpReplaceWithInterfaceQuickFix(ITERATOR_AGGREGATE)};
  private static final String TRAVERSABLE = "\\Traversable";

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpClass(PhpClass clazz) {
        if (clazz.isInterface()) {
          return;
        }
        final List<ClassReference> elements = clazz.getImplementsList().getReferenceElements();
        final ClassReference traversable = findByFqn(elements, TRAVERSABLE);
        if (traversable == null) {
          return;
        }
        // `&&` binds tighter than `||`. So `implements Traversable, Iterator` is reported at level
        // 7.3 but not at 7.4, while `implements Traversable` alone is reported at every level.
        if (findByFqn(elements, ITERATOR) == null && findByFqn(elements, ITERATOR_AGGREGATE) == null ||
            !PhpProjectConfigurationFacade.getInstance(clazz.getProject()).getLanguageLevel().isAtLeast(PhpLanguageLevel.PHP740)) {
          holder.registerProblem(traversable, PhpBundle.message("class.implements.solely.traversable", clazz.getName()), FIXES);
        }
      }
    };
  }

  /**
   * Returns the first reference whose FQN matches according to PhpLangUtil.equalsClassNames, or
   * null if none does.
   */
  private static ClassReference findByFqn(List<ClassReference> elements, String fqn) {
    return ContainerUtil.find(elements, element -> PhpLangUtil.equalsClassNames(element.getFQN(), fqn));
  }

  private final static class PhpReplaceWithInterfaceQuickFix implements LocalQuickFix {
    private final String myInterfaceFqn;

    private PhpReplaceWithInterfaceQuickFix(String interfaceFqn) {
      myInterfaceFqn = interfaceFqn;
    }

    @Override
    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
      // The family name shows the short name, e.g. `Iterator` for `\Iterator`.
      return PhpBundle.message("php.replace.with.interface.quick.fix.family.name", PhpLangUtil.toShortName(myInterfaceFqn));
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      final PsiElement element = descriptor.getStartElement();
      // The start element is the flagged \Traversable reference. When a scope for use statements
      // is found, the name is qualified relative to it; otherwise the FQN with its leading
      // backslash is inserted.
      final PhpPsiElement scope = PhpCodeInsightUtil.findScopeForUseOperator(element);
      final String name = scope != null ? PhpCodeInsightUtil.createQualifiedName(scope, myInterfaceFqn) : myInterfaceFqn;
      element.replace(PhpPsiElementFactory.createClassReference(project, name));
    }
  }
}
