// Stand-in for the IDE platform's CreateDirectoryPathFix: creates the missing folders of a path reference.
package com.intellij.codeInsight.daemon.quickFix;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public class CreateDirectoryPathFix implements LocalQuickFix {
  private final PsiElement myElement;
  private final NewFileLocation myLocation;

  public CreateDirectoryPathFix(@NotNull PsiElement element, @NotNull NewFileLocation location) {
    myElement = element;
    myLocation = location;
  }

  @Override
  public @NotNull String getName() {
    StringBuilder path = new StringBuilder();
    for (String name : myLocation.getSubPath()) path.append(name).append('/');
    return "Create directory '" + path + myLocation.getNewFileName() + "'";
  }

  @Override
  public @NotNull String getFamilyName() { return "Create directory"; }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    WriteAction.run(() -> {
      PsiDirectory directory = myLocation.getDirectory();
      for (String name : myLocation.getSubPath()) {
        PsiDirectory next = directory.findSubdirectory(name);
        directory = next != null ? next : directory.createSubdirectory(name);
      }
      if (directory.findSubdirectory(myLocation.getNewFileName()) == null) directory.createSubdirectory(myLocation.getNewFileName());
    });
  }
}
