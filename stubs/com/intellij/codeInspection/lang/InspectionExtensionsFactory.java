// Stand-in for the IDE platform's InspectionExtensionsFactory: makes a language's parts of the global inspection machinery (inspectionExtension).
package com.intellij.codeInspection.lang;

import com.intellij.codeInspection.reference.RefManager;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class InspectionExtensionsFactory {
  public static final ExtensionPointName<InspectionExtensionsFactory> EP_NAME = ExtensionPointName.create("com.intellij.inspectionExtension");

  public abstract @Nullable GlobalInspectionContextExtension<?> createGlobalInspectionContextExtension();

  public abstract @Nullable RefManagerExtension<?> createRefManagerExtension(@NotNull RefManager refManager);

  public boolean isToCheckMember(@NotNull PsiElement element, @NotNull String id) { return true; }

  public @Nullable String getSuppressedInspectionIdsIn(@NotNull PsiElement element) { return null; }

  public boolean isProjectConfiguredToRunInspections(@NotNull com.intellij.openapi.project.Project project, boolean online, @NotNull Runnable rerunAction) {
    return true;
  }
}
