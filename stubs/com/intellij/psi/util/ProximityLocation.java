// Stand-in for the IDE platform's ProximityLocation: the place (the element at the caret) that proximity weighers measure closeness to.
package com.intellij.psi.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public class ProximityLocation extends UserDataHolderBase {
  private final PsiElement myPosition;
  private final Project myProject;

  public ProximityLocation(@Nullable PsiElement position, @Nullable Project project) {
    myPosition = position;
    myProject = project;
  }

  public @Nullable PsiElement getPosition() { return myPosition; }

  public @Nullable Project getProject() { return myProject; }
}
