/*
 * Runs an external PHP quality tool over a file and turns its output into editor annotations, in
 * the three phases of an external annotator. collectInformation and collectAnnotatorInfo resolve
 * the inspection profile, tool and configuration into a QualityToolAnnotatorInfo, or return null
 * when nothing should run. doAnnotate then works in the background: it copies the PSI text to a
 * temporary file through a PhpSdkFileTransfer, which may target a remote interpreter, and runs the
 * tool with options supplied by subclasses. It feeds the output to a QualityToolMessageProcessor
 * and deletes the copy afterwards. apply passes the processor's results to an annotation appender,
 * while failures surface as error notifications with settings or exclusion actions. Static helpers
 * translate paths between local and remote forms using the selected configuration's interpreter.
 */
package com.jetbrains.php.tools.quality;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.codeInsight.daemon.impl.SeverityRegistrar;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.GlobalInspectionTool;
import com.intellij.codeInspection.InspectionProfile;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.SuppressionUtil;
import com.intellij.codeInspection.ex.InspectionProfileWrapper;
import com.intellij.codeInspection.ex.InspectionToolWrapper;
import com.intellij.codeInspection.ex.LocalInspectionToolWrapper;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.execution.ExecutionException;
import com.intellij.lang.annotation.AnnotationBuilder;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.ExternalAnnotator;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.HtmlBuilder;
import com.intellij.openapi.util.text.HtmlChunk;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.profile.codeInspection.InspectionProjectProfileManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiRecursiveElementVisitor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.config.interpreters.PhpSdkAdditionalData;
import com.jetbrains.php.config.interpreters.PhpSdkFileTransfer;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.run.remote.PhpRemoteInterpreterManager;
import com.jetbrains.php.ui.PhpUiUtil;
import com.jetbrains.php.util.pathmapper.PhpPathMapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base annotator for one quality tool, tied to an inspection type T; subclasses supply the tool
 * type, the command-line options and the message processor.
 */
