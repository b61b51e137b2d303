package com.jetbrains.php.run.deploymentAware;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NlsContexts;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Dialog for creating a tool configuration bound to a remote target chosen in a combo box. Of the existing configurations
 * (of type P) it keeps those of the created type S that {@link #canProcessSetting} accepts, so subclasses can check the choice
 * against them.
 */
public abstract class PhpRemoteToolCreateDialog<P, S extends P, T extends JComponent & Disposable> extends DialogWrapper {
  protected Project myProject;
  protected List<S> mySettings;
  protected T myComboBox;

  /**
   * canProcessSetting runs from this constructor, before any subclass fields are set, so it can
   * only rely on its arguments.
   */
  protected PhpRemoteToolCreateDialog(@Nullable Project project, @NotNull List<? extends P> settings, @NotNull Class<S> type) {
    super(project, false);
    myProject = project;
    mySettings = new ArrayList<>();
    for (P setting : settings) {
      if (canProcessSetting(setting, type)) {
        // The cast throws if canProcessSetting accepts a setting that is not an S.
        mySettings.add(type.cast(setting));
      }
    }
  }

  /**
   * Creates {@link #myComboBox}; called when the dialog's content is built.
   */
  protected abstract void initComboBox();

  /**
   * Whether an existing configuration is one of the created type S, and kept in {@link #mySettings}.
   */
  protected abstract boolean canProcessSetting(@NotNull P settings, Class<S> type);

  @NlsContexts.Label
  protected abstract String getLabelText();

  @Nullable
  @Override
  protected JComponent createCenterPanel() {
    // initComboBox has to set myComboBox here; the lines below use it straight away.
    initComboBox();
    // The combo box is disposed together with the dialog.
    Disposer.register(getDisposable(), myComboBox);

    JPanel basePanel = new JPanel(new GridBagLayout());
    GridBagConstraints gc = new GridBagConstraints();
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.anchor = GridBagConstraints.NORTHWEST;
    gc.weightx = 0;
    // weighty 1 lets the row take the extra height, and NORTHWEST keeps it at the top.
    gc.weighty = 1;
    gc.gridx = 0;
    gc.gridy = 0;

    JLabel label = new JLabel(getLabelText());
    basePanel.add(label, gc);
    // the combo box takes the extra width
    gc.weightx = 1;
    gc.gridx++;

    // Fixes the preferred width at 200 pixels and keeps the combo box's own height.
    myComboBox.setPreferredSize(new Dimension(200, myComboBox.getPreferredSize().height));
    label.setLabelFor(myComboBox);
    basePanel.add(myComboBox, gc);

    Font font = myComboBox.getFont();
    if (font != null) {
      FontMetrics fontMetrics = myComboBox.getFontMetrics(font);
      // About 60 characters wide: with 'a' 7 pixels wide the panel asks for 420 by 50.
      basePanel.setPreferredSize(new Dimension(60 * fontMetrics.charWidth('a'), 50));
    }
    return basePanel;
  }
}
