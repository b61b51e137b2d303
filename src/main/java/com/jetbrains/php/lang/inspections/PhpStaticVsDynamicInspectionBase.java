/*
 * Holds the settings shared by static-versus-dynamic call inspections: whether to report when a
 * `__call` magic method exists, and which severity to use then. The severity is stored as a name
 * string. It is turned back into a severity or highlight type each time it is read. The options
 * panel binds a checkbox to SHOW_FOR_MAGIC and a severity chooser to the stored name, and writes
 * every change straight back to those fields.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.DynamicBundle;
import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.profile.codeInspection.InspectionProfileManager;
import com.intellij.profile.codeInspection.ui.LevelChooserAction;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jetbrains.php.lang.inspections.optionsPanels.PhpSeverityChoosersKt;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;

public abstract class PhpStaticVsDynamicInspectionBase extends PhpInspection {
  /**
   * Defaults to true, so magic-method cases are reported unless the user turns them off.
   */
  public boolean SHOW_FOR_MAGIC = true;
  /**
   * Stored by name only, defaulting to the weak-warning severity's name.
   */
  public String MAGIC_HIGHLIGHT_LEVEL_NAME = HighlightSeverity.WEAK_WARNING.myName;

  public boolean isShowForMagic() {
    return SHOW_FOR_MAGIC;
  }

  HighlightSeverity getMagicLevel() {
    // Resolves the stored name through the application-wide severity registrar.
    return InspectionProfileManager.getInstance().getSeverityRegistrar().getSeverity(MAGIC_HIGHLIGHT_LEVEL_NAME);
  }

  ProblemHighlightType getMagicHighlightType() {
    return PhpSeverityChoosersKt.getProblemHighlightType(MAGIC_HIGHLIGHT_LEVEL_NAME);
  }

  /**
   * Keeps only the severity's name, which getMagicLevel and getMagicHighlightType later resolve
   * again.
   */
  void setMagicLevel(HighlightDisplayLevel displayLevel) {
    MAGIC_HIGHLIGHT_LEVEL_NAME = displayLevel.getSeverity().myName;
  }
  @Override
  public JComponent createOptionsPanel() {
    return new OptionsPanel(this).getComponent();
  }

  /**
   * An inner class, so it can read and write the outer instance's SHOW_FOR_MAGIC directly.
   */
  public class OptionsPanel {
    private LevelChooserAction mySeverityLevelChooser;
    private JPanel myOptionsPanel;
    private JCheckBox myDowngradeSeverity;
    private JPanel mySeverityPanel;
    private final PhpStaticVsDynamicInspectionBase myInspection;

    public OptionsPanel(PhpStaticVsDynamicInspectionBase inspection) {
      myInspection = inspection;
      // Must run first, because it creates every component; the fields used below are null until
      // it has run.
      $$$setupUI$$$();
      // Replaces the false state set during layout with the stored option.
      myDowngradeSeverity.setSelected(SHOW_FOR_MAGIC);
      myDowngradeSeverity.getModel().addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
          // Every toggle writes through to the option at once; there is no separate apply step.
          SHOW_FOR_MAGIC = myDowngradeSeverity.isSelected();
        }
      });
      // The chooser starts at the stored level. Later choices reach setMagicLevel through
      // onChosen.
      mySeverityLevelChooser.setChosen(myInspection.getMagicLevel());
    }

    private void createUIComponents() {
      mySeverityPanel = new JPanel();
      mySeverityPanel.setLayout(new BorderLayout());
      // The chosen severity is converted with HighlightDisplayLevel.find and saved through the
      // inspection.
      mySeverityLevelChooser = new com.intellij.profile.codeInspection.ui.LevelChooserAction(InspectionProfileManager.getInstance().getSeverityRegistrar()) {
        @Override
        protected void onChosen(@NotNull HighlightSeverity severity) {
          myInspection.setMagicLevel(HighlightDisplayLevel.find(severity));
        }
      };
      mySeverityPanel.add(mySeverityLevelChooser.createCustomComponent(mySeverityLevelChooser.getTemplatePresentation(), "unknown"));
    }

    public JPanel getComponent() {
      return myOptionsPanel;
    }

    /**
     * Lays out a two-row, three-column grid. Row 0 holds the checkbox, the severity panel and a
     * trailing spacer, and row 1 holds a spacer.
     */
    private void $$$setupUI$$$() {
      // Called first so that mySeverityPanel and the chooser exist before the panel is added to
      // the grid.
      createUIComponents();
      JPanel panel = new JPanel();
      myOptionsPanel = panel;
      panel.setLayout(new GridLayoutManager(2, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
      JCheckBox checkBox = new JCheckBox();
      myDowngradeSeverity = checkBox;
      checkBox.setSelected(false);
      // The label comes from PhpBundle and may contain `&` mnemonic markers, which are handled
      // below.
      $$$loadButtonText$$$(checkBox,
                           DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class)
                             .getString("inspection.severity.with.magic"));
      panel.add(checkBox, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));
      panel.add(new Spacer(), new GridConstraints(1, 0, 1, 2, 0, 2, 1, 6, null, null, null));
      panel.add(mySeverityPanel, new GridConstraints(0, 1, 1, 1, 0, 3, 3, 3, null, null, null));
      panel.add(new Spacer(), new GridConstraints(0, 2, 1, 1, 0, 1, 6, 1, null, null, null));
    }

    public JComponent $$$getRootComponent$$$() {
      return myOptionsPanel;
    }

    // Sets the button text; the first '&' not followed by another '&' marks the mnemonic character.
    private void $$$loadButtonText$$$(AbstractButton button, String text) {
      // For example, "a&bc" gives the text "abc" with mnemonic 'b' at index 1. "&&" gives a
      // literal '&', and a trailing lone '&' is dropped.
      StringBuffer buffer = new StringBuffer();
      boolean haveMnemonic = false;
      char mnemonic = '\0';
      int mnemonicIndex = -1;
      for (int i = 0; i < text.length(); i++) {
        if (text.charAt(i) == '&') {
          i++;
          if (i == text.length()) {
            break;
          }
          if (!haveMnemonic && text.charAt(i) != '&') {
            haveMnemonic = true;
            mnemonic = text.charAt(i);
            mnemonicIndex = buffer.length();
          }
        }
        buffer.append(text.charAt(i));
      }
      // Only the first mnemonic marker counts; any later single `&` is simply removed from the
      // text.
      button.setText(buffer.toString());
      if (haveMnemonic) {
        button.setMnemonic(mnemonic);
        button.setDisplayedMnemonicIndex(mnemonicIndex);
      }
    }
  }
}
