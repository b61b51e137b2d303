/*
 * Shows one Phing run as a tab in the Messages tool window, with a vertical toolbar (rerun, pause,
 * stop, close, pin) on the left and a console in the center. openBuildMessageView is the entry
 * point: it scans unpinned tabs for the same build file, drops finished ones, and asks the user
 * whether to terminate or run alongside a running one. It then creates the new tab, stores the
 * view on it under KEY and registers a CloseListener. The process handler arrives later through
 * setProcessHandler, and stopProcess and isStopped work from it. CloseListener asks for
 * confirmation before a tab or the project closes while the process runs, and frees the console
 * once the tab is gone.
 */
package com.jetbrains.php.phing.ui.output;

import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.OSProcessUtil;
import com.intellij.icons.AllIcons;
import com.intellij.ide.actions.CloseTabToolbarAction;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonShortcuts;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.VetoableProjectManagerListener;
import com.intellij.openapi.ui.MessageDialogBuilder;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Clock;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowId;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import com.intellij.ui.content.ContentManagerEvent;
import com.intellij.ui.content.ContentManagerListener;
import com.intellij.ui.content.MessageView;
import com.intellij.ui.content.impl.ContentImpl;
import com.intellij.util.text.DateFormatUtil;
import com.jetbrains.php.phing.PhingBuildFile;
import com.jetbrains.php.phing.PhingBundle;
import com.jetbrains.php.phing.ui.output.actions.PauseOutputAction;
import com.jetbrains.php.phing.ui.output.actions.RerunAction;
import com.jetbrains.php.phing.ui.output.actions.StopAction;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Phing build panel
 */
public final class PhingBuildMessageView extends JPanel {
  /**
   * Links each tab's Content back to its view, so openBuildMessageView and CloseListener can
   * recover the view from a tab.
   */
  private static final Key<PhingBuildMessageView> KEY = Key.create("PhingBuildMessageViewKey");
  /**
   * How long stopProcess waits after killing the process tree before forcibly destroying the
   * process.
   */
  private static final long EXECUTION_TIMEOUT_IN_MILLISECONDS = 3000;
  private final PhingTextOutputView myPlainTextView;
  private final Project myProject;
  /**
   * Not final because CloseListener nulls it once the tab has been removed.
   */
  private PhingBuildFile myBuildFile;
  private final String myTarget;
  /**
   * Null until setProcessHandler runs; isStopped treats null as stopped.
   */
  private OSProcessHandler myProcessHandler;

  private PhingBuildMessageView(Project project, PhingBuildFile buildFile, @Nullable String target) {
    super(new BorderLayout(2, 0));
    myProject = project;
    setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    myPlainTextView = new PhingTextOutputView(project);
    JPanel messagePanel = new JPanel(new BorderLayout());

    myBuildFile = buildFile;
    myTarget = target;

    add(createToolbarPanel().getComponent(), BorderLayout.WEST);
    add(messagePanel, BorderLayout.CENTER);

    /**
     * STD text with possibility to send inputs to process
     */
    messagePanel.add(myPlainTextView.getComponent(), BorderLayout.CENTER);
  }

  private ActionToolbar createToolbarPanel() {
    RerunAction runAction = new RerunAction(this);
    // Scoping the shortcut to this panel means rerun fires only while focus is inside this build's
    // tab.
    runAction.registerCustomShortcutSet(CommonShortcuts.getRerun(), this);
    DefaultActionGroup actionGroup = new DefaultActionGroup();
    actionGroup.add(runAction);
    actionGroup.add(new PauseOutputAction(this));
    actionGroup.add(new StopAction(this));
    actionGroup.add(new CloseAction());
    actionGroup.add(new MyPinTabAction());

    // The false argument asks for a vertical toolbar, which fits the WEST slot it is added to.
    return ActionManager.getInstance().createActionToolbar("PhingMessagesToolbar", actionGroup, false);
  }

  public void emptyAll() {
    myPlainTextView.clearAllMessages();
  }

  /**
   * Only aborted builds report a duration. For example, 2500 ms takes the seconds branch as 2.5,
   * 90000 ms takes the minutes branch as 1 (integer division drops the half minute), and 7200000
   * ms gives 2.0 hours. Completed builds report the finish time and exit code instead.
   */
  public void buildFinished(boolean isCancelled, long buildTime, int exitCode) {
    // Separates the summary from the last line of process output.
    printSystemMessage("\n");
    String text;
    if (isCancelled) {
      String buildTimeText;
      if (buildTime < 1000) {
        buildTimeText = PhingBundle.message("phing.0.milliseconds", buildTime);
      }
      else if (buildTime < 60000) {
        buildTimeText = PhingBundle.message("phing.0.seconds", buildTime / 1000.0);
      }
      else if (buildTime < 3600000) {
        buildTimeText = PhingBundle.message("phing.0.minutes", buildTime / 60000);
      }
      else {
        buildTimeText = PhingBundle.message("phing.0.hours", buildTime / 3600000.0);
      }
      text = PhingBundle.message("phing.build.was.aborted.in.0.at", buildTimeText, DateFormatUtil.formatDateTime(Clock.getTime()));
    }
    else {
      text = PhingBundle.message("phing.build.finished.at", DateFormatUtil.formatDateTime(Clock.getTime()), exitCode);
    }
    printSystemMessage(text);
  }

