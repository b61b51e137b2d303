// Stand-in for the IDE platform's DialogWrapper: a Swing dialog with a center panel and OK/Cancel actions; with no screen it closes at once as cancelled.
package com.intellij.openapi.ui;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;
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
      @Override public void actionPerformed(ActionEvent e) {
        // invalid input keeps the dialog open with its problem shown
        ValidationInfo info = doValidate();
        if (info == null) doOKAction(); else setErrorText(info.message);
      }
    };
    myOKAction.putValue(DEFAULT_ACTION, Boolean.TRUE);
    myCancelAction = new AbstractAction("Cancel") {
      @Override public void actionPerformed(ActionEvent e) { doCancelAction(); }
    };
  }

  /**
   * The parent and createSouth are ignored here; the platform's dialog takes its owner from the
   * parent and, with createSouth false, shows no buttons row.
   */
  protected DialogWrapper(@Nullable Project project, @Nullable Component parent, boolean canBeParent, IdeModalityType modalityType,
                          boolean createSouth) {
    this(project, canBeParent, modalityType);
  }

  protected DialogWrapper(@NotNull Component parent, boolean canBeParent) {
    this((Project)null, canBeParent, IdeModalityType.IDE);
    myParentComponent = parent;
  }

  private Component myParentComponent;

  /** The window the dialog belongs to: the one of its parent component, if it was made with one. */
  public @Nullable Window getOwner() {
    return myParentComponent != null ? SwingUtilities.getWindowAncestor(myParentComponent) : null;
  }

  private boolean myModal = true;

  /**
   * Only remembered here; the window's modality comes from the modality type alone, unlike the
   * platform's dialog, where this changes it.
   */
  public void setModal(boolean modal) { myModal = modal; }

  public boolean isModal() { return myModal; }

  /** Builds the content: the north panel (if any) above the center one. */
  protected void init() {
    JComponent center = createCenterPanel();
    JComponent north = createNorthPanel();
    if (north == null) {
      myCenterPanel = center;
      return;
    }
    JPanel both = new JPanel(new BorderLayout());
    both.add(north, BorderLayout.NORTH);
    if (center != null) both.add(center, BorderLayout.CENTER);
    myCenterPanel = both;
  }

  protected abstract @Nullable JComponent createCenterPanel();

  /** The panel above the center one; none by default. */
  protected @Nullable JComponent createNorthPanel() { return null; }

  /** Presses the default (OK) button, as Enter does. */
  protected void clickDefaultButton() { myOKAction.actionPerformed(null); }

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

  /** The dialog's window, made on first use where a screen exists (null without one). */
  public Window getWindow() {
    // The window exists only after this or show(); the platform's dialog makes it in its
    // constructor, so before then setSize, pack and getRootPane do nothing or give null here.
    if (myDialog == null && !GraphicsEnvironment.isHeadless()) myDialog = createPeer();
    return myDialog;
  }

  public boolean isVisible() { return myDialog != null && myDialog.isVisible(); }

  public void setLocation(@NotNull Point location) { Window window = getWindow(); if (window != null) window.setLocation(location); }

  public void setLocation(int x, int y) { setLocation(new Point(x, y)); }

  private boolean myUndecorated;

  public void setUndecorated(boolean undecorated) {
    myUndecorated = undecorated;
    if (myDialog != null && !myDialog.isDisplayable()) myDialog.setUndecorated(undecorated);
  }

  /** A custom title bar; none by default. */
  protected @Nullable JComponent createTitlePane() { return null; }

  private JDialog createPeer() {
    // PROJECT modality blocks the whole application here, as IDE does; the platform's PROJECT
    // blocks only the project's frame.
    JDialog dialog = new JDialog((Frame)null, myTitle, myModalityType == IdeModalityType.MODELESS ? Dialog.ModalityType.MODELESS
                                                                                             : Dialog.ModalityType.APPLICATION_MODAL);
    dialog.setUndecorated(myUndecorated);
    dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    dialog.getRootPane().putClientProperty(DialogWrapper.class, this);
    dialog.addWindowListener(new WindowAdapter() {
      @Override public void windowClosing(WindowEvent e) { doCancelAction(); }
    });
    return dialog;
  }

  /** The dialog whose window holds the component, or null. */
  public static @Nullable DialogWrapper findInstance(@Nullable Component component) {
    JRootPane rootPane = component == null ? null : SwingUtilities.getRootPane(component);
    return rootPane == null ? null : (DialogWrapper)rootPane.getClientProperty(DialogWrapper.class);
  }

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
    java.awt.SecondaryLoop loop = myScreenlessLoop;
    if (loop != null) {
      myScreenlessLoop = null;
      // posted, so it runs once show() has entered the loop
      SwingUtilities.invokeLater(loop::exit);
    }
  }

  /** Closes the dialog with the exit code; whether it counts as OK is told by the exit code alone here. */
  public void close(int exitCode, boolean isOk) { close(exitCode); }

  /** Repaints the shown dialog. */
  public void repaint() { if (myDialog != null) myDialog.repaint(); }

  protected void dispose() {
    if (myDisposed) return;
    myDisposed = true;
    if (myDialog != null) myDialog.dispose();
    Disposer.dispose(myDisposable);
  }

  private static volatile java.util.function.Consumer<DialogWrapper> ourScreenlessUser;
  private java.awt.SecondaryLoop myScreenlessLoop;

  /**
   * A shown dialog goes to this user (the host acting as the person at the screen, with a screen or without) on a thread of its own,
   * and show() waits, dispatching events, until the user closes it; with no user set (null) and no screen it closes at once as cancelled.
   */
  public static void setScreenlessUser(@Nullable java.util.function.Consumer<DialogWrapper> user) { ourScreenlessUser = user; }

  private void showToScreenlessUser(@NotNull java.util.function.Consumer<DialogWrapper> user) {
    myScreenlessLoop = SwingUtilities.isEventDispatchThread() ? Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop() : null;
    java.util.concurrent.CountDownLatch closed = new java.util.concurrent.CountDownLatch(1);
    Thread thread = new Thread(() -> {
      try {
        user.accept(this);
      }
      finally {
        if (!myDisposed) SwingUtilities.invokeLater(this::doCancelAction);
        closed.countDown();
      }
    }, "dialog user: " + myTitle);
    thread.setDaemon(true);
    thread.start();
    if (myScreenlessLoop != null) myScreenlessLoop.enter();
    else {
      try {
        closed.await();
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
  }

  public void show() {
    java.util.function.Consumer<DialogWrapper> user = ourScreenlessUser;
    if (user != null) {
      showToScreenlessUser(user);
      return;
    }
    if (GraphicsEnvironment.isHeadless()) {
      LOG.info("No screen: dialog '" + myTitle + "' closes as cancelled");
      close(CANCEL_EXIT_CODE);
      return;
    }
    Runnable open = () -> {
      if (myDialog == null) myDialog = createPeer();
      JPanel content = new JPanel(new BorderLayout());
      if (myCenterPanel != null) content.add(myCenterPanel, BorderLayout.CENTER);
      JComponent south = createSouthPanel();
      JPanel bottom = new JPanel(new BorderLayout());
      myErrorLabel.setVisible(myErrorText != null);
      bottom.add(myErrorLabel, BorderLayout.NORTH);
      if (south != null) bottom.add(south, BorderLayout.CENTER);
      content.add(bottom, BorderLayout.SOUTH);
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

  /** Whether input is validated only when OK is pressed rather than as it is typed. */
  protected boolean postponeValidation() { return true; }

  /** What is wrong with the input, or null when OK may be pressed. */
  protected @Nullable ValidationInfo doValidate() { return null; }

  /** Validates the input now and shows the first problem (if any) as the dialog's error text. */
  protected void initValidation() {
    // Validates once here; the platform's version keeps revalidating as the input changes unless
    // validation is postponed.
    ValidationInfo info = doValidate();
    setErrorText(info == null ? null : info.message);
  }

  private String myErrorText;
  private final JLabel myErrorLabel = new JLabel();
  private DoNotAskOption myDoNotAskOption;
  protected final Action myHelpAction = new AbstractAction("Help") {
    @Override public void actionPerformed(ActionEvent e) { doHelpAction(); }
  };

  /** Shows the error under the content (an empty text clears it). */
  protected void setErrorText(@Nullable String text) {
    myErrorText = text == null || text.isEmpty() ? null : text;
    myErrorLabel.setForeground(Color.RED);
    myErrorLabel.setText(myErrorText);
    myErrorLabel.setVisible(myErrorText != null);
    if (myErrorText != null) LOG.warn("[" + getTitle() + "] " + myErrorText);
  }

  /**
   * The component is ignored here; the platform's dialog shows the error next to it.
   */
  protected void setErrorText(@Nullable String text, @Nullable JComponent component) { setErrorText(text); }

  /** The error shown under the content, or null. */
  public @Nullable String getErrorText() { return myErrorText; }

  protected @NotNull Action getHelpAction() { return myHelpAction; }

  protected @Nullable String getHelpId() { return null; }

  protected void doHelpAction() {
    String helpId = getHelpId();
    if (helpId != null) com.intellij.openapi.help.HelpManager.getInstance().invokeHelp(helpId);
  }

  /** The key the dialog's size and place are remembered under, or null. */
  protected @Nullable String getDimensionServiceKey() { return null; }

  /** The button of the action in the shown dialog, or null when it is not shown. */
  protected @Nullable JButton getButton(@NotNull Action action) {
    JRootPane rootPane = getRootPane();
    return rootPane == null ? null : findButton(rootPane, action);
  }

  private static @Nullable JButton findButton(@NotNull Container container, @NotNull Action action) {
    for (Component component : container.getComponents()) {
      if (component instanceof JButton && ((JButton)component).getAction() == action) return (JButton)component;
      if (component instanceof Container) {
        JButton button = findButton((Container)component, action);
        if (button != null) return button;
      }
    }
    return null;
  }

  public void setDoNotAskOption(@Nullable DoNotAskOption doNotAskOption) { myDoNotAskOption = doNotAskOption; }

  protected @Nullable DoNotAskOption getDoNotAskOption() { return myDoNotAskOption; }

  /** A "do not ask again" check box of a question dialog. */
  public interface DoNotAskOption {
    boolean isToBeShown();

    void setToBeShown(boolean toBeShown, int exitCode);

    boolean canBeHidden();

    boolean shouldSaveOptionsOnCancel();

    @NotNull String getDoNotShowMessage();

    /** An option that hands the check box's state to rememberChoice when the dialog closes. */
    abstract class Adapter implements DoNotAskOption {
      public abstract void rememberChoice(boolean isSelected, int exitCode);

      public boolean isSelectedByDefault() { return false; }

      @Override public final boolean isToBeShown() { return !isSelectedByDefault(); }

      @Override public final void setToBeShown(boolean toBeShown, int exitCode) { rememberChoice(!toBeShown, exitCode); }

      @Override public final boolean canBeHidden() { return true; }

      @Override public final boolean shouldSaveOptionsOnCancel() { return false; }

      @Override public @NotNull String getDoNotShowMessage() { return "Do not ask again"; }
    }
  }
}
