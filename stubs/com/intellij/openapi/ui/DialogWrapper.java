// Stand-in for the IDE platform's DialogWrapper: a Swing dialog with a center panel and OK/Cancel actions; with no screen it closes at once as cancelled.
package com.intellij.openapi.ui;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.awt.*;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public abstract class DialogWrapper {
  private static final Logger LOG = Logger.getInstance(DialogWrapper.class);

  public static final int OK_EXIT_CODE = 0;
  public static final int CANCEL_EXIT_CODE = 1;
  public static final String DEFAULT_ACTION = "DefaultAction";

  public enum IdeModalityType { IDE, PROJECT, MODELESS }

  public enum DialogStyle { NO_STYLE, COMPACT }

  protected DialogStyle getStyle() { return DialogStyle.NO_STYLE; }

  protected final Action myOKAction;
  protected final Action myCancelAction;
  private final IdeModalityType myModalityType;
  private final Disposable myDisposable = () -> { };
  private String myTitle = "";
  private JDialog myDialog;
  private JComponent myCenterPanel;
  private int myExitCode = CANCEL_EXIT_CODE;
  private boolean myDisposed;

  protected DialogWrapper(@Nullable Project project) { this(project, true, IdeModalityType.IDE); }

  protected DialogWrapper(boolean canBeParent) { this((Project)null, canBeParent, IdeModalityType.IDE); }

  protected DialogWrapper(@Nullable Project project, boolean canBeParent) { this(project, canBeParent, IdeModalityType.IDE); }

  protected DialogWrapper(@Nullable Project project, boolean canBeParent, IdeModalityType modalityType) {
    myModalityType = modalityType;
    myOKAction = new AbstractAction("OK") {
      @Override public void actionPerformed(ActionEvent e) { if (doValidate() == null) doOKAction(); }
    };
    myOKAction.putValue(DEFAULT_ACTION, Boolean.TRUE);
    myCancelAction = new AbstractAction("Cancel") {
      @Override public void actionPerformed(ActionEvent e) { doCancelAction(); }
    };
  }

  protected DialogWrapper(@Nullable Project project, @Nullable Component parent, boolean canBeParent, IdeModalityType modalityType,
                          boolean createSouth) {
    this(project, canBeParent, modalityType);
  }

  protected void init() { myCenterPanel = createCenterPanel(); }

  protected abstract @Nullable JComponent createCenterPanel();

  protected @Nullable JComponent createSouthPanel() {
    JPanel left = new JPanel(new FlowLayout(FlowLayout.LEFT));
    for (Action action : createLeftSideActions()) left.add(new JButton(action));
    JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    for (Action action : createActions()) right.add(new JButton(action));
    JPanel south = new JPanel(new BorderLayout());
    south.add(left, BorderLayout.WEST);
    south.add(right, BorderLayout.EAST);
    return south;
  }

  protected Action[] createActions() { return new Action[]{getOKAction(), getCancelAction()}; }

  /** Actions shown at the left of the buttons row. */
  protected Action[] createLeftSideActions() { return new Action[0]; }

  private boolean myResizable = true;

  public void setResizable(boolean resizable) {
    myResizable = resizable;
    if (myDialog != null) myDialog.setResizable(resizable);
  }

  public boolean isResizable() { return myResizable; }

  public Action getOKAction() { return myOKAction; }

  public Action getCancelAction() { return myCancelAction; }

  protected void setOKButtonText(String text) { myOKAction.putValue(Action.NAME, text); }

  protected void setCancelButtonText(String text) { myCancelAction.putValue(Action.NAME, text); }

  public void setOKActionEnabled(boolean enabled) { myOKAction.setEnabled(enabled); }

  public @Nullable JComponent getPreferredFocusedComponent() { return null; }

  protected @Nullable Dimension getInitialSize() { return null; }

  public void setTitle(String title) {
    myTitle = title;
    if (myDialog != null) myDialog.setTitle(title);
  }

  public String getTitle() { return myTitle; }

  public JComponent getContentPanel() { return myCenterPanel; }

  public @Nullable Window getWindow() { return myDialog; }

  public JRootPane getRootPane() { return myDialog == null ? null : myDialog.getRootPane(); }

  public Disposable getDisposable() { return myDisposable; }

  public void setSize(int width, int height) { if (myDialog != null) myDialog.setSize(width, height); }

  public void pack() { if (myDialog != null) myDialog.pack(); }

  public int getExitCode() { return myExitCode; }

  public boolean isOK() { return myExitCode == OK_EXIT_CODE; }

  public boolean isShowing() { return myDialog != null && myDialog.isShowing(); }

  protected void doOKAction() { close(OK_EXIT_CODE); }

  public void doCancelAction() { close(CANCEL_EXIT_CODE); }

  public void close(int exitCode) {
    myExitCode = exitCode;
    if (myDialog != null) myDialog.setVisible(false);
    dispose();
  }

  protected void dispose() {
    if (myDisposed) return;
    myDisposed = true;
    if (myDialog != null) myDialog.dispose();
    Disposer.dispose(myDisposable);
  }

  public void show() {
    if (GraphicsEnvironment.isHeadless()) {
      LOG.info("No screen: dialog '" + myTitle + "' closes as cancelled");
      close(CANCEL_EXIT_CODE);
      return;
    }
    Runnable open = () -> {
      myDialog = new JDialog((Frame)null, myTitle, myModalityType == IdeModalityType.MODELESS ? Dialog.ModalityType.MODELESS
                                                                                            : Dialog.ModalityType.APPLICATION_MODAL);
      myDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      myDialog.addWindowListener(new WindowAdapter() {
        @Override public void windowClosing(WindowEvent e) { doCancelAction(); }
      });
      JPanel content = new JPanel(new BorderLayout());
      if (myCenterPanel != null) content.add(myCenterPanel, BorderLayout.CENTER);
      JComponent south = createSouthPanel();
      if (south != null) content.add(south, BorderLayout.SOUTH);
      myDialog.setContentPane(content);
      myDialog.setResizable(myResizable);
      Dimension size = getInitialSize();
      if (size != null) myDialog.setSize(size); else myDialog.pack();
      JComponent focused = getPreferredFocusedComponent();
      if (focused != null) SwingUtilities.invokeLater(focused::requestFocusInWindow);
      myDialog.setVisible(true);
    };
    if (SwingUtilities.isEventDispatchThread()) open.run();
    else {
      try {
        SwingUtilities.invokeAndWait(open);
      }
      catch (Exception e) {
        throw new IllegalStateException(e);
      }
    }
  }

  public boolean showAndGet() {
    show();
    return isOK();
  }

  /** What is wrong with the input, or null when OK may be pressed. */
  protected @Nullable ValidationInfo doValidate() { return null; }
}
