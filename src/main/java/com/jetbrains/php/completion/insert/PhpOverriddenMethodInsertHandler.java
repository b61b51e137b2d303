/*
 * Completes an overriding method: once its name is chosen, the handler writes the rest of the
 * signature, and a body where one belongs. It needs a valid Method as the lookup object, a target
 * class, and a method at the caret that has no body yet. Otherwise it does nothing. It builds the
 * overriding text, keeps the part from the opening parenthesis on, and trims it further inside a
 * doc comment or for an interface. It inserts that text at the caret and reformats the inserted
 * range. Finally it finds the new method again and imports the classes named by the parent's
 * parameters and return type.
 */
package com.jetbrains.php.completion.insert;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.PhpCodeUtil;
import com.jetbrains.php.lang.actions.generation.PhpDocCreationOption;
import com.jetbrains.php.lang.actions.generation.PhpOverrideImplementMethodsHandlerBase;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.inspections.classes.PhpIncorrectMagicMethodSignatureInspection;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.refactoring.importReferences.PhpClassReferenceResolver;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpOverriddenMethodInsertHandler implements InsertHandler<LookupElement> {
  private static final PhpOverriddenMethodInsertHandler INSTANCE = new PhpOverriddenMethodInsertHandler();

  protected PhpOverriddenMethodInsertHandler() {
  }

  public static PhpOverriddenMethodInsertHandler getInstance() {
    return INSTANCE;
  }

  @Override
  public void handleInsert(@NotNull final InsertionContext context, @NotNull LookupElement lookupElement) {
    final Object namedElement = lookupElement.getObject();
    // A stale, invalid PSI method is ignored, since generating text from it could fail.
    if (!(namedElement instanceof Method) || !((Method)namedElement).isValid()) {
      return;
    }

    Method method = (Method)namedElement;

    final PsiFile file = context.getFile();
    final Editor editor = context.getEditor();
    final int offset = editor.getCaretModel().getOffset();
    PsiElement at = file.findElementAt(offset);
    // The doc comment, if any, both narrows what is inserted and is passed to text generation. It
    // also lets `getTargetClass` fall back to the class declared after it.
    final PhpDocComment phpDoc = PhpPsiUtil.getParentByCondition(at, true, PhpDocComment.INSTANCEOF, GroupStatement.INSTANCEOF);
    final PhpClass targetClass = getTargetClass(file, editor, phpDoc);
    if (targetClass != null) {
      PsiElement currentMethod = PhpPsiUtil.getParentByCondition(at, true, Method.INSTANCEOF, GroupStatement.INSTANCEOF);
      PsiElement currentMethodBody = PhpPsiUtil.getChildByCondition(currentMethod, GroupStatement.INSTANCEOF);

      // Only a method without a body is completed; if the caret's method already has a body,
      // nothing is inserted.
      if (currentMethodBody == null) {
        // The generated text supplies its own opening parenthesis, so a typed `(` is not added on
        // top of it.
        if (context.getCompletionChar() == '(') {
          context.setAddCompletionChar(false);
        }
        String element;
        // Magic methods for which the inspection says types should not be generated get text
        // without type declarations; all others get full text built against the target class.
        if (!PhpIncorrectMagicMethodSignatureInspection.shouldGenerateTypesForMagicMethod(context.getProject(), method)) {
          element = PhpCodeUtil.createOverridingMethodTextWithoutTypeDeclarations(method, null, PhpDocCreationOption.NONE);
        } else {
          element = PhpCodeUtil.createOverridingMethodText(targetClass, method, null, PhpDocCreationOption.NONE, phpDoc);
        }

        // The method name is already in the editor, so only the text from `(` onward is used; if
        // there is no parenthesis, nothing is inserted.
        int start = element.indexOf("(");
        if (start < 0) return;
        final String insertString;
        // For generated text `function foo($a): int {...}`, a doc comment context yields `($a):
        // int`, an interface yields `($a): int;`, and a concrete class keeps everything from `(`,
        // body included.
        if (phpDoc != null) {
          insertString = element.substring(start, element.indexOf("{")).trim();
        }
        else {
           if (targetClass.isInterface()) {
             insertString = element.substring(start, element.indexOf("{")).trim() + ";";
           }
           else {
             insertString = element.substring(start);
           }
        }

        // The zero-length marker at the caret is greedy to the right, so it stretches over the
        // inserted text and gives the range to reformat.
        RangeMarker rangeMarker = editor.getDocument().createRangeMarker(offset, offset);
        rangeMarker.setGreedyToRight(true);

        PhpInsertHandlerUtil.insertStringAtCaret(editor, insertString);

        final Project project = context.getProject();
        CodeStyleManager codeStyleManager = CodeStyleManager.getInstance(project);
        // The end offset is extended by one character beyond the marker so that the last inserted
        // character is also covered by the reformat.
        codeStyleManager.reformatText(file, rangeMarker.getStartOffset(), rangeMarker.getEndOffset() + 1);
        final PhpPsiElement scopeHolder = PhpCodeInsightUtil.findScopeForUseOperator(targetClass);
        if (scopeHolder != null) {

          // reformatting can modify multiple PSI nodes as it can modify multiple nodes in the document so we should find new method here.
          PsiElement element2 = file.findElementAt(offset);
          // The search upward stops at the class, so only a method inside the target class is
          // taken.
          Method insertedMethod = (Method)PhpPsiUtil.getParentByCondition(element2, true, Method.INSTANCEOF, PhpClass.INSTANCEOF);
          if (insertedMethod == null && element2 != null) {
            //handle case when brackets were inserted and here we are handling method without braces },
            insertedMethod =
              (Method)PhpPsiUtil.getParentByCondition(element2.getPrevSibling(), false, Method.INSTANCEOF, PhpClass.INSTANCEOF);
          }

          if (insertedMethod != null) {
            // The resolver comes from the override/implement handler base. It gathers class
            // references from the parent method's parameters and return type, then adds imports to
            // the scope holding `use` statements, placed relative to the inserted method.
            PhpClassReferenceResolver resolver = new PhpOverrideImplementMethodsHandlerBase.PhpIgnoreInternalAttributesReferenceResolver();

            for (Parameter parameter : method.getParameters()) {
              resolver.processElement(parameter, false);
            }

            final PsiElement returnType = method.getTypeDeclaration();
            if (returnType != null) {
              resolver.processElement(returnType);
            }

            resolver.importReferences(scopeHolder, insertedMethod);
          }
        }
      }
    }
  }

  @Nullable
  private static PhpClass getTargetClass(@NotNull PsiFile file, @NotNull Editor editor, @Nullable PhpDocComment phpDoc) {
    PhpClass targetClass = PhpCodeEditUtil.findClassAtCaret(editor, file);
    if (targetClass == null && phpDoc != null) {
      PhpPsiElement nextPsiSibling = phpDoc.getNextPsiSibling();
      if (nextPsiSibling instanceof PhpClass) {
        targetClass = (PhpClass)nextPsiSibling;
      }
    }
    return targetClass;
  }
}
