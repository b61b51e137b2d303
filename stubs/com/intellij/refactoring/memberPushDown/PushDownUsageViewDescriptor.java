// Stand-in for the IDE platform's PushDownUsageViewDescriptor: the usage view header of push members down (the class pushed from).
package com.intellij.refactoring.memberPushDown;

import com.intellij.psi.PsiElement;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.util.RefactoringUIUtil;
import com.intellij.usageView.UsageViewBundle;
import com.intellij.usageView.UsageViewDescriptor;
import org.jetbrains.annotations.NotNull;

public class PushDownUsageViewDescriptor<C extends PsiElement> implements UsageViewDescriptor {
  private final C myClass;

  public PushDownUsageViewDescriptor(C aClass) {
    myClass = aClass;
  }

  @Override
  public PsiElement @NotNull [] getElements() {
    return new PsiElement[]{myClass};
  }

  @Override
  public String getProcessedElementsHeader() {
    return RefactoringBundle.message("push.members.from.0.down.label", RefactoringUIUtil.getDescription(myClass, false));
  }

  @Override
  public @NotNull String getCodeReferencesText(int usagesCount, int filesCount) {
    return UsageViewBundle.message("references.to.be.changed", UsageViewBundle.getReferencesString(usagesCount, filesCount));
  }
}
