// Stand-in for the IDE platform's LocalQuickFixProvider: a reference that offers fixes when it does not resolve.
package com.intellij.codeInspection;

import org.jetbrains.annotations.Nullable;

public interface LocalQuickFixProvider {
  LocalQuickFix @Nullable [] getQuickFixes();
}
