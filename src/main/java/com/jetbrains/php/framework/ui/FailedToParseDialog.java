package com.jetbrains.php.framework.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.jetbrains.php.FrameworkBundle;
import com.jetbrains.php.framework.generators.FrameworkDescriptionProvider;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows why a command-line tool's output could not be read: the command that ran, the problem and
 * the output itself, read-only, with a single Close button.
 */
public class FailedToParseDialog extends DialogWrapper {
  private final String myText;

  public FailedToParseDialog(@NotNull FrameworkDescriptionProvider.FrameworkParseException exception, @Nullable Project project) {
    // The command, the problem and the output are separated by blank lines.
    this(project, exception.getCommand() + "\n\n" + exception.getParsingProblem() + "\n\n" + exception.getOutput());
  }

  public FailedToParseDialog(@Nullable Project project, @NotNull String message) {
    super(project, true);
    myText = message;
    setTitle(FrameworkBundle.message("framework.commands.form.failed.to.parse.command.output"));
    setOKButtonText(FrameworkBundle.message("framework.failed.to.parse.dialog.close"));
    // init() builds the center panel, so myText, the title and the button text must be set first.
    init();
  }

  @Override
  protected @Nullable JComponent createCenterPanel() {
    final JTextArea textArea = new JTextArea(myText);
    textArea.setEditable(false);
    // Output lines wrap at word boundaries instead of scrolling sideways.
    textArea.setLineWrap(true);
    textArea.setWrapStyleWord(true);
    final JScrollPane scrollPane = new JScrollPane(textArea);
    // The fixed preferred size makes long output scroll inside the dialog, so the dialog does not
    // grow with it.
    scrollPane.setPreferredSize(new Dimension(600, 400));
    final JPanel panel = new JPanel(new BorderLayout());
    panel.add(scrollPane, BorderLayout.CENTER);
    return panel;
  }

  @Override
  protected Action @NotNull [] createActions() {
    // The OK action alone, relabelled Close, so the dialog has no Cancel button.
    return new Action[]{getOKAction()};
  }
}
