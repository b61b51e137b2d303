/*
 * Flags @covers tags on PHPUnit test methods whose target looks like a bare function name without
 * the "::" prefix, and offers a quick fix that rewrites the tag with that prefix. The class
 * visitor runs only on test classes and reads once whether the class doc has @coversDefaultClass;
 * that flag decides whether the message speaks of a method or a function. Targets that are
 * namespace references, already have the doc static token, or name a class in the test class's
 * namespace are left alone. The fix rebuilds the whole tag from text and swaps it in.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocCoversTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.phpunit.PhpUnitUtil;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpUnitCoversFunctionWithoutScopeResolutionOperatorInspection extends PhpInspection {

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpClass(PhpClass clazz) {
        if (PhpUnitUtil.isTestClass(clazz)) {
          final PhpIndex index = PhpIndex.getInstance(clazz.getProject());
          // Computed once per class because it depends only on the class doc comment; it changes
          // only the wording of the message.
          boolean isCoveredClassFound = coveredClassTagExists(clazz);

          for (Method method : clazz.getOwnMethods()) {
            checkMethodCoversDocStaticUsage(method, clazz, index, isCoveredClassFound);
          }
        }
      }

      private void checkMethodCoversDocStaticUsage(@NotNull Method method,
                                                   @NotNull PhpClass testClass,
                                                   @NotNull PhpIndex index,
                                                   boolean isCoveredClassFound) {
        final PhpDocComment docComment = method.getDocComment();
        // Starts empty so that a method without a doc comment skips the tag loop.
        PhpDocTag[] tags = PhpDocTag.EMPTY_ARRAY;
        if (docComment != null) {
          tags = docComment.getTagElementsByName("@covers");
        }

        // Tag presence is checked first, so the test-method check runs only for methods that have
        // @covers tags.
        if (tags.length > 0 && PhpUnitUtil.isTestMethod(testClass, method)) {
          String classNamespaceName = testClass.getNamespaceName();
          for (PhpDocTag tag : tags) {
            final PhpPsiElement firstChild = tag.getFirstPsiChild();
            // The target is the first child of the tag's first PSI child; a tag without a PSI
            // child gives null and is skipped.
            PsiElement coversTarget = firstChild != null ? firstChild.getFirstChild() : null;

            if (coversTarget != null) {
              // We can use only function in namespace...
              if (PhpPsiUtil.isOfType(coversTarget, PhpElementTypes.NS_REFERENCE) ||
                // ...doc ::static already added
                  PhpPsiUtil.getChildOfType(firstChild, PhpDocTokenTypes.DOC_STATIC) != null ||
                // ...covered element is a class in the same namespace as the test class
                  !index.getClassesByFQN(PhpLangUtil.concat(classNamespaceName, coversTarget.getText())).isEmpty()) {

                continue;
              }
              // Highlights the tag's first PSI child; the fix finds the covers tag by walking up
              // from this element.
              holder.registerProblem(firstChild,
                                     PhpBundle.message(
                                       "inspection.phpunit.covers.function.without.scope.resolution.operator",
                                       isCoveredClassFound ? PhpBundle.message("method1") : PhpBundle.message("function")),
                                     new LocalQuickFix[]{PhpAppendDocStaticFix.INSTANCE});
            }
          }
        }
      }
    };
  }

  private static boolean coveredClassTagExists(@NotNull PhpClass clazz) {
    final PhpDocComment docComment = clazz.getDocComment();
    return docComment != null && PhpDocUtil.hasDocTagWithName(docComment, "@coversDefaultClass");
  }

  private static class PhpAppendDocStaticFix extends PhpQuickFixBase {
    /**
     * Stateless, so one shared instance serves every registered problem.
     */
    private final static PhpAppendDocStaticFix INSTANCE = new PhpAppendDocStaticFix();

    @NotNull
    @Nls
    @Override
    public String getFamilyName() {
      return PhpBundle.message("php.append.doc.static.fix.family.name");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PsiElement psiElement = descriptor.getStartElement();
      // The descriptor's start element is the child registered by the visitor. The fix climbs to
      // the enclosing covers tag and does nothing if none is found.
      final PhpDocCoversTag coversTag = PhpPsiUtil.getParentByCondition(psiElement, false, PhpDocCoversTag.class::isInstance);

      if (coversTag != null) {
        final PsiElement firstChild = coversTag.getFirstPsiChild();

        PhpDocCoversTag newTag = firstChild != null
                                       ? PhpPsiElementFactory.createFromText(project, PhpDocCoversTag.class,
                                                                             createDocCoversTagWithStaticText(firstChild)
        )
                                       : null;

        if (newTag != null) {
          // The whole tag is replaced by one parsed from rebuilt text, not edited token by token.
          coversTag.replace(newTag);
        }
      }
    }

    @NotNull
    private static String createDocCoversTagWithStaticText(@NotNull PsiElement elementForStaticPrepend) {
      StringBuilder docTagContent = new StringBuilder();
      docTagContent.append("/** @covers ");
      docTagContent.append(prependWithDocStatic(elementForStaticPrepend.getText()));

      // Copying the following siblings as they are keeps the rest of the tag's text after the
      // rewritten target.
      PsiElement followingSibling = elementForStaticPrepend.getNextSibling();
      while (followingSibling != null) {
        docTagContent.append(followingSibling.getText());
        followingSibling = followingSibling.getNextSibling();
      }
      docTagContent.append("  */\n");
      return docTagContent.toString();
    }

    @NotNull
    private static String prependWithDocStatic(@NotNull String textForPrepend) {
      // "::foo" is returned unchanged, ":foo" gains one colon to become "::foo", and "foo" becomes
      // "::foo", so the result always begins with "::".
      if (StringUtil.startsWith(textForPrepend, "::")) {
        return textForPrepend;
      }
      else if (StringUtil.startsWith(textForPrepend, ":")) {
        return ":" + textForPrepend;
      }
      return "::" + textForPrepend;
    }
  }
}
