package com.jetbrains.php.composer.actions.log;

import com.intellij.execution.ExecutionException;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ThrowableNotNullFunction;
import com.jetbrains.php.composer.actions.ComposerCommandExecutor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The project's Composer log: owns the one log console, hands out message ids through it, keeps
 * what is needed to rerun a logged command, and reports short entries (settings changes and the like).
 */
@Service(Service.Level.PROJECT)
public final class ComposerLogService implements Disposable {
  private final Project myProject;
  /**
   * Guards the lazy creation of the console. report runs on pooled threads, and without the lock
   * two of them could each create a console of their own.
   */
  private final Object myConsoleLock = new Object();
  private ComposerLogConsoleView myConsoleView;
  private final Map<String, ThrowableNotNullFunction<Project, ComposerCommandExecutor, ExecutionException>> myRerunData =
    new ConcurrentHashMap<>();

  public ComposerLogService(@NotNull Project project) {
    myProject = project;
  }

  public static ComposerLogService getInstance(@NotNull Project project) {
    return project.getService(ComposerLogService.class);
  }

  @NotNull
  public ComposerLogConsoleView getConsoleView() {
    synchronized (myConsoleLock) {
      if (myConsoleView == null) {
        myConsoleView = new ComposerLogConsoleView(myProject);
      }
      return myConsoleView;
    }
  }

  /**
   * Logs a one-line entry that links to the given settings and shows it as a notification.
   */
  public void report(@NotNull String text, @Nullable ComposerLogMessageBuilder.Settings settings) {
    report(text, settings, true, NotificationType.INFORMATION, true);
  }

  /**
   * Logs a one-line entry. Attaching to the log may wait for another writer, so the entry is
   * written from a pooled thread and callers on the event thread do not block.
   */
  public void report(@NotNull String text,
                     @Nullable ComposerLogMessageBuilder.Settings settings,
                     boolean success,
                     @Nullable NotificationType notificationType,
                     boolean showInEventLog) {
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      // A project disposed before the pooled task runs gets no entry. Going on would make
      // getConsoleView create a console for a dead project.
      if (myProject.isDisposed()) return;
      ComposerLogMessageBuilder builder = getConsoleView().attachMessageBuilder(null, settings, null);
      builder.printSummary(text, success, showInEventLog, notificationType, myProject);
    });
  }

  public void putRerunData(@NotNull MessageId id,
                           @NotNull ThrowableNotNullFunction<Project, ComposerCommandExecutor, ExecutionException> executorGenerator) {
    // The key is the ID prefix followed by the text part, e.g. prefix + "#3.". That is the
    // message's first word in the log, so cleanRerunMap with that word removes this entry.
    myRerunData.put(id.getKey(), executorGenerator);
  }

  /**
   * Drops the rerun data of a message whose text left the log; {@code idText} is the message's
   * first word as it stands in the log (the id prefix and the id).
   */
  public void cleanRerunMap(@NotNull String idText) {
    myRerunData.remove(idText);
  }

  @Override
  public void dispose() {
    // Drops every rerun generator together with whatever the generators captured.
    myRerunData.clear();
  }

  /**
   * Number of a log message; its text part is written at the start of the message and contains no
   * space, so the first word of a message line identifies it.
   */
  public static final class MessageId {
    private final int myNumber;

    private MessageId(int number) {
      myNumber = number;
    }

    @NotNull
    public static MessageId getFirst() {
      return new MessageId(1);
    }

    @NotNull
    public MessageId getNextId() {
      // Ids are values, never changed in place: the id for 3 gives a new id for 4.
      return new MessageId(myNumber + 1);
    }

    @NotNull
    public String getTextPart() {
      // Number 3 gives "#3.". It has no blank, so the lexer's message id token, which stops at the
      // first blank, covers it whole.
      return "#" + myNumber + ".";
    }

    @NotNull
    private String getKey() {
      return ComposerLogConsoleViewInterface.MessagePart.ID.getPrefix() + getTextPart();
    }

    @Override
    public boolean equals(Object o) {
      // Two ids are equal exactly when their numbers are; the map keys built from them agree the
      // same way.
      return o instanceof MessageId && ((MessageId)o).myNumber == myNumber;
    }

    @Override
    public int hashCode() {
      return myNumber;
    }
  }
}
