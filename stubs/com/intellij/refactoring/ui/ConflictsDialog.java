// Stand-in for the IDE platform's ConflictsDialog: lists the problems a refactoring found and asks whether to go on. Without a screen
// the problems are printed and the answer comes from the setting "refactoring.conflicts" ("continue" goes on, else it stops).
package com.intellij.refactoring.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.MultiMap;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.awt.*;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ConflictsDialog extends DialogWrapper {
  private final List<String> myConflictDescriptions;
  private final @Nullable Runnable myDoRefactoringRunnable;
  private final @NotNull Project myProject;

  public ConflictsDialog(@NotNull Project project, @NotNull MultiMap<PsiElement, String> conflictDescriptions) {
    this(project, conflictDescriptions, null);
  }

  public ConflictsDialog(@NotNull Project project, @NotNull MultiMap<PsiElement, String> conflictDescriptions,
                         @Nullable Runnable doRefactoringRunnable) {
    this(project, conflictDescriptions.values(), doRefactoringRunnable);
  }

  public ConflictsDialog(@NotNull Project project, @NotNull Collection<String> conflictDescriptions, @Nullable Runnable doRefactoringRunnable) {
    super(project, true);
    myProject = project;
    myConflictDescriptions = new ArrayList<>(conflictDescriptions);
    myDoRefactoringRunnable = doRefactoringRunnable;
    setTitle("Problems Detected");
    setOKButtonText("Continue");
    init();
  }

  public List<String> getConflictDescriptions() {
    return myConflictDescriptions;
  }

  @Override
  protected JComponent createCenterPanel() {
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(new JScrollPane(new JList<>(myConflictDescriptions.toArray(new String[0]))), BorderLayout.CENTER);
    return panel;
  }

  @Override
  public void show() {
    if (GraphicsEnvironment.isHeadless() || RefactoringDialog.hasCommandLineAnswers()) {
      if ("continue".equals(System.getProperty("refactoring.conflicts"))) {
        doOKAction();
        return;
      }
      StringBuilder text = new StringBuilder();
      for (String description : myConflictDescriptions) {
        if (text.length() > 0) text.append("\n");
        // Tags are stripped because the text is printed, while the platform dialog renders the
        // descriptions as HTML.
        text.append("conflict: ").append(description.replaceAll("<[^>]+>", ""));
      }
      doCancelAction();
      com.intellij.refactoring.util.CommonRefactoringUtil.showErrorMessage(null, text.toString(), null, myProject);
      return;
    }
    super.show();
  }

  @Override
  protected void doOKAction() {
    super.doOKAction();
    if (myDoRefactoringRunnable != null) myDoRefactoringRunnable.run();
  }
}