  public boolean isOutputPaused() {
    return myPlainTextView.isOutputPaused();
  }

  public void setOutputPaused(boolean outputPaused) {
    myPlainTextView.setOutputPaused(outputPaused);
  }

  @Nullable
  public String getTarget() {
    return myTarget;
  }

  /**
   * Open Phing build based tool window build tab.
   *
   * @param project    current build project
   * @param buildFile  Build object model
   * @param target     target name
   * @return instance of newly created message view
   */
  @Nullable
  public static PhingBuildMessageView openBuildMessageView(Project project, PhingBuildFile buildFile, @Nullable String target) {
    VirtualFile phingFile = buildFile.getFile();
    final MessageView ijMessageView = MessageView.getInstance(project);
    Content[] contents = ijMessageView.getContentManager().getContents();
    // Starting at NO means the dialog is shown for the first running tab found. Once the user
    // picks YES, any further running tabs for the same file are stopped and removed without asking
    // again.
    int result = Messages.NO;
    for (Content content : contents) {
      // Pinned tabs are never touched, whether or not their process is still running.
      if (!content.isPinned()) {
        PhingBuildMessageView buildMessageView = content.getUserData(KEY);
        if (buildMessageView != null && phingFile.equals(buildMessageView.getBuildFile().getFile())) {
          if (buildMessageView.isStopped()) {
            // Finished runs of the same build file are replaced silently.
            ijMessageView.getContentManager().removeContent(content, true);
          } else if (result == Messages.YES) {
            buildMessageView.stopProcess();
            ijMessageView.getContentManager().removeContent(content, true);
          } else {
            result = MessageDialogBuilder.yesNoCancel(PhingBundle.message("starting.phing.build.dialog.title"),
                    PhingBundle.message("phing.is.active.terminate.confirmation.text"))
                    .yesText(PhingBundle.message("phing.terminate.option"))
                    .noText(PhingBundle.message("phing.run.simultaneously.option"))
                    .cancelText(PhingBundle.message("phing.cancel.run.option")).show(project);
            if (result == Messages.YES) {
              buildMessageView.stopProcess();
              ijMessageView.getContentManager().removeContent(content, true);
            } else if (result == Messages.NO) {
              // Running simultaneously ends the scan, so any later tabs for this file stay open,
              // even finished ones.
              break;
            }
            else {
              // Cancel opens no tab, and callers receive null.
              return null;
            }
          }
        }
      }
    }
    PhingBuildMessageView messageView = new PhingBuildMessageView(project, buildFile, target);
    String contentName = buildFile.getPresentableName();
    contentName = getBuildContentName() + " (" + contentName + ")";
    Content content = new ContentImpl(messageView.getComponent(), contentName, true);
    content.setHelpId("reference.phing.tool.window");
    // Without this the new tab would be invisible to later scans and to CloseListener.
    content.putUserData(KEY, messageView);
    ijMessageView.getContentManager().addContent(content);
    ijMessageView.getContentManager().setSelectedContent(content);
    // The listener also subscribes itself to the content manager in its constructor, and both
    // subscriptions are dropped in contentRemoved.
    ProjectManager
      .getInstance().addProjectManagerListener(project, new CloseListener(content, ijMessageView.getContentManager(), project,
                                                                          buildFile.getName(),
                                                                          target));
    ToolWindow messageToolWindow = ToolWindowManager.getInstance(project).getToolWindow("Messages");
    messageToolWindow.activate(null);
    return messageView;
  }

  /**
   * If the process ends within the timeout, the handler is kept and isStopped reports true through
   * isProcessTerminated. Otherwise it is destroyed and the handler dropped, so isStopped reports
   * true through the null check.
   */
  public void stopProcess() {
    if (myProcessHandler == null) return;

    OSProcessUtil.killProcessTree(myProcessHandler.getProcess());
    if (!myProcessHandler.waitFor(EXECUTION_TIMEOUT_IN_MILLISECONDS)) {
      myProcessHandler.destroyProcess();
      myProcessHandler = null;
    }
  }

  /**
   * @return true if there is no process or if it is terminated
   */
  public boolean isStopped() {
    return myProcessHandler == null || myProcessHandler.isProcessTerminated();
  }

  public PhingBuildFile getBuildFile() {
    return myBuildFile;
  }

  private JComponent getComponent() {
    return this;
  }

  public void printSystemMessage(final String text) {
    myPlainTextView.addSystemMessage(text);
  }

  public void setProcessHandler(OSProcessHandler handler) {
    myProcessHandler = handler;
    myPlainTextView.attachProcessHandler(handler);
  }

  /**
   * Removing the tab goes through CloseListener, so a running build still triggers the
   * confirmation dialog.
   */
  private void close() {
    MessageView messageView = MessageView.getInstance(myProject);
    Content[] contents = messageView.getContentManager().getContents();
    for (Content content: contents) {
      if (content.getComponent() == this) {
        messageView.getContentManager().removeContent(content, true);
        return;
      }
    }
  }

