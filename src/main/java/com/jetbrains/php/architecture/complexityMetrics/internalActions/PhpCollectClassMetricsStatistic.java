/*
 * Implements an IDE action that deletes earlier CSV outputs from the project's guessed root
 * directory and then starts a cancellable background task. The task walks every class in the PHP
 * index whose file lies in project content and builds two CSV texts: one holds per-class member
 * counts with LCOM and TCC values, the other per-method cyclomatic and Halstead complexity. Both
 * texts are built inside read actions, and each is then saved into the same directory through its
 * own write command action. The deletions run on the calling thread before the task is queued, so
 * the old files are gone before any new data is collected.
 */
package com.jetbrains.php.architecture.complexityMetrics.internalActions;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileTypes.PlainTextLanguage;
import com.intellij.openapi.progress.PerformInBackgroundOption;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiManager;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.architecture.complexityMetrics.PhpArchitectureBundle;
import com.jetbrains.php.architecture.complexityMetrics.calculators.LCOM4MetricsCalculator;
import com.jetbrains.php.architecture.complexityMetrics.inspections.method.metrics.CyclomaticComplexityVisitor;
import com.jetbrains.php.architecture.complexityMetrics.inspections.method.metrics.HalsteadMetric;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class PhpCollectClassMetricsStatistic extends AnAction {
  private static final Logger LOG =
    Logger.getInstance("com.jetbrains.php.architecture.complexityMetrics.internalActions.PhpCollectClassMetricsStatistic");

  /**
   * Both names resolve as direct children of the guessed project directory; they are deleted there
   * at the start of each run and re-added at the end.
   */
  private static final String CLASS_STATISTICS_CSV_FILE_NAME = "class-statistics.csv";
  private static final String METHOD_STATISTICS_CSV_FILE_NAME = "method-statistics.csv";

  public PhpCollectClassMetricsStatistic() {
    super(PhpArchitectureBundle.message("action.collect.class.metrics.statistic.text"));
  }

  /**
   * Asserts that a project and a guessable project directory exist; with assertions disabled, a
   * null would surface as an exception in the next call instead.
   */
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    assert project != null;
    VirtualFile projectDir = ProjectUtil.guessProjectDir(project);
    assert projectDir != null;
    removeStatitsticsFiles(project, projectDir, CLASS_STATISTICS_CSV_FILE_NAME);
    removeStatitsticsFiles(project, projectDir, METHOD_STATISTICS_CSV_FILE_NAME);
    final PhpIndex index = PhpIndex.getInstance(project);

    // The true argument makes the task cancellable from the UI, although run never checks the
    // indicator.
    ProgressManager.getInstance().run(new Task.Backgroundable(project, PhpArchitectureBundle.message("collecting.metrics.statistics"), true,
                                                              PerformInBackgroundOption.DEAF) {
      @Override
      public void run(@NotNull ProgressIndicator indicator) {
        // The Ref holders exist because a lambda cannot assign a captured local; the read action
        // is needed because index and PSI access happen off the UI thread here.
        final Ref<String> classStatisticsData = new Ref<>("");
        ApplicationManager.getApplication().runReadAction(() -> classStatisticsData.set(collectClassStatistics(project, index)));

        final Ref<String> functionStatisticsData = new Ref<>("");
        ApplicationManager.getApplication().runReadAction(() -> functionStatisticsData.set(collectFunctionStatistics(project, index)));

        // A one-element array plays the same role as Ref, carrying the directory found inside the
        // read action out of the lambda.
        final PsiDirectory[] psiDirectory = new PsiDirectory[1];
        ApplicationManager.getApplication()
          .runReadAction((Runnable)() -> psiDirectory[0] = PsiManager.getInstance(project).findDirectory(projectDir));
        assert psiDirectory[0] != null;

        // The writes run outside any read action, since each write call opens its own write
        // command.
        writeStatisticsToFile(project, psiDirectory[0], classStatisticsData.get(), CLASS_STATISTICS_CSV_FILE_NAME);
        writeStatisticsToFile(project, psiDirectory[0], functionStatisticsData.get(), METHOD_STATISTICS_CSV_FILE_NAME);
      }
    });
  }

  /**
   * The child is looked up before the write command starts; when no file of that name exists the
   * command does nothing, and an IOException from delete becomes an error notification whose group
   * and title both come from the same bundle message.
   */
  private void removeStatitsticsFiles(Project project, VirtualFile projectDir, String fileName) {
    final VirtualFile child = projectDir.findChild(fileName);

    WriteCommandAction.writeCommandAction(project).run(() -> {
      if (child != null) {
        try {
          child.delete(this);
        }
        catch (IOException e) {
          Notifications.Bus.notify(new Notification(
            PhpArchitectureBundle.message("collect.metrics.statistics"),
            PhpArchitectureBundle.message("collect.metrics.statistics"), e.getMessage(), NotificationType.ERROR), project);
        }
      }
    });

  }

  /**
   * Emits a header and then one row per own method of each in-content class, so inherited methods
   * are not counted again under subclasses.
   */
  @NotNull
  private static String collectFunctionStatistics(Project project, PhpIndex index) {
    StringBuilder sb = new StringBuilder();
    sb.append("function/method FQN, cyclomatic complexity, Halstead complexity\n");
    // One FQN can map to several classes, and each in-content class is handled separately, so
    // duplicate declarations each produce rows.
    for (String fqn : index.getAllClassFqns(null)) {
      for (PhpClass aClass : index.getClassesByFQN(fqn)) {
        // Only classes whose containing file is in project content are measured, which leaves out
        // library and excluded code.
        if (ProjectRootManager.getInstance(project).getFileIndex().isInContent(aClass.getContainingFile().getVirtualFile())) {
          final Method[] ownMethods = aClass.getOwnMethods();
          for (Method method : ownMethods) {
            // A fresh visitor and metric object is built for each method, so values from one
            // method never add to the next.
            CyclomaticComplexityVisitor cyclomaticComplexityVisitor = new CyclomaticComplexityVisitor();
            method.accept(cyclomaticComplexityVisitor);
            HalsteadMetric halsteadMetric = new HalsteadMetric(1000);
            method.accept(halsteadMetric.getHalsteadVisitor());
            sb.append(aClass.getFQN()).append(",")
              .append(cyclomaticComplexityVisitor.getValue()).append(",")
              .append(halsteadMetric.calculateComplexity()).append("\n");
          }
        }
      }
    }
    return sb.toString();
  }

  /**
   * Walks the same in-content classes as collectFunctionStatistics and emits one row per class,
   * reading LCOM and TCC from a calculator built for that class.
   */
  private static String collectClassStatistics(Project project, PhpIndex index) {
    // collect data
    StringBuilder sb = new StringBuilder();
    sb.append("class FQN, number of own methods, number of own fields, LCOM-graph-components, TCC\n");
    for (String fqn : index.getAllClassFqns(null)) {
      for (PhpClass aClass : index.getClassesByFQN(fqn)) {
        if (ProjectRootManager.getInstance(project).getFileIndex().isInContent(aClass.getContainingFile().getVirtualFile())) {
          LCOM4MetricsCalculator calculator = new LCOM4MetricsCalculator(aClass);
          sb.append(aClass.getFQN()).append(",")
            .append(aClass.getOwnMethods().length).append(",")
            .append(aClass.getOwnFields().length).append(",")
            .append(calculator.getLcom()).append(",")
            .append(calculator.getTcc()).append("\n");
        }
      }
    }
    return sb.toString();
  }

  /**
   * Builds an in-memory plain-text PSI file from the CSV text, then adds a copy of it to the
   * target directory inside a write command tied to that file.
   */
  private static void writeStatisticsToFile(Project project, PsiDirectory psiDirectory, String data, String fileName) {
    final PsiFile statisticsFile =
      PsiFileFactory.getInstance(project).createFileFromText(fileName, PlainTextLanguage.INSTANCE, data, true, false);
    WriteCommandAction.writeCommandAction(project, statisticsFile).run(() -> {
      final VirtualFile child = psiDirectory.getVirtualFile().findChild(fileName);
      // If a file with this name is still present, the data is also written through a java.io.File
      // made from the bare name, which resolves against the process working directory rather than
      // the project directory.
      if (child != null) {
        try {
          FileUtil.writeToFile(new File(fileName), data);
        }
        catch (IOException e) {
          // The message is logged only at debug level, while the user always gets an error
          // notification in the "System Messages" group.
          if (LOG.isDebugEnabled()) {
            LOG.debug(e.getMessage());
          }
          Notifications.Bus.notify(new Notification("System Messages",
                                                    PhpArchitectureBundle.message("collect.metrics.statistics"), e.getMessage(), NotificationType.ERROR), project);
        }
      }
      psiDirectory.add(statisticsFile);
    });
  }
}
