/*
 * Base for a dialog that asks the user to choose from a combo box with a browse button, shown next
 * to a label. The constructor passes each given configuration to filterSettings, which does
 * nothing here, so subclasses decide what goes into mySettings. When the dialog builds its center
 * panel, initComboBox must assign myComboBox. That combo box is then tied to the dialog's
 * disposable and laid out with the label in a one-row grid.
 */
package com.jetbrains.php.run.deploymentAware.phpunit;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.ui.ComboboxWithBrowseButton;
import com.jetbrains.php.phpunit.PhpUnitSettings;
import com.jetbrains.php.testFramework.PhpTestFrameworkConfiguration;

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

public abstract class PhpUnitRemoteCreateDialog<S extends PhpUnitSettings, T extends ComboboxWithBrowseButton> extends DialogWrapper {

  protected Project myProject;
  protected List<S> mySettings;
  protected T myComboBox;

  protected PhpUnitRemoteCreateDialog(@Nullable Project project,@NotNull List<? extends PhpTestFrameworkConfiguration> settings) {
    super(project, false);
    myProject = project;
    // Starts empty and gains entries only if a subclass's filterSettings adds them.
    mySettings = new ArrayList<>();
    for (PhpTestFrameworkConfiguration s : settings) {
      filterSettings(s);
    }
  }

  /**
   * Must assign myComboBox; createCenterPanel uses it right after this call.
   */
  abstract protected void initComboBox();

  protected void filterSettings(@NotNull PhpTestFrameworkConfiguration settings) {
  }

  @Nullable
  @Override
  protected JComponent createCenterPanel() {

    initComboBox();
    // Registering with the dialog's disposable disposes the combo box together with the dialog.
    Disposer.register(getDisposable(), myComboBox);

    JPanel basePanel = new JPanel(new GridBagLayout());
    GridBagConstraints gc = new GridBagConstraints();
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.anchor = GridBagConstraints.NORTHWEST;
    gc.weightx = 0;
    // weighty 1 lets the row take the spare height, while NORTHWEST keeps both cells at the
    // top-left.
    gc.weighty = 1;
    gc.gridwidth = 1;
    gc.gridx = 0;
    gc.gridy = 0;

    JLabel myLabel = new JLabel(getLabelText());
    basePanel.add(myLabel, gc);
    // From here on, only the combo box column takes spare width, so the label keeps its natural
    // size.
    gc.weightx = 1;
    gc.gridx ++;

    // Keeps the natural height but fixes the preferred width at 200 pixels.
    myComboBox.setPreferredSize(new Dimension(200, myComboBox.getPreferredSize().height));
    myLabel.setLabelFor(myComboBox);
    basePanel.add(myComboBox, gc);

    Font font = myComboBox.getFont();
    if (font != null) {
      FontMetrics fontMetrics = myComboBox.getFontMetrics(font);
      // Sizes the panel to about 60 'a' characters, e.g. 420 pixels when 'a' is 7 pixels wide,
      // with a fixed 50-pixel height; without a font the panel keeps its computed size.
      int width = 60 * fontMetrics.charWidth('a');
      basePanel.setPreferredSize(new Dimension(width, 50));
    }
    
    return basePanel;
  }

  @NlsContexts.Label
  abstract protected String getLabelText();

  /**
   * Answers false, so validation is not postponed.
   */
  protected boolean postponeValidation() {
    return false;
  }
}
