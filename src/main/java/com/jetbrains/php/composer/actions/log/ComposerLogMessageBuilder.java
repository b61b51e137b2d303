/*
 * Writes one Composer log entry to a log console and, at the end, can raise an IDE notification.
 * Constructing a builder prints the message id right away, plus a settings id when one is given.
 * printCommand and printOutputPart then add parts, and printSummary ends the entry by scrolling
 * the console and detaching it. Settings maps the id strings printed in the log to actions that
 * open settings pages: built-in constants are checked first, then extension-point contributions.
 * SummaryMessage keeps an ordered run of plain text and hyperlink pieces, which it prints to the
 * console or flattens into a notification string.
 */
package com.jetbrains.php.composer.actions.log;

import com.intellij.codeInspection.ex.EditInspectionToolsSettingsAction;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.filters.HyperlinkInfo;
import com.intellij.execution.filters.OpenFileHyperlinkInfo;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.ThrowableNotNullFunction;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.profile.codeInspection.ProjectInspectionProfileManager;
import com.intellij.util.SmartList;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.composer.ComposerConfigurable;
import com.jetbrains.php.composer.ComposerUtils;
import com.jetbrains.php.composer.actions.ComposerCommandExecutor;
import com.jetbrains.php.composer.actions.log.lang.highlighter.ComposerLogHighlighter;
import com.jetbrains.php.config.PhpProjectConfigurable;
import com.jetbrains.php.testFramework.PhpTestFrameworksConfigurable;
import com.jetbrains.php.tools.quality.QualityToolConfigurableList;
import com.jetbrains.php.tools.quality.QualityToolType;
import com.jetbrains.php.tools.quality.messDetector.MessDetectorConfiguration;
import com.jetbrains.php.tools.quality.messDetector.MessDetectorQualityToolType;
import com.jetbrains.php.tools.quality.messDetector.MessDetectorValidationInspection;
import com.jetbrains.php.tools.quality.phpCSFixer.PhpCSFixerConfiguration;
import com.jetbrains.php.tools.quality.phpCSFixer.PhpCSFixerQualityToolType;
import com.jetbrains.php.tools.quality.phpCSFixer.PhpCSFixerValidationInspection;
import com.jetbrains.php.tools.quality.phpcs.PhpCSConfiguration;
import com.jetbrains.php.tools.quality.phpcs.PhpCSQualityToolType;
import com.jetbrains.php.tools.quality.phpcs.PhpCSValidationInspection;
import com.jetbrains.php.ui.PhpUiUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComposerLogMessageBuilder {
  private static final Logger LOG = Logger.getInstance(ComposerLogMessageBuilder.class);
  /**
   * Its text part opens the log entry, and the same id keys the rerun data and the "show in log"
   * action.
   */
  private final ComposerLogService.MessageId myId;
  /**
   * Not final because detach sets it to null; every print method reads it, so no method may run on
   * this builder after detach or printSummary.
   */
  private ComposerLogConsoleViewInterface myConsole;
  /**
   * Passed unchanged to every console print call and may be null.
   */
  @Nullable
  private final ModalityState myModalityState;

  /**
   * Each instance pairs an id string with an action that opens one settings page; the id is
   * printed into the log line so that findById can turn it back into the action.
   */
  public static abstract class Settings {
    /**
     * Lets other plugins contribute more Settings, which findById checks only when no built-in id
     * matches.
     */
    static ExtensionPointName<Settings> EP_NAME = ExtensionPointName.create("com.jetbrains.php.openSettingsProvider");

    public static final Settings COMPOSER = new Settings("\u2000") {
      @Override
      public void show(@NotNull Project project) {
        PhpUiUtil.editConfigurable(project, new ComposerConfigurable(project, false));
      }
    };

    public static final Settings PHP = new Settings("\u2001") {
      @Override
      public void show(@NotNull Project project) {
        ShowSettingsUtil.getInstance().showSettingsDialog(project, PhpProjectConfigurable.class);
      }
    };

    public static final Settings DIRECTORIES = new Settings("\u2002") {
      @Override
      public void show(@NotNull Project project) {
        ShowSettingsUtil.getInstance().showSettingsDialog(project, PhpBundle.message("directories"));
      }
    };

    public static final Settings TEST_FRAMEWORKS = new Settings("\u2003") {
      @Override
      public void show(@NotNull Project project) {
        PhpUiUtil.editConfigurable(project, new PhpTestFrameworksConfigurable(project));
      }
    };
    public static final Settings CODE_SNIFFER = new Settings("\u2004") {
      @Override
      public void show(@NotNull Project project) {
        // The anonymous subclass returns the same tool type that it passes to the list's
        // constructor.
        PhpUiUtil.editConfigurable(project, new QualityToolConfigurableList<PhpCSConfiguration>(project, PhpCSQualityToolType.INSTANCE, null) {
          @Override
          protected QualityToolType<PhpCSConfiguration> getQualityToolType() {
            return PhpCSQualityToolType.INSTANCE;
          }
        });
      }
    };
    public static final Settings MESS_DETECTOR = new Settings("\u2005") {
      @Override
      public void show(@NotNull Project project) {
        PhpUiUtil.editConfigurable(project, new QualityToolConfigurableList<MessDetectorConfiguration>(project, MessDetectorQualityToolType.INSTANCE, null) {
          @Override
          protected QualityToolType<MessDetectorConfiguration> getQualityToolType() {
            return MessDetectorQualityToolType.INSTANCE;
          }
        });
      }
    };
    public static final Settings CODE_SNIFFER_INSPECTION = new Settings("\u2006") {
      @Override
      public void show(@NotNull Project project) {
        // Opens this inspection's settings in the project's current inspection profile, finding it
        // by the short name of a newly created inspection instance.
        EditInspectionToolsSettingsAction.editToolSettings(project, ProjectInspectionProfileManager.getInstance(project).getCurrentProfile(),
                                                           new PhpCSValidationInspection().getShortName());
      }
    };
    public static final Settings MESS_DETECTOR_INSPECTION = new Settings("\u2007") {
      @Override
      public void show(@NotNull Project project) {
        EditInspectionToolsSettingsAction.editToolSettings(project, ProjectInspectionProfileManager.getInstance(project).getCurrentProfile(),
                                                           new MessDetectorValidationInspection().getShortName());
      }
    };
    public static final Settings CS_FIXER = new Settings("\u2008") {
      @Override
      public void show(@NotNull Project project) {
        PhpUiUtil.editConfigurable(project, new QualityToolConfigurableList<PhpCSFixerConfiguration>(project, PhpCSFixerQualityToolType.INSTANCE, null) {
          @Override
          protected QualityToolType<PhpCSFixerConfiguration> getQualityToolType() {
            return PhpCSFixerQualityToolType.INSTANCE;
          }
        });
      }
    };
    public static final Settings CS_FIXER_INSPECTION = new Settings("\u2009") {
      @Override
      public void show(@NotNull Project project) {
        EditInspectionToolsSettingsAction.editToolSettings(project, ProjectInspectionProfileManager.getInstance(project).getCurrentProfile(),
                                                           new PhpCSFixerValidationInspection().getShortName());
      }
    };

    /**
     * Used as the name of the settings page to search for, not as an id.
     */
    @NlsSafe
    private static final String PHING_NAME = "Phing";
    public static final Settings PHING = new Settings("\u200a") {
      @Override
      public void show(@NotNull Project project) {
        ShowSettingsUtil.getInstance().showSettingsDialog(project, PHING_NAME);
      }
    };

    /**
     * findById scans only this list for built-in ids, so a new constant must also be added here;
     * all eleven constants above are listed, and their ids are distinct.
     */
    static List<Settings> mySettings =
      new SmartList<>(COMPOSER, CODE_SNIFFER, CODE_SNIFFER_INSPECTION, PHP, DIRECTORIES, TEST_FRAMEWORKS, MESS_DETECTOR, MESS_DETECTOR_INSPECTION,
                      CS_FIXER, CS_FIXER_INSPECTION, PHING);

    private final String myId;

    public Settings(String id) { myId = id; }

    public String getId() {
      return myId;
    }

    public abstract void show(@NotNull Project project);

    /**
     * Returns null for a null id, then returns the first built-in whose id equals the argument,
     * then the first extension with that id, else null; an extension whose id matches a built-in
     * one is never returned.
     */
    @Nullable
    public static Settings findById(String id) {
      if (id == null) {
        return null;
      }
      for (Settings settings : mySettings) {
        if (settings.getId().equals(id)) {
          return settings;
        }
      }
      return EP_NAME.extensions().filter(i -> i.getId().equals(id)).findFirst().orElse(null);
    }
  }

  /**
   * The constructor prints at once, so creating a builder starts the entry; when settings are
   * given, a separator and then the settings id go into the same ID part.
   */
  ComposerLogMessageBuilder(@NotNull ComposerLogService.MessageId id, @Nullable Settings settings, @NotNull ComposerLogConsoleViewInterface console,
                            @Nullable ModalityState modalityState) {
    myId = id;
    myConsole = console;
    myModalityState = modalityState;
    myConsole.print(ComposerLogConsoleViewInterface.MessagePart.ID, myId.getTextPart(), ComposerLogHighlighter.DEFAULT_CONTENT_TYPE, myModalityState);
    if (settings != null) {
      myConsole.print(ComposerLogConsoleViewInterface.MessagePart.ID, " \u2006", ComposerLogHighlighter.DEFAULT_CONTENT_TYPE, myModalityState);
      myConsole.print(ComposerLogConsoleViewInterface.MessagePart.ID, settings.myId, ComposerLogHighlighter.DEFAULT_CONTENT_TYPE, myModalityState);
    }
  }

  /**
   * Prints the command with the successful-command style; rerun data is stored under this message
   * id only when both the generator and the project are non-null; returns this for chaining.
   */
  public ComposerLogMessageBuilder printCommand(@NotNull String command, @Nullable ThrowableNotNullFunction<Project, ComposerCommandExecutor, ExecutionException> executorGenerator, @Nullable Project project) {
    myConsole.print(ComposerLogConsoleViewInterface.MessagePart.COMMAND, command, ComposerLogHighlighter.SUCCESSFUL_COMMAND_CONTENT_TYPE, myModalityState);
    if (executorGenerator != null && project != null) {
      ComposerLogService.getInstance(project).putRerunData(myId, executorGenerator);
    }
    return this;
  }

  /**
   * Maps the process output key to its console content type, so each kind of output keeps its own
   * styling.
   */
  public void printOutputPart(String text, Key outputType) {
    ConsoleViewContentType consoleViewType = ConsoleViewContentType.getConsoleViewType(outputType);
    myConsole.print(ComposerLogConsoleViewInterface.MessagePart.OUTPUT, text, consoleViewType, myModalityState);
  }

  /**
   * Success summary with no notification; the null project is fine because showInEventLog is
   * false, so the assertion is never reached.
   */
  public void printSummary(String text) {
    printSummary(text, true, false, null, null);
  }

  public void printSummary(String text, boolean success, boolean showInEventLog, NotificationType notificationType, Project project) {
    printSummary(new SummaryMessage(text), success, showInEventLog, notificationType, project);
  }

  /**
   * A notification is posted only when showInEventLog is set and either the type is ERROR or the
   * console is not shown; for example, WARNING with a visible console posts nothing. In that
   * branch project must be non-null, and a null type becomes INFORMATION. The method always
   * scrolls to the end and detaches, so it must be the builder's last call.
   */
  public void printSummary(SummaryMessage text, boolean success, boolean showInEventLog, NotificationType notificationType, Project project) {
    text.printToConsole(myConsole, success, myModalityState);
    if (showInEventLog && (notificationType == NotificationType.ERROR || !myConsole.isShown())) {
      LOG.assertTrue(project != null);
      if (notificationType == null) {
        notificationType = NotificationType.INFORMATION;
      }
      // Captures project and myId and reaches the console through the service, so the action still
      // works after this builder has detached.
      AnAction logAction = new DumbAwareAction(PhpBundle.message("action.show.in.log.text")) {
        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
          ComposerLogService.getInstance(project).getConsoleView().show(myId);
        }
      };

      Notification notification = new Notification(ComposerUtils.getComposerGroupDisplayId(), PhpBundle.message("framework.composer"), text.forNotification(),
                                           notificationType);
      notification.addAction(logAction);
      Notifications.Bus.notify(notification, project);
    }
    myConsole.scrollToEnd();
    detach();
  }

  /**
   * Detaches the console, then drops the reference; this must happen only once, because a second
   * call would find myConsole null.
   */
  public void detach() {
    myConsole.detach();
    myConsole = null;
  }

  /**
   * Holds pieces in insertion order; a null second value marks plain text, and a non-null one is a
   * hyperlink target.
   */
  public static class SummaryMessage {
    private final List<Pair<String, ? extends HyperlinkInfo>> myElements = new ArrayList<>();

    public SummaryMessage() {}

    public SummaryMessage(String text) {
      appendText(text);
    }

    public SummaryMessage appendText(String text) {
      myElements.add(Pair.create(text, null));
      return this;
    }

    /**
     * When the file has no presentable path, nothing is appended, and the same instance is
     * returned either way.
     */
    public SummaryMessage appendFileLink(@NotNull VirtualFile file, @NotNull Project project) {
      String presentablePath = ComposerUtils.getPresentablePath(file, project);
      if (presentablePath == null) {
        return this;
      }
      return appendLink(presentablePath, new OpenFileHyperlinkInfo(new OpenFileDescriptor(project, file)));
    }

    public SummaryMessage appendLink(@NotNull String text, @NotNull HyperlinkInfo info) {
      myElements.add(Pair.create(text, info));
      return this;
    }

    /**
     * The success flag picks both the message part and the text style; hyperlinks are printed in
     * the same part but skip the style argument.
     */
    public void printToConsole(ComposerLogConsoleViewInterface console, boolean success, ModalityState modalityState) {
      ComposerLogConsoleViewInterface.MessagePart messagePart =
        success ? ComposerLogConsoleViewInterface.MessagePart.SUCCESS_SUMMARY : ComposerLogConsoleViewInterface.MessagePart.FAILURE_SUMMARY;
      ConsoleViewContentType consoleViewType =
        success ? ComposerLogHighlighter.SUCCESSFUL_SUMMARY_TEXT_CONTENT_TYPE : ComposerLogHighlighter.FAILED_SUMMARY_TEXT_CONTENT_TYPE;
      for (Pair<String, ? extends HyperlinkInfo> pair : myElements) {
        if (pair.second == null) {
          console.print(messagePart, pair.first, consoleViewType, modalityState);
        }
        else {
          console.printHyperlink(messagePart, pair.first, pair.second, modalityState);
        }
      }
    }

    /**
     * Joins only the text of each piece and drops link targets; for example, "Updated " plus a
     * link "composer.json" gives "Updated composer.json".
     */
    @NlsSafe
    public String forNotification() {
      final StringBuilder stringBuilder = new StringBuilder();
      for (Pair<String, ? extends HyperlinkInfo> pair : myElements) {
        stringBuilder.append(pair.first);
      }
      return stringBuilder.toString();
    }
  }
}
