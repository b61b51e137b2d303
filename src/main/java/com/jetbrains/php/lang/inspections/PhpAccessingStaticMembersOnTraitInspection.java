/*
 * Reports static method and field accesses whose qualifier names a trait directly, marks them as
 * deprecated, and applies only from a minimum language level. For each static reference the
 * visitor skips method references inside trait use rules and special class names. It then requires
 * every class the qualifier resolves to be a trait. A quick fix is offered only when the enclosing
 * class has a member of the same name and the reference already resolves to it. That fix replaces
 * the qualifier with self.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpTraitUseRule;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;
import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpAccessingStaticMembersOnTraitInspection extends PhpInspection {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(final @NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpMethodReference(MethodReference reference) {
        // PhpClass::findMethodByName already has the (class, name) shape the BiFunction expects,
        // while fields need a lambda to pass false as the second argument.
        doCheck(reference, PhpClass::findMethodByName);
      }

      @Override
      public void visitPhpFieldReference(FieldReference fieldReference) {
        doCheck(fieldReference, (containingClass, name) -> containingClass.findFieldByName(name, false));
      }

      private void doCheck(MemberReference reference, BiFunction<PhpClass, String, PhpClassMember> memberFinder) {
        if (!reference.isStatic()) {
          return;
        }
        // A method reference whose parent is a trait use rule is part of the use declaration, not
        // an access, so it is not reported.
        if (reference instanceof MethodReference && reference.getParent() instanceof PhpTraitUseRule) {
          return;
        }
        ClassReference classReference = ObjectUtils.tryCast(reference.getClassReference(), ClassReference.class);
        if (classReference == null || PhpLangUtil.isClassNameSpecial(classReference.getName())) {
          return;
        }
        // Strict multi-resolve may give several classes; an empty result or any non-trait among
        // them means nothing is reported.
        Collection<PhpClass> classes = classReference.multiResolveStrict(PhpClass.class);
        if (classes.isEmpty() || !ContainerUtil.all(classes, PhpClass::isTrait)) {
          return;
        }

        PhpClass currentClass = PhpPsiUtil.getParentByCondition(reference, true, PhpClass.INSTANCEOF);
        // Outside any class, classMember stays null and the problem is reported with no fix.
        PhpClassMember classMember = currentClass != null ? memberFinder.apply(currentClass, reference.getName()) : null;
        //the reference may be still invalid
        LocalQuickFix[] fixes = (classMember != null && reference.multiResolveStrict(PhpClassMember.class).contains(classMember))
                                ? new LocalQuickFix[]{new PhpReplaceWithSelfClassReferenceQuickFix(classReference)}
                                : LocalQuickFix.EMPTY_ARRAY;
        holder.registerProblem(reference,
                               PhpBundle.message("inspection.message.calling.static.trait.member"),
                               ProblemHighlightType.LIKE_DEPRECATED,
                               fixes);
      }
    };
  }

  @Override
  protected @Nullable PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    // The inspection runs only when the project's language level is at least
    // PhpLanguageLevel.PHP810.
    return PhpLanguageLevel.PHP810;
  }

  /**
   * The fix is bound to the ClassReference qualifier, so startElement in invoke is that qualifier
   * and the member name after it is left as it is.
   */
  private static class PhpReplaceWithSelfClassReferenceQuickFix extends LocalQuickFixOnPsiElement {
    private PhpReplaceWithSelfClassReferenceQuickFix(ClassReference classReference) {
      super(classReference);
    }

    @Override
    public @NotNull String getText() {
      // The action text and the family name use the same message.
      return getFamilyName();
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      startElement.replace(PhpPsiElementFactory.createClassReference(project, "self"));
    }

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.with.self.access");
    }
  }
}
