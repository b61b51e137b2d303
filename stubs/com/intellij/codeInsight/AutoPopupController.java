// Stand-in for the IDE platform's AutoPopupController: would open the completion or parameter-info popup by itself; without a screen there is no popup, and these requests are dropped.
package com.intellij.codeInsight;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.WeakHashMap;

public class AutoPopupController {
  private static final Map<Project, AutoPopupController> ourControllers = new WeakHashMap<>();
  private int myRequests;

  public static @NotNull AutoPopupController getInstance(@Nullable Project project) {
    synchronized (ourControllers) {
      // A null project shares one controller here; the platform requires a project.
      return ourControllers.computeIfAbsent(project, p -> new AutoPopupController());
    }
  }

  /** How many popups were asked for (none is ever shown). */
  public int getRequestCount() { return myRequests; }

  public void autoPopupMemberLookup(@Nullable Editor editor, @Nullable com.intellij.openapi.util.Condition<? super PsiFile> condition) {
    myRequests++;
  }

  public void scheduleAutoPopup(@NotNull Editor editor) {
    myRequests++;
  }

  public void autoPopupParameterInfo(@NotNull Editor editor, @Nullable PsiElement highlightedMethod) {
    myRequests++;
  }
}