  private class CloseAction extends CloseTabToolbarAction {
    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      close();
    }
  }

  /**
   * Shows dialog for manually confirmation of tab close if PHING is running
   */
  private static final class CloseListener implements VetoableProjectManagerListener, ContentManagerListener {
    private Content myContent;
    /**
     * Set once the user answers Yes or No, so later queries skip the dialog. contentRemoved also
     * leaves the process alive when the user chose to keep it running.
     */
    private boolean myCloseAllowed;
    private final ContentManager myContentManager;
    private final Project myProject;

    private final String myBuildFileName;
    private final String myTargetName;

    private CloseListener(Content content, @NotNull ContentManager contentManager, Project project, String buildFileName, String targetName) {
      myCloseAllowed = false;
      myContent = content;
      myContentManager = contentManager;
      myProject = project;
      this.myBuildFileName = buildFileName;
      this.myTargetName = targetName;
      contentManager.addContentManagerListener(this);
    }

    @Override
    public void contentRemoved(@NotNull ContentManagerEvent event) {
      // The listener is shared across the whole content manager, so removals of other tabs are
      // ignored.
      if (event.getContent() == myContent) {
        PhingBuildMessageView buildMessageView = myContent.getUserData(KEY);
        assert buildMessageView != null;
        // Stops the process when the tab went away without the user choosing to keep it running.
        if (!myCloseAllowed) {
          buildMessageView.stopProcess();
        }
        myContentManager.removeContentManagerListener(this);
        ProjectManager.getInstance().removeProjectManagerListener(myProject, this);
        // After this, myContent is null, so closeQuery returns true and projectClosed does nothing
        // for this tab.
        myContent.release();
        myContent = null;
        buildMessageView.myBuildFile = null;
        buildMessageView.myPlainTextView.dispose();
      }
    }

    @Override
    public void contentRemoveQuery(@NotNull ContentManagerEvent event) {
      if (event.getContent() == myContent) {
        boolean canClose = closeQuery();
        if (!canClose) {
          // Consuming the event vetoes the removal and keeps the tab open.
          event.consume();
        }
      }
    }

    @Override
    public void projectClosed(@NotNull Project project) {
      if (myContent != null) {
        // Removing the tab triggers contentRemoved, which performs the cleanup.
        myContentManager.removeContent(myContent, true);
      }
    }

    @Override
    public boolean canClose(@NotNull Project project) {
      // Returning false vetoes closing the project while the user cancels.
      return closeQuery();
    }

    private boolean closeQuery() {
      if (myContent == null) return true;
      PhingBuildMessageView messageView = myContent.getUserData(KEY);
      assert messageView != null;
      if (messageView.isStopped()) return true;
      if (myCloseAllowed) {
        return true;
      }

      int result = Messages.showYesNoCancelDialog(PhingBundle.message(
              "phing.build.is.running.terminate.phing.process.before.closing.tab",
              myBuildFileName,
              myTargetName == null ? "" : " " + myTargetName
      ), PhingBundle.message("close.phing.output.messages.title"), Messages.getQuestionIcon());
      // Yes stops the build and closes, No closes but leaves the build running, and Cancel keeps
      // the tab.
      if (result == Messages.YES) {
        messageView.stopProcess();
        myCloseAllowed = true;
        return true;
      }

      if (result == Messages.NO) {
        myCloseAllowed = true;
        return true;
      }

      return false;
    }
  }

  /**
   * Toggles pinning of the selected tab in the Messages tool window
   */
  private final class MyPinTabAction extends ToggleAction {
    private MyPinTabAction() {
      super(PhingBundle.message("action.pin.tab.text"), PhingBundle.message("action.pin.tool.window.tab.description"),
            AllIcons.General.Pin_tab);
    }

    @Override
    public void update(@NotNull AnActionEvent event) {
      super.update(event);
      Presentation presentation = event.getPresentation();
      Content content = getContent();
      // Hides the toggle when nothing is selected or the selected tab cannot be pinned.
      presentation.setEnabledAndVisible(content != null && content.isPinnable());
    }

    @Override
    public boolean isSelected(@NotNull AnActionEvent event) {
      Content content = getContent();
      return content != null && content.isPinned();
    }

    @Override
    public void setSelected(@NotNull AnActionEvent event, boolean flag) {
      Content content = getContent();
      if (content != null) {
        content.setPinned(flag);
      }
    }

    @Nullable
    private Content getContent() {
      // Works on whichever tab is selected in the Messages tool window, which need not be this
      // view's tab.
      ToolWindow window = ToolWindowManager.getInstance(myProject).getToolWindow(ToolWindowId.MESSAGES_WINDOW);
      if (window != null) {
        ContentManager contentManager = window.getContentManager();
        if (contentManager != null) {
          return contentManager.getSelectedContent();
        }
      }
      return null;
    }
  }

  @Nls
  private static String getBuildContentName() {
    return PhingBundle.message("phing.build.tab.content.title");
  }
}
