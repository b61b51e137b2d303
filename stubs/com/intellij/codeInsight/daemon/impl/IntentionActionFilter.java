// Stand-in for the IDE platform's IntentionActionFilter: hides intentions and fixes in some files (daemon.intentionActionFilter).
package com.intellij.codeInsight.daemon.impl;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IntentionActionFilter {
  ExtensionPointName<IntentionActionFilter> EXTENSION_POINT_NAME = ExtensionPointName.create("com.intellij.daemon.intentionActionFilter");

  boolean accept(@NotNull IntentionAction intentionAction, @Nullable PsiFile file);
}
