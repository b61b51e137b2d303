/*
 * Provides the PSR-12 predefined PHP style and a notification that offers to switch on the PSR-12
 * inspections. apply builds on the PSR-1/PSR-2 style from the parent class and then sets wrapping,
 * brace, blank-line and constant-case options. notifyAboutPSR12Inspections is static and
 * independent of apply. It finds the project of the focused component asynchronously and shows the
 * notification only when every inspection in PSR12_INSPECTION_NAMES is disabled in that project's
 * current profile. The notification's actions either enable all of them or open the inspection
 * settings at the PSR-12 group.
 */
package com.jetbrains.php.lang.formatter.ui.predefinedStyle;

import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.codeInspection.ex.EditInspectionToolsSettingsAction;
import com.intellij.codeInspection.ex.InspectionProfileImpl;
import com.intellij.ide.DataManager;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.profile.codeInspection.InspectionProfileManager;
import com.intellij.profile.codeInspection.InspectionProjectProfileManager;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.formatter.PhpCodeStyleSettings;
import com.jetbrains.php.lang.formatter.ui.PhpLanguageCodeStyleSettingsProvider;
import com.jetbrains.php.lang.inspections.psr12.PhpCompoundNamespaceDepthInspection;
import com.jetbrains.php.lang.inspections.psr12.PhpLongTypeFormInspection;
import com.jetbrains.php.lang.inspections.psr12.PhpMissingVisibilityInspection;
import com.jetbrains.php.lang.inspections.psr12.PhpModifierOrderInspection;
import com.jetbrains.php.lang.inspections.psr12.PhpNewClassMissingParameterListInspection;
import com.jetbrains.php.lang.inspections.psr12.PhpSeparateElseIfInspection;
import com.jetbrains.php.lang.inspections.psr12.PhpTraitsUseListInspection;
import com.jetbrains.php.lang.inspections.psr12.PhpVarUsageInspection;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PSR12CodeStyle extends PhpLanguageCodeStyleSettingsProvider.PSR1PSR2CodeStyle {
  /**
   * Short names of the eight PSR-12 inspections, obtained by creating an instance of each. The
   * same list drives both the check that decides whether to notify and the Enable action, so an
   * inspection added here is covered by both.
   */
  private static final List<String> PSR12_INSPECTION_NAMES = new SmartList<>(
    new PhpCompoundNamespaceDepthInspection().getShortName(),
    new PhpLongTypeFormInspection().getShortName(),
    new PhpMissingVisibilityInspection().getShortName(),
    new PhpModifierOrderInspection().getShortName(),
    new PhpNewClassMissingParameterListInspection().getShortName(),
    new PhpSeparateElseIfInspection().getShortName(),
    new PhpVarUsageInspection().getShortName(),
    new PhpTraitsUseListInspection().getShortName()
  );
  public final static String PHP_CODE_STYLE = "PHP Code Style";
  /**
   * Display id of the balloon notification group registered under PHP_CODE_STYLE, computed once
   * when the class loads; both the offer and the confirmation use it.
   */
  private static final String ID = NotificationGroup.balloonGroup(PHP_CODE_STYLE).getDisplayId();
  /**
   * Path of the group in the inspection settings tree that the Show settings action selects.
   */
  public static final String[] PSR12_GROUP_PATH = new String[] { "PHP", "Code Style", "PSR-12" };

  @NlsSafe
  private static final String PSR_12 = "PSR12";

  public PSR12CodeStyle() {
    super(PSR_12);
  }

  @Override
  public void apply(CodeStyleSettings settings) {
    // Parent values are applied first; every assignment below overrides them for PHP.
    super.apply(settings);

    PhpCodeStyleSettings phpSettings = settings.getCustomSettings(PhpCodeStyleSettings.class);
    final CommonCodeStyleSettings commonSettings = settings.getCommonSettings(PhpLanguage.INSTANCE);

    commonSettings.BLANK_LINES_AFTER_PACKAGE = 1;
    commonSettings.ALIGN_MULTILINE_EXTENDS_LIST = true;
    commonSettings.METHOD_PARAMETERS_LPAREN_ON_NEXT_LINE = true;
    commonSettings.METHOD_PARAMETERS_RPAREN_ON_NEXT_LINE = true;
    // The two wrap flags are OR-ed, so parameters wrap only when a line is too long and then go
    // one per line, with the parentheses on their own lines as set above.
    commonSettings.METHOD_PARAMETERS_WRAP = CommonCodeStyleSettings.WRAP_AS_NEEDED | CommonCodeStyleSettings.WRAP_ON_EVERY_ITEM;
    commonSettings.CALL_PARAMETERS_LPAREN_ON_NEXT_LINE = true;
    commonSettings.CALL_PARAMETERS_RPAREN_ON_NEXT_LINE = true;
    commonSettings.CALL_PARAMETERS_WRAP = CommonCodeStyleSettings.WRAP_AS_NEEDED | CommonCodeStyleSettings.WRAP_ON_EVERY_ITEM;
    commonSettings.ARRAY_INITIALIZER_LBRACE_ON_NEXT_LINE = true;
    commonSettings.ARRAY_INITIALIZER_RBRACE_ON_NEXT_LINE = true;
    // Braces are forced on if, do-while, while and for bodies even when the body is a single
    // statement.
    commonSettings.IF_BRACE_FORCE = CommonCodeStyleSettings.FORCE_BRACES_ALWAYS;
    commonSettings.DOWHILE_BRACE_FORCE  = CommonCodeStyleSettings.FORCE_BRACES_ALWAYS;
    commonSettings.WHILE_BRACE_FORCE  = CommonCodeStyleSettings.FORCE_BRACES_ALWAYS;
    commonSettings.FOR_BRACE_FORCE  = CommonCodeStyleSettings.FORCE_BRACES_ALWAYS;
    commonSettings.EXTENDS_LIST_WRAP = CommonCodeStyleSettings.WRAP_AS_NEEDED | CommonCodeStyleSettings.WRAP_ON_EVERY_ITEM;
    commonSettings.FOR_STATEMENT_LPAREN_ON_NEXT_LINE = true;
    commonSettings.FOR_STATEMENT_RPAREN_ON_NEXT_LINE = true;
    commonSettings.KEEP_BLANK_LINES_BEFORE_RBRACE = 0;

    phpSettings.TREAT_MULTILINE_ARRAYS_AND_LAMBDAS_MULTILINE = false;
    phpSettings.BLANK_LINES_AFTER_OPENING_TAG = 1;
    phpSettings.KEEP_RPAREN_AND_LBRACE_ON_ONE_LINE = true;
    phpSettings.BLANK_LINES_BETWEEN_IMPORTS = 1;
    phpSettings.KEEP_BLANK_LINES_AFTER_LBRACE = 0;
    // Both case pairs are set explicitly, lower on and upper off, so no earlier value left in the
    // upper-case flags stays set alongside the lower-case ones.
    phpSettings.LOWER_CASE_NULL_CONST = true;
    phpSettings.LOWER_CASE_BOOLEAN_CONST = true;
    phpSettings.UPPER_CASE_NULL_CONST = false;
    phpSettings.UPPER_CASE_BOOLEAN_CONST = false;
    // Else-if is combined into a single elseif.
    phpSettings.ELSE_IF_STYLE = PhpCodeStyleSettings.ElseIfStyle.COMBINE;
    phpSettings.NEW_LINE_AFTER_PHP_OPENING_TAG = true;
  }

  /**
   * The notification is built at once but posted later from the async callback, and only if a
   * project is found in focus and none of the listed inspections is enabled; if even one of the
   * eight is enabled, nothing is shown.
   */
  public static void notifyAboutPSR12Inspections() {
    Notification notification = new Notification(ID,
                                                 PhpBundle.message("php.prefdefined.codestyle.psr12.chosen.title"),
                                                 PhpBundle.message("php.prefdefined.codestyle.psr12.chosen.message"),
                                                 NotificationType.INFORMATION);
    notification.addAction(new AnAction(PhpBundle.message("enable")) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        // Without a project nothing changes and the offer stays open.
        if (project != null) {
          // Enables every listed inspection in the current profile in one modification, then
          // expires the offer and posts a confirmation in its place.
          InspectionProfileManager.getInstance(project).getCurrentProfile().modifyProfile(
            model -> PSR12_INSPECTION_NAMES.forEach(tool -> model.setToolEnabled(tool, true)));
          notification.expire();

          Notifications.Bus.notify(new Notification(ID, 
                                                    PhpBundle.message("php.prefdefined.codestyle.psr12.chosen.title"),
                                                    PhpBundle.message("php.prefdefined.codestyle.psr12.enabled.message"),
                                                    NotificationType.INFORMATION));
        }
      }
    });

    notification.addAction(new AnAction(PhpBundle.message("show.settings")) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        if (project != null) {
          EditInspectionToolsSettingsAction.editSettings(project, InspectionProjectProfileManager.getInstance(project).getCurrentProfile(),
                                                         (c) -> c.selectInspectionGroup(PSR12_GROUP_PATH));
        }
        // Unlike Enable, this expires the offer even when no project is available.
        notification.expire();
      }
    });

    DataManager.getInstance().getDataContextFromFocusAsync().onSuccess(context -> {
      Project project = CommonDataKeys.PROJECT.getData(context);
      if (project != null) {
        InspectionProfileImpl profile = InspectionProfileManager.getInstance(project).getCurrentProfile();
        // True only when every listed inspection is disabled in the profile.
        boolean allInspectionsDisabled = ContainerUtil
          .all(PSR12_INSPECTION_NAMES, (name) -> !profile.isToolEnabled(HighlightDisplayKey.find(name)));
        if (allInspectionsDisabled) {
          Notifications.Bus.notify(notification, project);
        }
      }
    });
  }
}
