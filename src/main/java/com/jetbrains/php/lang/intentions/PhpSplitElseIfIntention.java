/*
 * Turns the elseif under the caret into an else whose body is a nested if. invoke builds the
 * nested if's text from the parent if's source, starting after the elseif keyword and ending at
 * the branch returned by PhpMergeElseIfIntention.getLastBranch. It parses that text inside a dummy
 * if to get an Else element, inserts it before the elseif, and then deletes the elseif together
 * with the branches up to that last branch, which now live inside the nested if.
 */
package com.jetbrains.php.lang.intentions;

import com.intellij.codeInsight.intention.BaseElementAtCaretIntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.Else;
import com.jetbrains.php.lang.psi.elements.ElseIf;
import com.jetbrains.php.lang.psi.elements.If;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * Turns an 'elseif' branch into an 'else' branch holding a nested 'if'.
 */
public class PhpSplitElseIfIntention extends BaseElementAtCaretIntentionAction {

  @Nls public static final String NAME = PhpBundle.message("split.elseif");

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    // Only the direct parent is checked, so the caret element must be an immediate child of the
    // elseif, such as its keyword.
    return element.getParent() instanceof ElseIf;
  }

  @Override
  public void invoke(@NotNull Project project,
                     Editor editor,
                     @NotNull PsiElement element) throws IncorrectOperationException {

    ElseIf elseIf = ObjectUtils.tryCast(element.getParent(), ElseIf.class);
    if (elseIf == null) return;
    // The cast requires the elseif to sit directly inside its if statement.
    If parentIf = (If)elseIf.getParent();
    PsiElement lastParentBranch = PhpMergeElseIfIntention.getLastBranch(parentIf, parentIf.getElseIfBranches());
    Else aElse = PhpPsiElementFactory.createPhpPsiFromText(project, Else.class, String.format(
      //dummy 'true' condition need for creating fake PSI
      "if (true) {} else {%s}",
      //text presentation of new 'if' statement. It stats from one of 'elseif' and continues before 'else' statement after this one 'elseif'
      createIfTextStartingFromElseIf(parentIf, elseIf, lastParentBranch)
    ));
    // The else is added while the elseif still exists, because the elseif is the anchor for
    // placement.
    elseIf.getParent().addBefore(aElse, elseIf);
    if (lastParentBranch == elseIf) {
      elseIf.delete();
    }
    else {
      // deleteChildRange removes the elseif, lastParentBranch and everything between them
      // inclusively, including intermediate branches and whitespace.
      parentIf.deleteChildRange(elseIf, lastParentBranch);
    }
  }

  private static String createIfTextStartingFromElseIf(If parentIf, ElseIf elseIfBranch, PsiElement lastParentBranch) {
    TextRange elseIfTextRange = elseIfBranch.getTextRangeInParent();
    // Offsets are relative to parentIf, matching the substring taken from parentIf's text. For an
    // elseif at offset 20 whose first child is the 6-character keyword, text starts at 26, and
    // prefixing "if" turns "elseif ($b) {...}" into "if ($b) {...}".
    int startOffset = elseIfTextRange.getStartOffset() + elseIfBranch.getFirstChild().getTextLength();
    return "if" + TextRange
      .create(startOffset, lastParentBranch.getTextRangeInParent().getEndOffset()) //last of text elements inside old 'if' statement
      .substring(parentIf.getText());
  }

  @Override
  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  public String getFamilyName() {
    // NAME is read from the bundle once, when the class is initialised.
    return NAME;
  }

  @NotNull
  @Override
  public String getText() {
    return getFamilyName();
  }
}
