// Stand-in for the IDE platform's LocalQuickFix: a fix for a problem found by a local inspection.
package com.intellij.codeInspection;

import com.intellij.codeInsight.intention.FileModifier;

public interface LocalQuickFix extends QuickFix<ProblemDescriptor>, FileModifier {
  LocalQuickFix[] EMPTY_ARRAY = new LocalQuickFix[0];
}
