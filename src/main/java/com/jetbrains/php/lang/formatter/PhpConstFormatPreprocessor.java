/*
 * Before formatting, rewrites the case of true, false and null constant names in PHP code to match
 * the code-style settings. process rejects invalid or non-PHP elements, then hands the element to
 * PhpConstFormatter. The formatter looks up the document and settings, unblocks the document and
 * visits from the widest ancestor with the same text. It replaces matching identifiers directly in
 * the document and then commits. Each replacement has the same length as the original, so the
 * returned range keeps its size and later PSI offsets stay valid without adjustment.
 */
package com.jetbrains.php.lang.formatter;

import com.intellij.application.options.CodeStyle;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiInvalidElementAccessException;
import com.intellij.psi.impl.source.codeStyle.PreFormatProcessor;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class PhpConstFormatPreprocessor implements PreFormatProcessor {
  @Override
  public @NotNull
  TextRange process(@NotNull ASTNode element, @NotNull TextRange range) {
    PsiElement psiElement = element.getPsi();
    if (psiElement == null || !psiElement.isValid()) {
      return range;
    }

    if (!psiElement.getLanguage().is(PhpLanguage.INSTANCE)) {
      return range;
    }

    return new PhpConstFormatter(psiElement).process(range);
  }

  private static final class PhpConstFormatter extends PhpElementVisitor {
    private Project myProject;
    private TextRange myRange;
    private Document myDocument;
    private PsiElement myElement;
    private PsiDocumentManager myDocumentManager;
    private PhpCodeStyleSettings myPhpCodeStyleSettings;

    private PhpConstFormatter(@NotNull PsiElement element) {
      try {
        myProject = element.getProject();
        myElement = element;
        PsiFile file = element.getContainingFile();
        if (file != null) {
          myDocumentManager = PsiDocumentManager.getInstance(myProject);
          myDocument = file.isPhysical() ? myDocumentManager.getDocument(file) : file.getViewProvider().getDocument();
          myPhpCodeStyleSettings = CodeStyle.getCustomSettings(file, PhpCodeStyleSettings.class);
        }
      }
      catch (PsiInvalidElementAccessException e) {
        myProject = null;
      }
    }

    public TextRange process(TextRange range) {
      if (myProject == null) {
        return range;
      }
      // When no file was found, myDocument is null, so this check stops evaluation before the
      // settings, which were never assigned, are read.
      if (myDocument != null &&
          (myPhpCodeStyleSettings.UPPER_CASE_BOOLEAN_CONST ||
           myPhpCodeStyleSettings.UPPER_CASE_NULL_CONST ||
           myPhpCodeStyleSettings.LOWER_CASE_BOOLEAN_CONST ||
           myPhpCodeStyleSettings.LOWER_CASE_NULL_CONST)) {
        myRange = new TextRange(range.getStartOffset(), range.getEndOffset());
        // Pending PSI-driven changes must be applied and the document unblocked before it is
        // edited directly.
        myDocumentManager.doPostponedOperationsAndUnblockDocument(myDocument);
        getElementToVisit().accept(this);
        myDocumentManager.commitDocument(myDocument);
        return myRange;
      }
      // we didn't change anything
      return range;
    }

    @NotNull
    private PsiElement getElementToVisit() {
      PsiElement parent =  myElement.getParent();
      PsiElement curr = myElement;
      while (parent != null && !(parent instanceof PsiFile)) {
        if (curr instanceof PsiFile || !parent.getTextRange().equals(myElement.getTextRange())) {
          return curr;
        }
        curr = parent;
        parent = parent.getParent();
      }
      return curr;
    }

    @Override
    public void visitPhpConstantReference(ConstantReference reference) {
      super.visitPhpConstantReference(reference);
      PsiElement child = reference.getFirstChild();
      // Only references whose first child is an identifier token are examined; others are left as
      // they are.
      if (!PhpPsiUtil.isOfType(child, PhpTokenTypes.IDENTIFIER)) {
        return;
      }
      TextRange constRange = child.getTextRange();
      if (!myRange.contains(constRange)) {
        return;
      }
      @NonNls String constText = child.getText();
      String replacementText = null;
      // The match ignores case, so "True" or "NULL" qualify. If both upper and lower options are
      // set, upper case wins.
      if ("true".equalsIgnoreCase(constText) || "false".equalsIgnoreCase(constText)) {
        if (myPhpCodeStyleSettings.UPPER_CASE_BOOLEAN_CONST) {
          replacementText = StringUtil.toUpperCase(constText);
        } else if (myPhpCodeStyleSettings.LOWER_CASE_BOOLEAN_CONST) {
          replacementText = StringUtil.toLowerCase(constText);
        }
      } else if ("null".equalsIgnoreCase(constText)) {
        if (myPhpCodeStyleSettings.UPPER_CASE_NULL_CONST) {
          replacementText = StringUtil.toUpperCase(constText);
        } else if (myPhpCodeStyleSettings.LOWER_CASE_NULL_CONST) {
          replacementText = StringUtil.toLowerCase(constText);
        }
      }
      if (replacementText != null) {
        myDocument.replaceString(constRange.getStartOffset(), constRange.getEndOffset(), replacementText);
      }
    }

    @Override
    public void visitElement(@NotNull PsiElement element) {
      // Recurses into every child, so constants nested at any depth are reached.
      element.acceptChildren(this);
    }
  }
}
