/*
 * Shows the detected version of a PHP test framework in a settings form and keeps it in step with
 * PhpTestFrameworkVersionCache. The form's reload action calls reloadVersion directly, and each
 * newly chosen executable path schedules it on a pooled-thread alarm after a 200 ms delay.
 * reloadVersion picks an interpreter, asks the detector for the version, stores it in
 * myLastLoadedVersion and pushes path and version to the label on the UI thread. isModified, apply
 * and reset compare, write and read that field against the cache, and after disposeUIResources no
 * new detection is scheduled.
 */
package com.jetbrains.php.testFramework.ui;

import com.intellij.execution.ExecutionException;
import com.intellij.ide.impl.TrustedProjects;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.Alarm;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpTestFrameworkVersionDetector;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.testFramework.PhpTestFrameworkBySdkConfiguration;
import com.jetbrains.php.testFramework.PhpTestFrameworkConfiguration;
import com.jetbrains.php.testFramework.PhpTestFrameworkType;
import com.jetbrains.php.testFramework.PhpTestFrameworkVersionCache;
import com.jetbrains.php.ui.PhpUiUtil;
import com.jetbrains.php.ui.ResultMessage;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpTestFrameworkVersionComponent implements PhpTestAdditionalInfoComponent {
  private static final Logger LOG = Logger.getInstance(PhpTestFrameworkVersionComponent.class);

  private final Project myProject;
  private final JPanel myMainPanel;
  private final PhpTestFrameworkBaseConfigurableForm myForm;
  private final PhpTestFrameworkVersionLabel myVersionLabel;
  private final PhpTestFrameworkType myFrameworkType;
  private final PhpTestFrameworkVersionDetector myDetector;

  /**
   * Last detected or cached version, null when unknown; it can also hold an explanatory message
   * when the fallback local interpreter yielded no version, and apply writes whatever it holds to
   * the cache.
   */
  private @Nullable String myLastLoadedVersion = null;

  /**
   * Runs reloadVersion off the UI thread; whether it has pending requests is handed to the reload
   * action.
   */
  private final @NotNull Alarm myReloadAlarm;
  private boolean myDisposed = false;

  public PhpTestFrameworkVersionComponent(
    @NotNull Project project,
    @NotNull PhpTestFrameworkType frameworkType,
    @NotNull PhpTestFrameworkVersionDetector detector,
    @NotNull PhpTestFrameworkBaseConfigurableForm form
   ) {
    myProject = project;
    myForm = form;
    myFrameworkType = frameworkType;
    myDetector = detector;

    myMainPanel = new JPanel(new BorderLayout());

    myVersionLabel = new PhpTestFrameworkVersionLabel(frameworkType.getDisplayName());
    myMainPanel.add(myVersionLabel, BorderLayout.WEST);

    myReloadAlarm = new Alarm(Alarm.ThreadToUse.POOLED_THREAD);
    form.setActionsToolbar(PhpUiUtil.createReloadAction(this::reloadVersion, () -> myReloadAlarm.isEmpty()));
    form.addExecutionPathListener(new PhpTestFrameworkBaseConfigurableForm.PhpFilePathUpdateListener() {
      @Override
      public void onFileChosen(@NotNull String path) {
        // Only a chosen file starts detection; onFileUpdated leaves the version untouched.
        scheduleInfoComputation();
      }

      @Override
      public void onFileUpdated(@NotNull String path) {
      }
    });

    // Seeds the field from the cache so getVersion and isModified have a value before any
    // detection runs.
    myLastLoadedVersion = PhpTestFrameworkVersionCache.getCache(myProject, myForm.getConfiguration());
  }

  public @Nullable String getVersion() {
    return myLastLoadedVersion;
  }

  public void scheduleInfoComputation() {
    if (myDisposed) return;
    // Cancelling first collapses rapid calls into one detection, 200 ms after the last call.
    myReloadAlarm.cancelAllRequests();
    myReloadAlarm.addRequest(this::reloadVersion, 200);
  }

  private @NotNull ResultMessage reloadVersion() {
    // Untrusted projects get a warning with no detection, leaving the field and the label as they
    // were.
    if (!TrustedProjects.isTrusted(myProject)) {
      return new ResultMessage(PhpBundle.message("php.test.framework.untrusted.reload", myFrameworkType.getDisplayName()),
                               MessageType.WARNING);
    }

    PhpTestFrameworkConfiguration configuration = myForm.getConfiguration();

    PhpInterpreter interpreter = null;
    boolean tryAnotherLocal = false;
    // SDK-bound configurations use their own interpreter by id; others use the project
    // interpreter, or the first non-remote one when that is missing or remote.
    if (configuration instanceof PhpTestFrameworkBySdkConfiguration) {
      String id = ((PhpTestFrameworkBySdkConfiguration) configuration).getInterpreterId();
      interpreter = PhpInterpretersManagerImpl.getInstance(myProject).findInterpreterById(id);
    } else {
      interpreter = PhpProjectConfigurationFacade.getInstance(myProject).getInterpreter();
      if (interpreter == null || interpreter.isRemote()) {
        // fall back to the first local interpreter
        interpreter = ContainerUtil.find(PhpInterpretersManagerImpl.getInstance(myProject).getInterpreters(),
                                         o -> !o.isRemote());
        // Set even when no local interpreter exists, but that case returns early at the null check
        // below.
        tryAnotherLocal = true;
      }
    }

    if (interpreter == null) {
      return new ResultMessage(
          PhpBundle.message("php.test.framework.configuration.ui.select.interpreter", myFrameworkType.getDisplayName()),
          MessageType.ERROR);
    }

    String path = myForm.getPathToExecutable();
    String toolName = myFrameworkType.getDisplayName();
    // The normalized path is what detection uses and what resetVersion writes back to the form
    // when it differs.
    path = PhpTestFrameworkVersionDetector.getPathToExecutable(toolName, path, configuration.isLocal());

    ResultMessage result;
    try {
      String version = myDetector.getVersion(myProject, interpreter, path).toString();
      // An empty version string becomes null, so the label shows the not-installed text.
      myLastLoadedVersion = StringUtil.nullize(version);

      String message = PhpBundle.message("php.test.framework.configuration.updated.version", toolName);
      result = new ResultMessage(message, MessageType.INFO);
    } catch (ExecutionException e) {
      myLastLoadedVersion = null;

      // The exception's own message is preferred; the bundle text is used only when it is null.
      String message = StringUtil.notNullize(e.getMessage(),
                        PhpBundle.message("php.test.framework.configuration.can.not.update", toolName));
      result = new ResultMessage(message, MessageType.ERROR);
      LOG.warn(e);
    }

    // With the fallback interpreter and no version, the message becomes the label's version text,
    // for example instead of "not installed".
    if (myLastLoadedVersion == null && tryAnotherLocal) {
      myLastLoadedVersion = PhpBundle.message("php.test.framework.default.interpreter.is.not.local", toolName);
    }

    resetVersion(path, myLastLoadedVersion);

    return result;
  }

  private void resetVersion(@Nullable String path, @Nullable String version) {
    // reloadVersion runs on a pooled thread, so Swing calls go to the UI thread, and waiting
    // ensures the label is updated before the result is returned.
    UIUtil.invokeAndWaitIfNeeded((Runnable)() -> {
      String oldPath = myForm.getPathToExecutable();
      // An empty detected path never overwrites the form, and an equal one is not set again.
      if (StringUtil.isNotEmpty(path) && !FileUtil.pathsEqual(oldPath, path)) {
        myForm.setPathToExecutable(path);
      }

      myVersionLabel.setVersion(version);
    });
  }

  /**
   * Returns the error text for a null interpreter, or for a remote one when a local one is
   * expected, and null when the interpreter is acceptable.
   */
  private @Nullable String validateInterpreter(@Nullable PhpInterpreter interpreter, boolean localExpected) {
    if (interpreter == null) {
      return PhpBundle.message("php.test.framework.configuration.ui.select.interpreter", myFrameworkType.getDisplayName());
    }

    if (localExpected && interpreter.isRemote()) {
      return PhpBundle.message("php.test.framework.configuration.ui.select.local.interpreter", myFrameworkType.getDisplayName());
    }

    return null;
  }

  @Override
  public @NotNull JComponent getComponent() {
    return myMainPanel;
  }

  @Override
  public boolean isModified(@NotNull PhpTestFrameworkConfiguration state) {
    // Two nulls count as equal, so an unknown version against an empty cache is not a
    // modification.
    return !StringUtil.equals(PhpTestFrameworkVersionCache.getCache(myProject, state), myLastLoadedVersion);
  }

  @Override
  public void apply(@NotNull PhpTestFrameworkConfiguration state) {
    PhpTestFrameworkVersionCache.setCache(myProject, state, myLastLoadedVersion);
  }

  @Override
  public void reset(@NotNull PhpTestFrameworkConfiguration state) {
    myLastLoadedVersion = PhpTestFrameworkVersionCache.getCache(myProject, state);

    // A cached version is shown at once, and in unit test mode even a null one is, without running
    // detection; otherwise detection is scheduled later from the UI thread.
    if (myLastLoadedVersion != null || ApplicationManager.getApplication().isUnitTestMode()) {
      resetVersion(state.getExecutablePath(), myLastLoadedVersion);
    } else {
      UIUtil.invokeLaterIfNeeded(this::scheduleInfoComputation);
    }
  }

  @Override
  public void disposeUIResources() {
    // The flag makes scheduleInfoComputation return before touching the disposed alarm.
    myDisposed = true;
    Disposer.dispose(myReloadAlarm);
  }
}
