// Stand-in for the IDE platform's MoveMultipleElementsViewDescriptor: the usage view header of a move of several elements.
package com.intellij.refactoring.move;

import com.intellij.psi.PsiElement;
import com.intellij.refactoring.ui.UsageViewDescriptorAdapter;
import com.intellij.usageView.UsageViewUtil;
import org.jetbrains.annotations.NotNull;

public class MoveMultipleElementsViewDescriptor extends UsageViewDescriptorAdapter {
  private final PsiElement[] myPsiElements;
  private final String myProcessedElementsHeader;

  public MoveMultipleElementsViewDescriptor(PsiElement @NotNull [] psiElements, @NotNull String targetName) {
    myPsiElements = psiElements;
    // Fixed English text here; the platform builds this header from RefactoringBundle messages.
    String what = psiElements.length == 1 ? UsageViewUtil.getType(psiElements[0]) + " " + UsageViewUtil.getLongName(psiElements[0])
                                          : psiElements.length + " elements";
    myProcessedElementsHeader = "Move " + what + " to " + targetName;
  }

  @Override
  public PsiElement @NotNull [] getElements() {
    return myPsiElements;
  }

  @Override
  public String getProcessedElementsHeader() {
    return myProcessedElementsHeader;
  }
}
