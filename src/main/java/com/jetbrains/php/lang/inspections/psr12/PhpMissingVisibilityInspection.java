/*
 * Reports methods, properties and class constants declared without an explicit visibility, and
 * offers a fix that inserts public. Two visitor hooks find them: one looks at modifier lists
 * lacking any visibility token, the other at fields whose parent has no modifier list at all; both
 * highlight the element's name identifier. The fix works back from that identifier to the
 * declaration, inserts a public modifier list before it, then commits the PSI edits to the
 * document and reformats the enclosing element.
 */
package com.jetbrains.php.lang.inspections.psr12;

import com.intellij.codeInspection.CleanupLocalInspectionTool;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.ArrayUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpModifierList;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpMissingVisibilityInspection extends PhpInspection implements CleanupLocalInspectionTool {
  /**
   * The var keyword counts as a visibility here, so a property declared with var is not reported.
   */
  TokenSet visibilityModifiers = TokenSet.orSet(PhpTokenTypes.tsVISIBILITY_MODIFIERS, TokenSet.create(PhpTokenTypes.kwVAR));
  private static final PhpAddPublicQuickFix QUICK_FIX = PhpAddPublicQuickFix.createInstance();


  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpModifierList(PhpModifierList modifierList) {
        // Only direct child tokens of the list's node are examined; a list without any of them
        // belongs either to a method, its parent, or to a field or constant that follows it as the
        // next non-whitespace sibling.
        if (ArrayUtil.isEmpty(modifierList.getNode().getChildren(visibilityModifiers))) {
          final PsiElement parent = modifierList.getParent();
          if (parent instanceof Method) {
            registerProblem((Method)parent);
          }
          else {
            final PsiElement siblingIgnoreWhitespace = PhpPsiUtil.getNextSiblingIgnoreWhitespace(modifierList, true);
            if (siblingIgnoreWhitespace instanceof Field || siblingIgnoreWhitespace instanceof Constant) {
              registerProblem((PhpNamedElement)siblingIgnoreWhitespace);
            }
          }
        }
      }

      @Override
      public void visitPhpField(Field field) {
        // Handles fields whose parent contains no modifier list at all, a case the modifier-list
        // hook never sees.
        if (PhpPsiUtil.getChildByCondition(field.getParent(), PhpModifierList.INSTANCEOF) == null) {
          // Constants are exempt below PHP 7.1, since visibility on class constants needs that
          // language level.
          if (field.isConstant() && !PhpProjectConfigurationFacade.getInstance(field.getProject()).getLanguageLevel().isAtLeast(PhpLanguageLevel.PHP710)) {
            return;
          }

          registerProblem(field);
        }
      }

      private void registerProblem(PhpNamedElement element) {
        // Elements without a name identifier are skipped, because the problem must be anchored on
        // the identifier.
        PsiElement identifier = element.getNameIdentifier();
        if (identifier != null) {
          holder
            .registerProblem(identifier, PhpBundle.message("inspection.message.psr.missing.visibility.definition"), QUICK_FIX);
        }
      }
    };
  }

  private static final class PhpAddPublicQuickFix implements LocalQuickFix {
    /**
     * Single stateless instance shared by every problem the inspection registers.
     */
    private static final PhpAddPublicQuickFix INSTANCE = new PhpAddPublicQuickFix();

    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("psr.12.add.public.visibility");
    }


    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The descriptor holds the name identifier, so its parent is the declaration itself.
      PsiElement element = descriptor.getPsiElement().getParent();
      PsiElement anchor = element;
      // For a class constant the modifier list goes before the preceding non-whitespace sibling
      // rather than before the constant element.
      if (PhpPsiUtil.isOfType(element, PhpStubElementTypes.CLASS_CONST)) {
        anchor = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(element, true);
      }

      element.getParent().addBefore(PhpPsiElementFactory.createModifierList(project, PhpModifier.PUBLIC_IMPLEMENTED_DYNAMIC), anchor);

      final PsiDocumentManager documentManager = PsiDocumentManager.getInstance(project);
      final PsiFile file = descriptor.getPsiElement().getContainingFile();
      if (file != null) {
        final Document document = documentManager.getDocument(file);
        if (document != null) {
          final PsiElement method = element.getParent();
          // PSI edits leave the document blocked; unblocking it first lets the formatter work on
          // an up-to-date document, and the validity check skips reformatting if the element was
          // invalidated meanwhile.
          documentManager.doPostponedOperationsAndUnblockDocument(document);
          if (method.isValid()) {
            CodeStyleManager.getInstance(project).reformat(method);
          }
        }
      }
    }

    private static PhpAddPublicQuickFix createInstance() {
      return INSTANCE;
    }
  }

}
