// Stand-in for the IDE platform's LevelChooserAction: a combo box for choosing a highlight severity from the registrar.
package com.intellij.profile.codeInspection.ui;

import com.intellij.codeInsight.daemon.impl.SeverityRegistrar;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import java.util.List;

public abstract class LevelChooserAction extends AnAction {
  private final SeverityRegistrar mySeverityRegistrar;
  private final boolean myIncludeDoNotShow;
  private HighlightSeverity myChosen = HighlightSeverity.WARNING;
  private JComboBox<HighlightSeverity> myComboBox;

  public LevelChooserAction(@NotNull SeverityRegistrar severityRegistrar) { this(severityRegistrar, false); }

  public LevelChooserAction(@NotNull SeverityRegistrar severityRegistrar, boolean includeDoNotShow) {
    mySeverityRegistrar = severityRegistrar;
    myIncludeDoNotShow = includeDoNotShow;
  }

  /** The severities offered, from the highest down. */
  public @NotNull List<HighlightSeverity> getSeverities() {
    List<HighlightSeverity> severities = new java.util.ArrayList<>(mySeverityRegistrar.getAllSeverities());
    if (!myIncludeDoNotShow) severities.remove(HighlightSeverity.INFORMATION);
    java.util.Collections.reverse(severities);
    return severities;
  }

  public @NotNull JComponent createCustomComponent(@NotNull Presentation presentation, @NotNull String place) {
    myComboBox = new JComboBox<>(getSeverities().toArray(new HighlightSeverity[0]));
    myComboBox.setSelectedItem(myChosen);
    myComboBox.addActionListener(e -> {
      HighlightSeverity selected = (HighlightSeverity)myComboBox.getSelectedItem();
      if (selected != null && !selected.equals(myChosen)) {
        myChosen = selected;
        onChosen(selected);
      }
    });
    return myComboBox;
  }

  protected abstract void onChosen(@NotNull HighlightSeverity severity);

  public void setChosen(@NotNull HighlightSeverity severity) {
    myChosen = severity;
    if (myComboBox != null) myComboBox.setSelectedItem(severity);
  }

  public @NotNull HighlightSeverity getChosen() { return myChosen; }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) { }
}
