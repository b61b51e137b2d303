/*
 * Locates scenarios in a Gherkin feature file, works out each scenario's start line and display
 * name, checks whether a PHP class inherits a given context interface, and reports errors through
 * a notification group tied to the Run tool window. findScenarioByName calls findAllScenarios and
 * then getScenarioName. getScenarioName falls back to getScenarioStartLine for unnamed scenarios,
 * so a name lookup also matches the generated "Scenario on line N" labels.
 */
package com.jetbrains.php.behat;

import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.wm.ToolWindowId;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.cucumber.psi.GherkinElementType;
import org.jetbrains.plugins.cucumber.psi.GherkinFeature;
import org.jetbrains.plugins.cucumber.psi.GherkinFileType;
import org.jetbrains.plugins.cucumber.psi.GherkinScenario;
import org.jetbrains.plugins.cucumber.psi.GherkinScenarioOutline;
import org.jetbrains.plugins.cucumber.psi.GherkinStepsHolder;
import org.jetbrains.plugins.cucumber.psi.GherkinTokenTypes;

public class BehatUtil {
  public static final NotificationGroup NOTIFICATION_GROUP = NotificationGroup.toolWindowGroup("Behat", ToolWindowId.RUN, false);

  public static final String BEHAT_HELPER_SCRIPT_NAME = "behat.php";
  public static final String BOOTSTRAP_DIR_NAME = "bootstrap";

  /**
   * Returns null for non-Gherkin files or files with no feature. Only the first feature's direct
   * step holders are returned, and backgrounds are included among them.
   */
  public static GherkinStepsHolder @Nullable [] findAllScenarios(@NotNull PsiFile file) {
    if (file.getFileType() == GherkinFileType.INSTANCE) {
      final GherkinFeature[] features = PsiTreeUtil.getChildrenOfType(file, GherkinFeature.class);
      if (features != null && features.length > 0) {
        return PsiTreeUtil.getChildrenOfType(features[0], GherkinStepsHolder.class);
      }
    }
    return null;
  }

  public static int getScenarioStartLine(@NotNull Project project, @NotNull GherkinStepsHolder scenario) {
    final GherkinElementType keywordToken = scenario instanceof GherkinScenarioOutline
                                            ? GherkinTokenTypes.SCENARIO_OUTLINE_KEYWORD
                                            : GherkinTokenTypes.SCENARIO_KEYWORD;
    final PsiElement keyword = PhpPsiUtil.getChildOfType(scenario, keywordToken);
    final PsiElement startElement = keyword == null ? scenario : keyword;
    final int offset = startElement.getTextRange().getStartOffset();
    final Document document = PsiDocumentManager.getInstance(project).getDocument(scenario.getContainingFile());
    return document == null ? -1 : document.getLineNumber(offset) + 1;
  }

  @NotNull
  public static String getScenarioName(@NotNull GherkinStepsHolder element) {
    final String scenarioName = element.getScenarioName();
    if (StringUtil.isEmptyOrSpaces(scenarioName)) {
      final int line = getScenarioStartLine(element.getProject(), element);
      // Depends on a document being available, since -1 would trip this assertion when assertions
      // are enabled.
      assert line > 0;
      return "Scenario on line " + line;
    }
    return scenarioName;
  }

  public static void showErrorNotification(@NotNull Project project,
                                           @NotNull @NlsContexts.NotificationTitle String title,
                                           @NotNull @NlsContexts.NotificationContent String message) {
    NOTIFICATION_GROUP.createNotification(title, message, NotificationType.ERROR).notify(project);
  }

  /**
   * Returns the first holder whose display name equals scenarioName, so duplicate names resolve to
   * the earliest one. Returns null when nothing matches or the file is not a feature file.
   */
  public static @Nullable GherkinStepsHolder findScenarioByName(@NotNull PsiFile file, @NotNull String scenarioName) {
    final var scenarios = BehatUtil.findAllScenarios(file);
    if (scenarios != null) {
      for (var scenario : scenarios) {
        if (StringUtil.equals(scenarioName, getScenarioName(scenario))) {
          return scenario;
        }
      }
    }
    return null;
  }

  public static boolean isContextClass(@Nullable PhpClass contextInterface, @NotNull PhpClass clazz) {
    if (contextInterface == null) {
      return false;
    }
    // The Ref lets the lambda record a match. Returning false once the interface is seen stops
    // processSupers early. Classes are compared by identity, not by name.
    final Ref<Boolean> isSuperClassRef = new Ref<>(false);
    PhpClassHierarchyUtils.processSupers(clazz, false, false, (aClass) -> {
      if (aClass == contextInterface) {
        isSuperClassRef.set(true);
      }
      return !isSuperClassRef.get();
    });
    return isSuperClassRef.get();
  }

  /**
   * Background step holders are not runnable on their own.
   */
  public static boolean isRunnableStepHolder(@NotNull GherkinStepsHolder holder) {
    // Anything that is not a GherkinScenario, such as a scenario outline, counts as runnable.
    return !(holder instanceof GherkinScenario) || !((GherkinScenario)holder).isBackground();
  }
}
