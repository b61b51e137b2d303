/*
 * Application-wide service holding the latest package cache status, which starts as NOT_DEFINED
 * and is shared by all projects. When both a project and a still-valid file are given, setting a
 * status also restarts code analysis of that file, so its highlighting is recomputed with the new
 * state.
 */
package com.jetbrains.php.composer.json.cache;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.Nullable;

public class ComposerPackagesCacheStatusProvider {
  private Status myStatus = Status.NOT_DEFINED;

  public static ComposerPackagesCacheStatusProvider getInstance() {
    return ApplicationManager.getApplication().getService(ComposerPackagesCacheStatusProvider.class);
  }

  public Status getStatus() {
    return myStatus;
  }

  public void setStatus(Status newStatus, @Nullable Project project, @Nullable PsiFile psiFile) {
    myStatus = newStatus;
    if (project != null && psiFile != null && ReadAction.compute(() -> psiFile.isValid())) {
      ReadAction.run(() -> DaemonCodeAnalyzer.getInstance(project).restart(psiFile));
    }
  }

  public enum Status {
    EMPTY,
    PACKAGIST,
    COMPOSER,
    REFRESHING,
    NOT_DEFINED,
    INVALID_JSON,
  }
}
