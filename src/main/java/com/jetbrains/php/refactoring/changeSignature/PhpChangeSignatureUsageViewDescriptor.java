/*
 * Gathers the elements of the declaration-only usages (FunctionDeclarationUsageInfo) from the
 * searched usages into an array. That array is what getElements returns and what the view lists
 * under the declarations header. Other usage kinds, such as call and body usages, are not included
 * in it.
 */
package com.jetbrains.php.refactoring.changeSignature;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.refactoring.ui.UsageViewDescriptorAdapter;
import com.intellij.usageView.UsageInfo;
import com.jetbrains.php.PhpBundle;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class PhpChangeSignatureUsageViewDescriptor extends UsageViewDescriptorAdapter {
  protected PsiElement[] myDeclarationsElements;

  public PhpChangeSignatureUsageViewDescriptor(UsageInfo[] usages) {
    Collection<PsiElement> declarationsElements = new ArrayList<>();
    for (UsageInfo info : usages) {
      if (info instanceof PhpChangeSignatureUsageProcessor.FunctionDeclarationUsageInfo) {
        declarationsElements.add(info.getElement());
      }
    }

    myDeclarationsElements = PsiUtilCore.toPsiElementArray(declarationsElements);
  }

  public PsiElement @NotNull [] getElements() {
    PsiElement[] myDeclarationsElements = this.myDeclarationsElements;
    return myDeclarationsElements;
  }

  @Override
  public String getProcessedElementsHeader() {
    // The header text is looked up in the PHP message bundle under this key.
    return PhpBundle.message("change.signature.usage.view.declarations.header");
  }

}
