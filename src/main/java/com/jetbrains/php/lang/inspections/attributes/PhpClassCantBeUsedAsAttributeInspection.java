/*
 * Flags PHP attribute usages whose class is found in the project index but carries no root
 * attribute marker, which is what PHP needs before a class can be used as an attribute. The
 * visitor resolves each attribute's fully qualified name through the index. It stays silent for
 * the root attribute itself, for unresolved names, and when any indexed candidate is already
 * marked. When exactly one candidate exists, the problem gets a quick fix that prepends the root
 * attribute to that class, qualified relative to the class's `use` scope.
 */
package com.jetbrains.php.lang.inspections.attributes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpClassCantBeUsedAsAttributeInspection extends PhpInspection {

  /**
   * Compared through equalsClassNames both against an attribute's own name and against the
   * attributes declared on a candidate class.
   */
  public static final String ROOT_ATTRIBUTE = "\\Attribute";


  @Override
  public @NotNull PsiElementVisitor buildVisitor(final @NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpAttribute(PhpAttribute attribute) {
        String fqn = attribute.getFQN();

        // Writing the root attribute itself is always legal, so it is skipped before any index
        // lookup.
        if (PhpLangUtil.equalsClassNames(ROOT_ATTRIBUTE, fqn)) {
          return;
        }

        Collection<PhpClass> classes = PhpIndex.getInstance(holder.getProject()).getAnyByFQN(fqn);

        // One marked candidate is enough to stay silent. For example, if a name resolves to two
        // class definitions and only one declares the root attribute, nothing is reported.
        if (fqn == null || classes.isEmpty() ||
            classes.stream().anyMatch(c -> rootAttributes(c).findAny().isPresent())) {
          return;
        }

        ClassReference classReference = attribute.getClassReference();
        if (classReference == null) {
          return;
        }

        // The fix edits the first class the index returns, so it is offered only when that class
        // is the single candidate. With two or more candidates the problem is still shown, but
        // with no fix.
        LocalQuickFix[] fixes = classes.size() == 1 ? new LocalQuickFix[]{new PhpAddRootAttributeQuickFix(fqn)} : LocalQuickFix.EMPTY_ARRAY;
        holder.registerProblem(classReference,
                               PhpBundle.message("inspection.message.class.does.not.have.attribute", classReference.getName()),
                               fixes);
      }
    };
  }

  /**
   * Streams the class's own attributes whose name equals the root attribute; callers only test
   * whether the stream is non-empty.
   */
  public static Stream<PhpAttribute> rootAttributes(PhpClass phpClass) {
    return phpClass.getAttributes().stream().filter(attr -> PhpLangUtil.equalsClassNames(attr.getFQN(), ROOT_ATTRIBUTE));
  }

  @Override
  protected @Nullable PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    return PhpLanguageLevel.PHP800;
  }

  private static class PhpAddRootAttributeQuickFix implements LocalQuickFix {

    private final String myFqn;

    private PhpAddRootAttributeQuickFix(String fqn) {myFqn = fqn;}

    @Override
    public @NotNull @IntentionFamilyName String getFamilyName() {
      return PhpBundle.message("intention.family.name.add.attribute.attribute");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PhpClass phpClass = ContainerUtil.getFirstItem(PhpIndex.getInstance(project).getAnyByFQN(myFqn));
      if (phpClass == null) return;

      // When no scope for `use` statements is found, the class itself serves as the scope for
      // qualifying the inserted name.
      PhpPsiElement scope = ObjectUtils.notNull(PhpCodeInsightUtil.findScopeForUseOperator(phpClass), phpClass);

      PsiElement attributesList =
        PhpPsiElementFactory.createAttributesList(project, PhpCodeInsightUtil.createQualifiedName(scope, ROOT_ATTRIBUTE));

      // Inserting before the class's first child puts the new attribute list ahead of everything
      // else in the declaration.
      phpClass.addBefore(attributesList, phpClass.getFirstChild());
    }
  }
}
