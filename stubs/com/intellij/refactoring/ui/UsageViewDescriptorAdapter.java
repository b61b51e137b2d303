// Stand-in for the IDE platform's UsageViewDescriptorAdapter: a usage view header with the plain references counts.
package com.intellij.refactoring.ui;

import com.intellij.usageView.UsageViewBundle;
import com.intellij.usageView.UsageViewDescriptor;
import org.jetbrains.annotations.NotNull;

public abstract class UsageViewDescriptorAdapter implements UsageViewDescriptor {
  @Override
  public @NotNull String getCodeReferencesText(int usagesCount, int filesCount) {
    return UsageViewBundle.message("references.to.be.changed", UsageViewBundle.getReferencesString(usagesCount, filesCount));
  }

  @Override
  public String getCommentReferencesText(int usagesCount, int filesCount) {
    return UsageViewBundle.message("comments.elements.header", UsageViewBundle.getOccurencesString(usagesCount, filesCount));
  }
}
