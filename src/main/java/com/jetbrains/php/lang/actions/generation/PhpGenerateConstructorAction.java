/*
 * Adds a constructor to the PHP class at the caret. It is offered only in PHP files whose caret
 * class is neither an interface nor an enum. invoke refuses classes that already declare
 * __construct, lets the user pick from the instance fields the class declares itself, and asks
 * PhpConstructorGenerator for the method and an optional doc comment. It then inserts both inside
 * its own write action and moves the caret. Errors are shown as editor hints except in headless
 * runs.
 */
package com.jetbrains.php.lang.actions.generation;

import com.intellij.codeInsight.CodeInsightActionHandler;
import com.intellij.codeInsight.actions.CodeInsightAction;
import com.intellij.codeInsight.hint.HintManager;
import com.intellij.lang.LanguageCodeInsightActionHandler;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.actions.PhpNamedElementNode;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.intentions.generators.PhpAccessorMethodData;
import com.jetbrains.php.lang.intentions.generators.PhpConstructorGenerator;
import com.jetbrains.php.lang.intentions.generators.PhpInvalidTemplateException;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpGenerateConstructorAction extends CodeInsightAction {

  /**
   * A single shared handler answers both the validity check and the invocation.
   */
  private static final LanguageCodeInsightActionHandler HANDLER = new PhpGenerateConstructorHandler();


  @Override
  protected boolean isValidForFile(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
    // The language is checked first, so the handler is never asked about non-PHP files.
    if (!file.getLanguage().is(PhpLanguage.INSTANCE)) {
      return false;
    }

    return HANDLER.isValidFor(editor, file);
  }

  @NotNull
  @Override
  protected CodeInsightActionHandler getHandler() {
    return HANDLER;
  }

  private static class PhpGenerateConstructorHandler extends PhpGenerateFieldAccessorHandlerBase {

    @Override
    public boolean isValidFor(Editor editor, PsiFile file) {
      final PhpClass phpClass = PhpCodeEditUtil.findClassAtCaret(editor, file);
      return phpClass != null && !phpClass.isInterface() && !phpClass.isEnum();
    }

    @Override
    public void invoke(@NotNull final Project project, @NotNull final Editor editor, @NotNull final PsiFile file) {
      final PhpClass phpClass = PhpCodeEditUtil.findClassAtCaret(editor, file);
      if (phpClass != null && file instanceof PhpFile) {
        // Only the class's own methods are searched, so an inherited constructor does not block
        // generation.
        if (alreadyHasConstructor(phpClass)) {
          if (!ApplicationManager.getApplication().isHeadlessEnvironment()) {
            HintManager.getInstance().showErrorHint(editor, getErrorMessage());
          }
          return;
        }

        final PhpNamedElementNode[] fields = collectFields(phpClass);
        List<Field> selectedFields = new ArrayList<>();
        // With no selectable fields, the chooser is skipped and the constructor is built from an
        // empty field list.
        if (fields.length > 0) {
          PhpNamedElementNode[] nodes = chooseMembers(fields, true, file.getProject());
          // A null result from the chooser ends the action without any change.
          if (nodes == null) {
            return;
          }
          for (PhpNamedElementNode node : nodes) {
            PsiElement element = node.getPsiElement();
            // Nodes whose element is not a Field are ignored.
            if (element instanceof Field) {
              selectedFields.add((Field) element);
            }
          }
        }

        try {
          final PhpConstructorGenerator constructorGenerator = new PhpConstructorGenerator(phpClass);
          // Template problems surface as PhpInvalidTemplateException and are reported in the catch
          // below.
          final Pair<PhpDocComment, Method> results = constructorGenerator.withFields(selectedFields).createConstructor();

          // Nothing is inserted when the generator returns no method.
          if (results != null && results.second != null) {
            // The write action is opened here because startInWriteAction returns false, which lets
            // the chooser run beforehand without holding a write lock.
            ApplicationManager.getApplication().runWriteAction(() -> {
              final PsiElement newMethodElement = PhpCodeEditUtil.insertClassMember(phpClass, results.second);

              // The caret moves to the inserted method, not to its doc comment.
              editor.getCaretModel().moveToOffset(newMethodElement.getTextOffset());

              if (results.first != null) {
                // The doc comment is added after the method because it needs the inserted method
                // as its anchor.
                phpClass.addBefore(results.first, newMethodElement);
              }
            });
          }
        }
        catch (PhpInvalidTemplateException e) {
          if (!ApplicationManager.getApplication().isHeadlessEnvironment()) {
            HintManager.getInstance().showErrorHint(editor, e.getMessage());
          }
        }
      }
    }

    @Override
    public boolean startInWriteAction() {
      return false;
    }

    @Override
    protected boolean isSelectable(PhpClass phpClass, Field field) {
      // Static fields and fields inherited from other classes are excluded from the chooser.
      return !field.getModifier().isStatic() && field.getContainingClass() == phpClass;
    }

    @Override
    @Nls
    protected String getErrorMessage() {
      return PhpBundle.message("constructor.already.exists");
    }

    @Override
    protected boolean containsSetters() {
      return false;
    }

    @Override
    protected PhpAccessorMethodData[] createAccessors(PhpClass phpClass, PsiElement element) {
      // Returns an empty array; invoke builds the constructor through PhpConstructorGenerator
      // rather than from accessor data.
      return new PhpAccessorMethodData[0];
    }

    private static boolean alreadyHasConstructor(PhpClass phpClass) {
      for (Method method : phpClass.getOwnMethods()) {
        if ("__construct".equals(method.getName())) {
          return true;
        }
      }
      return false;
    }
  }
}