public abstract class QualityToolAnnotator<T extends QualityToolValidationInspection>
  extends ExternalAnnotator<QualityToolAnnotatorInfo, QualityToolMessageProcessor> {
  /**
   * Logger for failures that are not shown to the user, such as batch-mode errors and
   * temporary-file problems.
   */
  private static final Logger LOG = Logger.getInstance(QualityToolAnnotator.class);

  /**
   * Notification group shared by every error and information balloon raised here.
   */
  public static final String GROUP_ID = "PHP External Quality Tools";

  /**
   * Line terminator appended to each canned output line in test mode, because
   * BufferedReader.lines() strips it.
   */
  public static final @NlsSafe String NEW_LINE = "\n";

  /**
   * Returns null to skip the tool when the inspection is missing, disabled in on-the-fly mode, not
   * applicable to the file, or suppressed there, or when no configuration with a non-empty tool
   * path is selected. A null file skips the file-specific checks.
   */
  public final QualityToolAnnotatorInfo<T> collectAnnotatorInfo(final @Nullable PsiFile file,
                                                                final @Nullable Editor editor,
                                                                final @NotNull Project project,
                                                                final @Nullable String profile,
                                                                final boolean isOnTheFly) {
    InspectionProfile inspectionProfile;
    // A null profile name means the project's current profile; a named profile is looked up by
    // name.
    if (profile == null) {
      inspectionProfile = InspectionProjectProfileManager.getInstance(project).getCurrentProfile();
    } else {
      inspectionProfile = InspectionProjectProfileManager.getInstance(project).getProfile(profile);
    }

    if (file != null) {
      // A custom profile wrapper registered on the file replaces the resolved profile, so tool
      // lookup and enablement below follow the wrapped profile.
      final Function<? super InspectionProfile, ? extends InspectionProfileWrapper> profileWrapperFunction =
        InspectionProfileWrapper.getCustomInspectionProfileWrapper(file);
      if (profileWrapperFunction != null) {
        inspectionProfile = profileWrapperFunction.apply(inspectionProfile).getInspectionProfile();
      }
    }

    String id = getQualityToolType().getInspectionId();
    final InspectionToolWrapper inspectionTool = inspectionProfile.getInspectionTool(id, file);
    // Enablement is only checked on the fly; a batch run only needs the tool to exist in the
    // profile.
    if (inspectionTool == null || isOnTheFly && !inspectionProfile.isToolEnabled(HighlightDisplayKey.find(id), file)) {
      return null;
    }
    // A global inspection contributes its shared local tool, which may be null and is rejected on
    // the next line.
    final LocalInspectionTool tool = inspectionTool instanceof LocalInspectionToolWrapper
                                     ? (LocalInspectionTool)inspectionTool.getTool()
                                     : ((GlobalInspectionTool)inspectionTool.getTool()).getSharedLocalInspectionTool();
    if (tool == null) return null;
    // The tool is cast to QualityToolValidationInspection here and to T below, so the registered
    // inspection for this tool type must be of that kind.
    if (file != null && !isFileSuitable(file, (QualityToolValidationInspection)tool)) return null;
    if (file != null && SuppressionUtil.inspectionResultSuppressed(file, tool)) return null;

    final QualityToolConfiguration configuration = getConfiguration(project, tool);
    // An empty tool path means there is nothing to execute, so no info is produced.
    if (configuration == null || StringUtil.isEmpty(configuration.getToolPath())) return null;

    QualityToolAnnotatorInfo<T> info =
      createAnnotatorInfo(file, (T)tool, inspectionProfile, project, configuration, isOnTheFly);

    // Only on-the-fly runs with an editor record a context element: the element just before the
    // caret is used so a caret at the end of a statement still lands in it.
    if (isOnTheFly && editor != null && file != null) {
      int caretPos = editor.getCaretModel().getOffset();
      PsiElement currElement = file.findElementAt(caretPos - 1);
      if (currElement != null) {
        PsiElement parent = currElement;
        // Walks up to the nearest group statement or to the file itself, whichever comes first.
        while (parent != null && !PhpElementTypes.ANY_GROUP_STATEMENT.contains(parent.getNode().getElementType()) &&
               !(parent instanceof PsiFile)) {
          parent = parent.getParent();
        }
        // Reaching a null parent without meeting a PsiFile falls back to the whole file as
        // context.
        if (parent == null) {
          parent = file;
        }
        info.setContextElement(parent);
      }
    }

    return info;
  }

  /**
   * Factory hook so subclasses can return a specialised info object; the default just bundles the
   * resolved values.
   */
  protected @NotNull QualityToolAnnotatorInfo<T> createAnnotatorInfo(final @Nullable PsiFile file,
                                                                     T tool,
                                                                     InspectionProfile inspectionProfile,
                                                                     Project project,
                                                                     QualityToolConfiguration configuration,
                                                                     boolean isOnTheFly) {
    return new QualityToolAnnotatorInfo<T>(file, tool, inspectionProfile, project, configuration, isOnTheFly);
  }

  /**
   * Accepts only PHP files whose base language is PHP, that are not injected fragments (no
   * context), and whose original virtual file is not the "/PHP Console" path.
   */
  protected boolean isFileSuitable(@NotNull PsiFile file, @NotNull QualityToolValidationInspection inspection) {
    return file instanceof PhpFile &&
           file.getViewProvider().getBaseLanguage() == PhpLanguage.INSTANCE &&
           file.getContext() == null && // we do not process injections
           !"/PHP Console".equals(file.getOriginalFile().getVirtualFile().getPath());
  }

  /**
   * Short name of the inspection registered for this tool type, used to pair the annotator with
   * its batch inspection.
   */
  public String getPairedBatchInspectionShortName() {
    return getQualityToolType().getInspection().getShortName();
  }

  /**
   * When highlighting already found errors, the tool is not run at all and null is returned.
   */
  private QualityToolAnnotatorInfo<T> collectInformation(@NotNull PsiFile file,
                                                         @Nullable Editor editor,
                                                         boolean hasErrors,
                                                         boolean isOnTheFly) {
    return hasErrors ? null : collectAnnotatorInfo(file, editor, file.getProject(), null, isOnTheFly);
  }

  @Override
  public @Nullable QualityToolAnnotatorInfo<T> collectInformation(@NotNull PsiFile file, @NotNull Editor editor, boolean hasErrors) {
    return collectInformation(file, editor, hasErrors, true);
  }

  @Override
  public @Nullable QualityToolAnnotatorInfo collectInformation(@NotNull PsiFile file) {
    // The editor-less entry point counts as on the fly only when the file has a custom profile
    // wrapper.
    return collectInformation(file, null, false, InspectionProfileWrapper.getCustomInspectionProfileWrapper(file) != null);
  }

  /**
   * A validation failure while looking up the selected configuration is treated as "no
   * configuration", which makes collectAnnotatorInfo return null.
   */
  protected @Nullable QualityToolConfiguration getConfiguration(@NotNull Project project, @NotNull LocalInspectionTool inspection) {
    try {
      return getQualityToolType().getProjectConfiguration(project).findSelectedConfiguration(project);
    }
    catch (QualityToolValidationException e) {
      return null;
    }
  }

  protected abstract @NotNull QualityToolType getQualityToolType();

  @Override
  public final @Nullable QualityToolMessageProcessor doAnnotate(QualityToolAnnotatorInfo collectedInfo) {
    if (!isContextValid(collectedInfo)) {
      return null;
    }

    Application app = ApplicationManager.getApplication();
    // Unit tests never start a process; testTool reads expected output from a text file next to
    // the source file.
    if (app.isUnitTestMode()) {
      return testTool(collectedInfo);
    }

    if (collectedInfo.getPsiFile() != null &&
        InjectedLanguageManager.getInstance(collectedInfo.getProject()).isInjectedFragment(collectedInfo.getPsiFile())) {
      return null;
    }

    final String id = collectedInfo.getInterpreterId();
    // An empty interpreter id leaves sdkData null, so the transfer is chosen without interpreter
    // data.
    final PhpSdkAdditionalData sdkData = StringUtil.isEmpty(id) ? null :
                                         PhpInterpretersManagerImpl.getInstance(collectedInfo.getProject()).findInterpreterDataById(id);

    final PhpSdkFileTransfer transfer = PhpSdkFileTransfer.getSdkFileTransfer(sdkData);
    // Cancellation checkpoints before and after the file copy let a restarted highlighting pass
    // abort early.
    ProgressManager.checkCanceled();

    try {
      // A temporary copy is only made when there is an original file; otherwise the tool runs
      // without a per-file copy.
      if (collectedInfo.getOriginalFile() != null) {
        createTempFile(collectedInfo, transfer);
      }
    }
    catch (final ExecutionException e) {
      // An ExecutionException with no message falls back to a generic bundle text; an
      // IOException's message is shown as is.
      showProcessErrorMessage(collectedInfo, StringUtil.notNullize(e.getMessage(), PhpBundle.message(
        "quality.tool.can.not.create.temporary.file")));
      logWarning(collectedInfo, "Can not create temporary file", e);
      return null;
    }
    catch (IOException e) {
      showProcessErrorMessage(collectedInfo, e.getMessage());
      logWarning(collectedInfo, "Can not create temporary file", e);
      return null;
    }

    ProgressManager.checkCanceled();

    QualityToolMessageProcessor messageProcessor = createMessageProcessor(collectedInfo);

    // The finally block removes the temp copy even when the tool fails; a failed removal is only
    // logged, so the run result is still returned.
    try {
      runTool(messageProcessor, collectedInfo, transfer);
    }
    catch (final ExecutionException e) {
      showProcessErrorMessage(collectedInfo, e.getMessage());
      logWarning(collectedInfo, "Can not execute quality tool", e);
    }
    finally {
      try {
        if (collectedInfo.getOriginalFile() != null) {
          removeTempFile(collectedInfo, transfer);
        }
      }
      catch (final ExecutionException e) {
        logWarning(collectedInfo, "Can not remove temporary file", e);
      }
    }
    // A processor flagged as fatal, for example by runTool after an on-the-fly internal error,
    // yields null instead of partial results.
    return messageProcessor.isFatalError() ? null : messageProcessor;
  }

  /**
   * Fails on null info, a disposed project, any PsiErrorElement in the file, or a PSI file no
   * longer valid. Info without a PSI file passes unchecked, so files with syntax errors never
   * reach the tool.
   */
  protected boolean isContextValid(QualityToolAnnotatorInfo collectedInfo) {
    if (collectedInfo == null) {
      return false;
    }

    PsiFile file = collectedInfo.getPsiFile();
    if (file == null) {
      return true;
    }

    if (collectedInfo.getProject().isDisposed()) {
      return false;
    }

    return new ContextValidator().isValid(collectedInfo.getPsiFile()) &&
           ReadAction.compute(() -> collectedInfo.getPsiFile().isValid());
  }

  /**
   * Example: prefix "Can not create temporary file", temp path "/tmp/A.php" and no interpreter
   * give "Can not create temporary file for '/tmp/A.php' on local", followed by ": " and the
   * exception message when one is passed.
   */
  public static void logWarning(final @NotNull QualityToolAnnotatorInfo collectedInfo, @NotNull String prefix, @Nullable Exception e) {
    String message = prefix + " for '" + collectedInfo.getTempFilePath() + "' on " + toPresentableLocation(collectedInfo);
    LOG.warn(message + (e == null ? "" : ": " + e.getMessage()));
  }

  /**
   * Stores the copied file's path on the info, so it must run before runTool reads the temp path
   * and name.
   */
  private void createTempFile(@NotNull QualityToolAnnotatorInfo collectedInfo, @NotNull PhpSdkFileTransfer transfer)
    throws IOException, ExecutionException {
    final Project project = collectedInfo.getProject();

    String path = null;

    final String projectBasePath = project.getBasePath();
    final String filePath = FileUtil.toSystemIndependentName(collectedInfo.getOriginalFile().getPath());
    // Example: base "/home/p" and file "/home/p/src/A.php" give "src/A.php"; a file outside the
    // base, or a project with no base path, falls back to the name "A.php".
    if (StringUtil.isNotEmpty(projectBasePath) && FileUtil.isAncestor(projectBasePath, filePath, true)) {
      path = FileUtil.getRelativePath(projectBasePath, filePath, '/');
    }

    if (StringUtil.isEmpty(path)) {
      path = collectedInfo.getOriginalFile().getName();
    }

    // Checked after the path is computed and before any transfer starts, so a closed project fails
    // with an ExecutionException that doAnnotate reports.
    if (project.isDisposed()) {
      throw new ExecutionException(PhpBundle.message("dialog.message.cannot.create.file.because.project.already.disposed"));
    }

    // The content comes from the PSI text, so unsaved editor changes are analysed. Creation and
    // deletion each get half of the info's timeout.
    final String file =
      transfer.createFile(project, path, getFileContent(collectedInfo.getPsiFile()), getTemporaryFilesFolder(),
                          collectedInfo.getTimeout() / 2);
    collectedInfo.setTempFile(file);
  }

  private static String getFileContent(@NotNull PsiFile psiFile) {
    // Runs in a read action because doAnnotate calls it off the UI thread.
    return ReadAction.compute(() -> psiFile.getText());
  }

  private static void removeTempFile(@NotNull QualityToolAnnotatorInfo collectedInfo, @NotNull PhpSdkFileTransfer transfer)
    throws ExecutionException {
    final String tmpFile = collectedInfo.getTempFile();
    // Nothing to delete when creation never stored a path.
    if (tmpFile == null) {
      return;
    }
    transfer.delete(collectedInfo.getProject(), collectedInfo.getTimeout() / 2, false);
  }

  /**
   * Folder name is the tool's display name with "temp_folder" appended directly, with no
   * separator.
   */
  protected @NotNull String getTemporaryFilesFolder() {
    String s = getQualityToolType().getDisplayName() + "temp_folder";
    return s;
  }

  /**
   * Returns the interpreter's presentable path, or "local" when there is no interpreter id, the
   * project is disposed, or the id no longer resolves.
   */
  private static String toPresentableLocation(@NotNull QualityToolAnnotatorInfo collectedInfo) {
    String interpreterId = collectedInfo.getInterpreterId();
    if (StringUtil.isNotEmpty(interpreterId)) {
      Project project = collectedInfo.getProject();
      if (!project.isDisposed()) {
        PhpInterpreter interpreter = PhpInterpretersManagerImpl.getInstance(project).findInterpreterById(interpreterId);
        if (interpreter != null) {
          return interpreter.getPhpSdkAdditionalData().toPresentablePath();
        }
      }
    }
    return "local";
  }

  /**
   * Null options end the run without launching anything, leaving the processor empty.
   */
  protected void runTool(@NotNull QualityToolMessageProcessor messageProcessor,
                         @NotNull QualityToolAnnotatorInfo<T> annotatorInfo,
                         @NotNull PhpSdkFileTransfer transfer) throws ExecutionException {
    final T inspection = annotatorInfo.getInspection();
    final Project project = annotatorInfo.getProject();
    String workingDirectory = getWorkingDir(project, inspection);
    List<String> options = getOptions(annotatorInfo.getTempFilePath(), inspection, annotatorInfo.getProfile(), project, annotatorInfo.isOnTheFly());

    if (options == null) {
      return;
    }

    // Hook for subclasses to inspect the options and working directory before launch; the base
    // does nothing.
    checkOptions(options, workingDirectory, project);
    if (annotatorInfo.getOriginalFile() != null) {
      // Maps the temporary file's name back to the original name, so messages refer to the user's
      // file rather than the copy.
      messageProcessor.addSubstitution(annotatorInfo.getTempFileName(), annotatorInfo.getOriginalFileName());
    }

    // For a remote interpreter the working directory is replaced by its mapped remote path.
    workingDirectory = updateIfRemote(workingDirectory, project, messageProcessor.getQualityToolType());

    QualityToolProcessCreator.runToolProcess(annotatorInfo,
                                             getQualityToolType().getQualityToolBlackList(project),
                                             messageProcessor,
                                             workingDirectory,
                                             transfer,
                                             getEnvironment(),
                                             options);

    // An internal error in on-the-fly mode is shown as a notification, with the extra timeout
    // actions only for TIMEOUT errors, then logged. It marks the processor fatal so doAnnotate
    // discards its results; in batch mode it is left untouched.
    if (messageProcessor.getInternalErrorMessage() != null && annotatorInfo.isOnTheFly()) {
      if (annotatorInfo.isOnTheFly()) {
        String message = messageProcessor.getInternalErrorMessage().getMessageText();
        List<AnAction> timeoutActions =
          messageProcessor.getType().equals(QualityToolMessageProcessor.ErrorMessageType.TIMEOUT)
          ? getAdditionalTimeoutActions()
          : Collections.emptyList();

        showProcessErrorMessage(annotatorInfo, timeoutActions, message);
        logWarning(annotatorInfo, message, null);
      }
      messageProcessor.setFatalError();
    }
  }

  /**
   * Subclasses may override to pass environment variables to the tool process; the base returns
   * null.
   */
  protected Map<String, String> getEnvironment() {
    return null;
  }

  protected void checkOptions(final @NotNull List<String> options, final @NotNull String workingDir, final @NotNull Project project) {
  }

  /**
   * Builds the tool's command-line options for the given temp file path; returning null skips the
   * run.
   */
  protected abstract @Nullable List<String> getOptions(@Nullable String filePath,
                                                       @NotNull T inspection,
                                                       @Nullable InspectionProfile inspectionProfile,
                                                       @NotNull Project project);

  /**
   * Mode-aware overload called by runTool; the default ignores isOnTheFly and delegates to the
   * four-argument version.
   */
  protected @Nullable List<String> getOptions(@Nullable String filePath,
                                              @NotNull T inspection,
                                              @Nullable InspectionProfile profile,
                                              @NotNull Project project,
                                              boolean isOnTheFly) {
    return getOptions(filePath, inspection, profile, project);
  }

  /**
   * Default working directory is the project base path; subclasses may choose one per inspection.
   */
  protected String getWorkingDir(@NotNull Project project, final @NotNull T inspection) {
    return project.getBasePath();
  }

  protected abstract QualityToolMessageProcessor createMessageProcessor(final @NotNull QualityToolAnnotatorInfo annotatorInfo);

  /**
   * Test-mode replacement for a real run. It reads the original path with its extension replaced
   * by ".txt", e.g. "/p/A.php" becomes "/p/A.txt", and parses each line, then calls done(). A
   * missing file or any exception returns null.
   */
  private @Nullable QualityToolMessageProcessor testTool(final @NotNull QualityToolAnnotatorInfo<T> annotatorInfo) {
    QualityToolMessageProcessor messageProcessor = createMessageProcessor(annotatorInfo);
    try {
      File testFile = new File(FileUtilRt.getNameWithoutExtension(annotatorInfo.getOriginalFile().getPath()) + ".txt");
      if (testFile.exists()) {
        try (BufferedReader input = new BufferedReader(new InputStreamReader(new FileInputStream(testFile), StandardCharsets.UTF_8))) {
          input.lines().map(line -> line + NEW_LINE).forEach(messageProcessor::parseLine);
          messageProcessor.done();
        }
        return messageProcessor.isFatalError() ? null : messageProcessor;
      }
    }
    catch (Exception e) {
      LOG.warn("Can not run quality tool: " + e.getMessage());
    }
    return null;
  }

  /**
   * Batch runs and disposed projects only log the message. On the fly, a message ending in a link
   * gets an "or disable inspection" phrase appended, otherwise a line break, and the notification
   * offers an action that opens this tool's settings.
   */
  public void showProcessErrorMessage(final @NotNull QualityToolAnnotatorInfo collectedInfo, final @NotNull @NlsSafe String messageText) {
    if (!collectedInfo.isOnTheFly() || collectedInfo.getProject().isDisposed()) {
      LOG.warn(messageText);
      return;
    }

    final QualityToolValidationInspection inspection = collectedInfo.getInspection();
    final String text = MessageFormat.format("{0}{1}", messageText,
                                             StringUtil.endsWith(messageText, "</a>")
                                             ? " " + PhpBundle.message("or.disable.inspection") + " "
                                             : "<br>");
    final QualityToolType type = getQualityToolType();
    AnAction openSettingsAction = new AnAction(PhpBundle.message("open.tool.settings", type.getDisplayName())) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        if (project != null && !project.isDisposed()) {
          // The anonymous configurable list pins getQualityToolType to the type captured when the
          // notification was built.
          PhpUiUtil.editConfigurable(project, new QualityToolConfigurableList(project, type, null) {
            @Override
            protected QualityToolType getQualityToolType() {
              return type;
            }
          });
        }
      }
    };
    showProcessErrorMessage(inspection, text, Collections.singletonList(openSettingsAction));
  }

  /**
   * Variant that puts the caller's actions, such as timeout actions, before the settings action.
   * The tool type is resolved when the action is clicked, and the project is checked for disposal
   * first.
   */
  public void showProcessErrorMessage(final @NotNull QualityToolAnnotatorInfo collectedInfo, final @NotNull List<AnAction> timeoutActions,
                                      final @NlsSafe @NotNull String messageText) {
    final QualityToolValidationInspection inspection = collectedInfo.getInspection();
    HtmlBuilder builder = new HtmlBuilder();
    builder.append(messageText);
    builder.append(HtmlChunk.br());
    showProcessErrorMessage(inspection, builder.toString(),
                            ContainerUtil.concat(timeoutActions, Collections.singletonList(
                              new AnAction(PhpBundle.message("open.tool.settings", inspection.getToolName())) {
                                @Override
                                public void actionPerformed(@NotNull AnActionEvent e) {
                                  Project project = e.getProject();
                                  final QualityToolType type = getQualityToolType();
                                  if (project != null && !project.isDisposed()) {
                                    PhpUiUtil.editConfigurable(project, new QualityToolConfigurableList(project, type, null) {
                                      @Override
                                      protected QualityToolType getQualityToolType() {
                                        return type;
                                      }
                                    });
                                  }
                                }
                              }
                            )));
  }

  /**
   * Variant offering to exclude the original file from this tool's analysis; a confirmation
   * notification appears only when the blacklist's addFile returns true.
   */
  public void showProcessErrorMessage(final @NotNull QualityToolAnnotatorInfo collectedInfo,
                                      final @NotNull QualityToolBlackList blackList,
                                      final @NlsSafe @NotNull String messageText) {
    final QualityToolValidationInspection inspection = collectedInfo.getInspection();
    HtmlBuilder builder = new HtmlBuilder();
    builder.append(messageText);
    builder.append(HtmlChunk.br());
    showProcessErrorMessage(inspection, builder.toString(),
                            ContainerUtil.concat(ContainerUtil.emptyList(), Collections.singletonList(
                              new AnAction(PhpBundle.message("exclude.0.from.1.analysis.a",
                                                             collectedInfo.getOriginalFile().getName(), inspection.getToolName())) {
                                @Override
                                public void actionPerformed(@NotNull AnActionEvent e) {
                                  final VirtualFile originalFile = collectedInfo.getOriginalFile();
                                  if (blackList.addFile(originalFile)) {
                                    Notifications.Bus.notify(
                                      new Notification(GROUP_ID, inspection.getToolName(),
                                                       PhpBundle
                                                         .message("quality.tools.0.added.to.ignored.files.list", originalFile.getName()),
                                                       NotificationType.INFORMATION));
                                  }
                                }
                              }
                            )));
  }

  /**
   * Hook for extra actions offered on timeout notifications; none by default.
   */
  protected List<AnAction> getAdditionalTimeoutActions() {
    return Collections.emptyList();
  }

  /**
   * Every notification path ends here: an error balloon in GROUP_ID titled with the tool name,
   * posted without a project.
   */
  public static void showProcessErrorMessage(@NotNull QualityToolValidationInspection inspection,
                                             final @NotNull @NlsContexts.NotificationContent String messageText,
                                             @NotNull List<AnAction> actions) {
    new Notification(GROUP_ID, inspection.getToolName(), messageText, NotificationType.ERROR).addActions(actions).notify(null);
  }

  @Override
  public void apply(@NotNull PsiFile file, QualityToolMessageProcessor annotationResult, @NotNull AnnotationHolder holder) {
    new OnTheFlyAnnotationAppender(file, new OnTheFlyAnnotationTarget(file.getProject(), holder)).apply(annotationResult);
  }

  /**
   * Adapts the appender's annotation target interface to an AnnotationHolder, using the project to
   * look up severity colours.
   */
  protected static class OnTheFlyAnnotationTarget implements QualityToolAnnotationAppender.AnnotationTarget {
    private final AnnotationHolder myHolder;
    private final Project myProject;

    public OnTheFlyAnnotationTarget(final Project project, final AnnotationHolder holder) {
      myHolder = holder;
      myProject = project;
    }

    @Override
    public void createAnnotation(HighlightDisplayLevel severity,
                                 TextRange range,
                                 @InspectionMessage String messageText,
                                 IntentionAction... actions) {
      // needsUpdateOnTyping makes the highlight drop as soon as the text is edited, since the
      // tool's result is stale until the next run.
      AnnotationBuilder builder = myHolder.newAnnotation(severity.getSeverity(), messageText)
        .needsUpdateOnTyping()
        .range(range);
      // Colours registered for the severity are enforced; when none are registered the holder's
      // default styling applies.
      final TextAttributes key = SeverityRegistrar.getSeverityRegistrar(myProject).getTextAttributesBySeverity(severity.getSeverity());
      if (key != null) {
        builder = builder.enforcedTextAttributes(key);
      }
      for (IntentionAction fix : actions) {
        builder = builder.withFix(fix);
      }
      // A zero-length range is drawn after the end of the line so the problem stays visible.
      if (range.isEmpty()) {
        builder = builder.afterEndOfLine();
      }
      builder.create();
    }

    @Override
    public void creteInternalErrorAnnotation(@NotNull PsiFile file,
                                             @NotNull TextRange textRange,
                                             @NotNull @InspectionMessage String messageText,
                                             IntentionAction... quickFix) {
      AnnotationBuilder builder = myHolder.newAnnotation(HighlightSeverity.WARNING, messageText)
        .fileLevel()
        .range(textRange)
        .needsUpdateOnTyping();
      Arrays.stream(quickFix).forEach(q -> builder.withFix(q));
      builder.create();
    }
  }

  /**
   * Maps a tool-reported remote path to a local one; without a mapper or a local match the input
   * path is returned unchanged.
   */
  public static @NotNull String updateToLocalIfRemote(@NotNull String path, Project project, QualityToolType type) {
    final PhpPathMapper pathMapper = getPathMapper(project, type);
    final String localPath = pathMapper != null ? pathMapper.getLocalPath(path) : path;
    return localPath != null ? localPath : path;
  }

  /**
   * Non-null form of updateIfRemote: falls back to the input path when no remote mapping exists.
   */
  public static @NotNull String updateIfRemoteMappingExists(@NotNull String path, Project project, QualityToolType type) {
    final String remotePath = updateIfRemote(path, project, type);
    return remotePath != null ? remotePath : path;
  }

  /**
   * May return null when the mapper has no remote counterpart; when no mapper can be built the
   * path is returned unchanged.
   */
  public static @Nullable String updateIfRemote(@NotNull String path, Project project, QualityToolType type) {
    final PhpPathMapper pathMapper = getPathMapper(project, type);
    return pathMapper != null ? pathMapper.getRemoteFilePath(path) : path;
  }

  private static PhpPathMapper getPathMapper(Project project, QualityToolType type) {
    try {
      final QualityToolConfiguration configuration =
        type.getProjectConfiguration(project).findSelectedConfiguration(project, false);
      if (configuration == null) {
        return null;
      }

      final String interpreterId = configuration.getInterpreterId();
      final PhpInterpreter interpreter =
        PhpInterpretersManagerImpl.getInstance(project).findInterpreterById(interpreterId);
      final PhpRemoteInterpreterManager instance = PhpRemoteInterpreterManager.getInstance();

      // Local interpreters, an unresolved interpreter id or an absent remote manager get the
      // default mapper; remote interpreters get a mapper from their configured path mappings.
      return (instance == null || interpreter == null || !interpreter.isRemote())
             ? PhpPathMapper.createDefaultMapper()
             : PhpPathMapper.create(
               instance.createPathMappings(project, interpreter.getPhpSdkAdditionalData()).getPathMappings());
    }
    catch (QualityToolValidationException e) {
      // A validation failure means no mapper, which the path helpers treat as "leave the path
      // unchanged".
      return null;
    }
  }

  /**
   * Appender subclass used by apply; it adds no behaviour to the base appender.
   */
  private static class OnTheFlyAnnotationAppender extends QualityToolAnnotationAppender {
    OnTheFlyAnnotationAppender(PsiFile file, AnnotationTarget annotationTarget) {
      super(file, annotationTarget);
    }
  }

  /**
   * Single-use visitor that records whether any PsiErrorElement exists; once it is false the flag
   * stays false.
   */
  private static class ContextValidator extends PsiRecursiveElementVisitor {
    private boolean myIsValid = true;

    public boolean isValid(PsiElement rootElement) {
      if (rootElement == null) {
        return true;
      }
      // The traversal runs in a read action because isContextValid is called from the background
      // phase.
      ApplicationManager.getApplication().runReadAction(() -> visitElement(rootElement));
      return myIsValid;
    }

    @Override
    public void visitElement(@NotNull PsiElement element) {
      // Stops descending as soon as an error has been found, so the rest of the tree is skipped.
      if (!myIsValid) {
        return;
      }
      if (element instanceof PsiErrorElement) {
        myIsValid = false;
        return;
      }
      super.visitElement(element);
    }
  }
}
