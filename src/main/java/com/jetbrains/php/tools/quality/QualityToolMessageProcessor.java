/*
 * Collects the messages a quality tool reports for one file. Subclasses parse tool output through
 * parseLine, finish in done, and feed results to addMessage. addMessage applies text
 * substitutions, picks a display level and caps the list at a maximum count. Internal errors are
 * also kept separately with their error kind, and callers can set and check a fatal-error flag.
 * Display levels default to the level the inspection profile gives this tool's inspection for the
 * file.
 */
package com.jetbrains.php.tools.quality;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class QualityToolMessageProcessor {


  enum ErrorMessageType {
    TIMEOUT,
    GENERAL
  }

  /**
   * Set by addInternalMessage to the type of the latest internal error, and null until one is
   * added.
   */
  private ErrorMessageType myType;

  /**
   * A concurrent list, so messages can be added and read from different threads.
   */
  private final List<QualityToolMessage> myMessages = ContainerUtil.createConcurrentList(new ArrayList<>());
  private final int myMaxMessages;
  protected @Nullable PsiFile myFile;
  private QualityToolMessage internalErrorMessage;
  private final Map<String, String> mySubstitutions = new HashMap<>();
  private boolean myFatalError = false;
  private HighlightDisplayLevel myDefaultHighlightDisplayLevel = HighlightDisplayLevel.WARNING;

  /**
   * Constructor for tools that use quality tools profile infrastructure.
   */
  protected QualityToolMessageProcessor(final QualityToolAnnotatorInfo info) {
    // The registry limit is used only when it was changed from its default; otherwise the message
    // count is unlimited.
    this(info, Registry.get("php.quality.tools.messages.limit").isChangedFromDefault() ?
                                    Registry.intValue("php.quality.tools.messages.limit", Integer.MAX_VALUE) : Integer.MAX_VALUE);
  }

  /**
   * Constructor for tools that do not use quality tools profile infrastructure.
   */
  protected QualityToolMessageProcessor(final int maxMessages) {
    // This path leaves the file null and the default display level at WARNING.
    myMaxMessages = maxMessages;
  }

  private final IntentionAction myConfigureFix = new ConfigureFix();

  /**
   * Quick fix attached to the too-many-messages notice. It opens the tool's settings and then
   * restarts code analysis so the file is checked again.
   */
  private class ConfigureFix implements IntentionAction {

    @NotNull
    @Override
    public String getText() {
      return PhpBundle.message("configure");
    }

    @NotNull
    @Override
    public String getFamilyName() {
      return getQualityToolType().getDisplayName();
    }

    @Override
    public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
      return true;
    }

    @Override
    public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
      QualityToolType type = getQualityToolType();
      Configurable configurable = type.getToolConfigurable(project);
      ShowSettingsUtil.getInstance().editConfigurable(project, configurable);
      DaemonCodeAnalyzer.getInstance(project).restart();
    }

    @Override
    public boolean startInWriteAction() {
      return false;
    }
  }

  protected QualityToolMessageProcessor(final QualityToolAnnotatorInfo info, final int maxMessages) {
    myFile = info.getPsiFile();
    myMaxMessages = maxMessages;
    // A disposed project skips the profile lookup, keeping WARNING as the default level.
    if (!info.getProject().isDisposed()) {
      String inspectionId = getQualityToolType().getInspectionId();
      myDefaultHighlightDisplayLevel = info.getProfile().getErrorLevel(HighlightDisplayKey.find(inspectionId), info.getPsiFile());
    }
  }

  public PsiFile getFile() {
    return myFile;
  }

  public ErrorMessageType getType() {
    return myType;
  }

  public boolean processStdErrMessages() {
    return true;
  }

  /**
   * Both overloads must return true, along with other conditions, for the output processor to post
   * stderr text as an internal error. Subclasses override them to suppress that.
   */
  public boolean processStdErrMessages(StringBuffer errOutput) {
    return true;
  }

  public abstract void parseLine(String line);

  public abstract void done() throws QualityToolExecutionException;

  @Nullable
  @InspectionMessage
  protected String getMessagePrefix() {
    return null;
  }

  public final void addSubstitution(String from, String to) {
    mySubstitutions.put(from, to);
  }

  public final @NotNull List<QualityToolMessage> getMessages() {
    return myMessages;
  }

  public int getMessageCount() {
    return myMessages.size();
  }

  public final void addInternalMessage(int lineNum,  @InspectionMessage String message) {
    addInternalMessage(lineNum, message, ErrorMessageType.GENERAL);
  }

  public final void addInternalMessage(int lineNum, @InspectionMessage String message, ErrorMessageType type) {
    addMessage(new QualityToolMessage(this, lineNum, QualityToolMessage.Severity.INTERNAL_ERROR, message));
    myType = type;
  }

  protected void addMessage(final QualityToolMessage message) {
    if (message.isInternalError()) {
      // This is recorded before the limit check, so the latest internal error is kept even when
      // the list is full.
      internalErrorMessage = message;
    }
    // Example with a limit of 3: the first three messages are stored. The fourth adds a
    // too-many-messages notice at the third message's range, bringing the size to 4. Every later
    // message is dropped.
    if (myMessages.size() < myMaxMessages) {
      for (String key : mySubstitutions.keySet()) {
        // Keys are matched against the prefixed text but replaced in the raw text.
        if (message.getMessageText().contains(key)) {
          message.substitute(key, mySubstitutions.get(key));
        }
      }
      HighlightDisplayLevel displayLevel = severityToDisplayLevel(message.getSeverity());
      // A null result from severityToDisplayLevel, which is the default, means the profile-derived
      // level is used.
      message.setDisplayLevel(displayLevel != null ? displayLevel : myDefaultHighlightDisplayLevel);
      myMessages.add(message);
    } else if (myMessages.size() == myMaxMessages) {
      QualityToolMessage lastMessage = myMessages.get(myMessages.size() - 1);
      final QualityToolMessage message1 = new QualityToolMessage(this, lastMessage.getTextRange(),
              QualityToolMessage.Severity.INTERNAL_ERROR,
              PhpBundle.message(
                      "inspection.message.too.many.messages.per.file.only.first.errors.warnings.are.shown", myMaxMessages),
                      myConfigureFix);
      myMessages.add(message1);
    }
  }

  @Nullable
  protected HighlightDisplayLevel severityToDisplayLevel(@NotNull QualityToolMessage.Severity severity) {
    // Subclasses return a level here to override the profile default for a given severity.
    return null;
  }

  @IntentionFamilyName
  protected abstract QualityToolType getQualityToolType();

  public QualityToolMessage getInternalErrorMessage() {
    return internalErrorMessage;
  }

  public void setFatalError() {
    myFatalError = true;
  }

  public boolean isFatalError() {
    return myFatalError;
  }
}
