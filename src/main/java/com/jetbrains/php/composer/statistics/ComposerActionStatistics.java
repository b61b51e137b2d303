/*
 * Pairs one Composer action with the UI place it came from so it can be sent to usage statistics.
 * An instance sends it once through report, and the static reportAction sends it at once without
 * an instance. Both paths log ComposerActionEventsCollector's actionInvoked event with the
 * project, the place and the action.
 */
package com.jetbrains.php.composer.statistics;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("UnusedReturnValue")
public final class ComposerActionStatistics {
  @NotNull private final Action action;
  @NotNull private final String place;

  /**
   * Set after the first report; it is only read by the assertion in report.
   */
  private boolean isReported;

  public static ComposerActionStatistics create(@NotNull Action action, @NotNull String place) {
    return new ComposerActionStatistics(action, place);
  }

  private ComposerActionStatistics(@NotNull Action action, @NotNull String place) {
    this.action = action;
    this.place = place;
  }

  public void report(@NotNull Project project) {
    // With assertions enabled, a second report on the same instance fails here. With assertions
    // off, the event is logged again.
    assert !isReported;
    reportAction(action, place, project);
    isReported = true;
  }

  public static void reportAction(@NotNull Action action, @NotNull String place, @NotNull Project project) {
    ComposerActionEventsCollector.ACTION_INVOKED.log(project, place, action);
  }

  /**
   * The text values are what the event records: some mirror Composer command names such as
   * dump-autoload, others are camel-case labels such as updateDryRun.
   */
  public enum Action {
    INIT("init"),
    ADD_DEPENDENCY_DIALOG_SHOWN("addDependencyDialogShown"),
    CREATE_PROJECT("create-project"),
    CLEAR_CACHE("clear-cache"),
    DIAGNOSE("diagnose"),
    DUMP_AUTOLOAD("dump-autoload"),
    INSTALL("install"),
    UPDATE_ALL("updateAll"),
    LICENSES("licenses"),
    SELF_UPDATE("self-update"),
    STATUS("status"),
    VALIDATE("validate"),
    UPDATE_PACKAGE("updatePackage"),
    UPDATE_DRY_RUN("updateDryRun"),
    REQUIRE("require"),
    REMOVE("remove"),
    RUN_SCRIPT_FROM_CONTEXT("runScriptFromContext"),
    CREATE_RUN_CONFIG_FROM_CONTEXT("createRunConfigFromContext"),
    EDIT_RUN_CONFIG_FROM_CONTEXT("editRunConfigFromContext");

    private final String myText;

    Action(String text) {
      myText = text;
    }

    public String getText() {
      return myText;
    }
  }
}
