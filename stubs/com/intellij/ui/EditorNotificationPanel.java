// Stand-in for the IDE platform's EditorNotificationPanel: a strip above an editor with a message and action links.
package com.intellij.ui;

import com.intellij.codeInsight.intention.IntentionActionWithOptions;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.fileEditor.FileEditor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

public class EditorNotificationPanel extends JPanel {
  /** How the panel is coloured. */
  public enum Status {Info, Success, Warning, Error, Promo}

  protected final JLabel myLabel = new JLabel();
  protected final JPanel myLinksPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 0));
  private final @Nullable FileEditor myFileEditor;
  private final List<HyperlinkLabel> myLinks = new ArrayList<>();

  public EditorNotificationPanel() {
    this(null, null, null);
  }

  public EditorNotificationPanel(@Nullable FileEditor fileEditor) {
    this(fileEditor, null, null);
  }

  /**
   * The status is ignored here; the platform colours the panel by it.
   */
  public EditorNotificationPanel(@Nullable FileEditor fileEditor, @Nullable Color background, @Nullable Status status) {
    super(new BorderLayout());
    myFileEditor = fileEditor;
    if (background != null) setBackground(background);
    add(myLabel, BorderLayout.CENTER);
    add(myLinksPanel, BorderLayout.EAST);
  }

  public static @NotNull Color getToolbarBackground() {
    return new Color(0xF7F8FA);
  }

  public @Nullable FileEditor getFileEditor() {
    return myFileEditor;
  }

  public @NotNull EditorNotificationPanel text(@NotNull String text) {
    setText(text);
    return this;
  }

  public void setText(@Nullable String text) {
    myLabel.setText(text);
  }

  public String getText() {
    return myLabel.getText();
  }

  /** Adds a link that runs the runnable. */
  public @NotNull HyperlinkLabel createActionLabel(@NotNull String text, @NotNull Runnable action) {
    HyperlinkLabel label = new HyperlinkLabel(text);
    label.addHyperlinkListener(e -> action.run());
    myLinks.add(label);
    myLinksPanel.add(label);
    return label;
  }

  /** Adds a link that performs the registered action of the id. */
  public @NotNull HyperlinkLabel createActionLabel(@NotNull String text, @NotNull String actionId) {
    return createActionLabel(text, () -> {
      AnAction action = ActionManager.getInstance().getAction(actionId);
      if (action != null) {
        action.actionPerformed(AnActionEvent.createFromAnAction(action, null, getActionPlace(), DataManager.getInstance().getDataContext(this)));
      }
    });
  }

  /** The links of the panel, in their order. */
  public @NotNull List<HyperlinkLabel> getLinks() {
    return myLinks;
  }

  protected @NotNull String getActionPlace() {
    return "EditorNotificationPanel";
  }

  /**
   * Always null here; the platform offers the panel's links as an intention.
   */
  public @Nullable IntentionActionWithOptions getIntentionAction() {
    return null;
  }
}
