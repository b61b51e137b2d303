/*
 * A radio-button panel for picking a member's target visibility: As Is, private, protected or
 * public. Each button maps to a string, either AS_IS or the string form of a PhpModifier.Access
 * value. getVisibility and setVisibility translate between the selected button and that string.
 * setupUI must run first in the constructor, because it creates the buttons, the group and the
 * content pane that the map and the listener wiring use. A click on any button calls stateChanged
 * so that listeners of VisibilityPanelBase can react.
 */
package com.jetbrains.php.refactoring.ui;

import com.intellij.DynamicBundle;
import com.intellij.refactoring.ui.VisibilityPanelBase;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jetbrains.php.lang.psi.elements.PhpModifier;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;

import org.jetbrains.annotations.NotNull;

public class PhpVisibilityPanel extends VisibilityPanelBase<String> {
  public static final String AS_IS = "AS_IS";
  private JRadioButton myAsIsRb;
  private JRadioButton myPrivateRb;
  private JRadioButton myProtectedRb;
  private JRadioButton myPublicRb;
  private JPanel myContentPane;
  private ButtonGroup myButtonGroup;
  /**
   * Keys are the four buttons; as a HashMap, its iteration order is not the on-screen order.
   */
  private final Map<JRadioButton, String> myVisibilities;

  public PhpVisibilityPanel() {
    setupUI();
    myVisibilities = new HashMap<>();
    BorderLayout layout = new BorderLayout();
    setLayout(layout);
    // After the content pane is added, its grid's vertical gap is set to 0 so the button rows have
    // no extra spacing.
    add(myContentPane, BorderLayout.CENTER);
    ((GridLayoutManager)myContentPane.getLayout()).setVGap(0);

    myVisibilities.put(myAsIsRb, AS_IS);
    myVisibilities.put(myPublicRb, PhpModifier.Access.PUBLIC.toString());
    myVisibilities.put(myProtectedRb, PhpModifier.Access.PROTECTED.toString());
    myVisibilities.put(myPrivateRb, PhpModifier.Access.PRIVATE.toString());


    // Turns every button action into a ChangeEvent whose source is this panel. Because the
    // ButtonGroup holds all four buttons, looping over its elements reaches each of them.
    ActionListener listener = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        stateChanged(new ChangeEvent(PhpVisibilityPanel.this));
      }
    };

    Enumeration<AbstractButton> e = myButtonGroup.getElements();
    while (e.hasMoreElements()) {
      e.nextElement().addActionListener(listener);
    }
  }

  @Override
  public String getVisibility() {
    // The ButtonGroup allows at most one selected button, so the first match is the answer.
    // setupUI selects none, so until setVisibility or a click, the loop finds nothing and reaches
    // the assert. With assertions enabled that throws AssertionError; otherwise the method returns
    // null.
    for (JRadioButton button : myVisibilities.keySet()) {
      if (button.isSelected()) {
        return myVisibilities.get(button);
      }
    }
    assert false : "None of the buttons is selected";
    return null;
  }

  public @NotNull List<String> visibilities() {
    // Returns a new list, so callers may change it; its order follows the HashMap, not the button
    // rows.
    return new ArrayList<>(myVisibilities.values());
  }

  @Override
  public void setVisibility(String visibility) {
    // Matching uses Objects.equals, so a null value matches no entry. An unknown or null value
    // leaves the selection unchanged and trips the assert when assertions are on. For example,
    // PhpModifier.Access.PRIVATE.toString() selects myPrivateRb and the group clears the others.
    // setSelected fires no ActionEvent, so stateChanged is not called from here.
    for (Map.Entry<JRadioButton, String> entry : myVisibilities.entrySet()) {
      if (Objects.equals(visibility, entry.getValue())) {
        entry.getKey().setSelected(true);
        return;
      }
    }
    assert false : "Unknown visibility: " + visibility;
  }

  @Override
  public void setVisible(boolean value) {
    // The inner content pane is shown or hidden together with the panel.
    super.setVisible(value);
    myContentPane.setVisible(value);
  }

  /**
   * Builds a one-cell grid that holds a five-row bordered panel. Rows 0 to 3 hold As Is, private,
   * protected and public in that order, and the spacer in row 4 takes the surplus height so the
   * buttons stay at the top. The border title and labels come from messages/RefactoringBundle.
   */
  private void setupUI() {
    myContentPane = new JPanel();
    myContentPane.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    final JPanel borderPanel;
    borderPanel = new JPanel();
    borderPanel.setLayout(new GridLayoutManager(5, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    borderPanel.putClientProperty("BorderFactoryClass", "com.intellij.ui.IdeBorderFactory$PlainSmallWithIndent");
    myContentPane.add(borderPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    borderPanel.setBorder(IdeBorderFactory.PlainSmallWithIndent.createTitledBorder(null,
                                                                                   DynamicBundle.getBundle("messages/RefactoringBundle", PhpVisibilityPanel.class).getString("visibility.border.title"),
                                                                                   0, 0, null, null));
    myAsIsRb = new JRadioButton();
    loadButtonText(myAsIsRb, DynamicBundle.getBundle("messages/RefactoringBundle", PhpVisibilityPanel.class).getString("visibility.as.is"));
    borderPanel.add(myAsIsRb, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myPrivateRb = new JRadioButton();
    myPrivateRb.setSelected(false);
    loadButtonText(myPrivateRb, DynamicBundle.getBundle("messages/RefactoringBundle", PhpVisibilityPanel.class).getString("visibility.private"));
    borderPanel.add(myPrivateRb, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myProtectedRb = new JRadioButton();
    myProtectedRb.setHideActionText(false);
    myProtectedRb.setSelected(false);
    loadButtonText(myProtectedRb, DynamicBundle.getBundle("messages/RefactoringBundle", PhpVisibilityPanel.class).getString("visibility.protected"));
    borderPanel.add(myProtectedRb, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myPublicRb = new JRadioButton();
    loadButtonText(myPublicRb, DynamicBundle.getBundle("messages/RefactoringBundle", PhpVisibilityPanel.class).getString("visibility.public"));
    borderPanel.add(myPublicRb, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    borderPanel.add(new Spacer(), new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    // Grouping makes the four buttons mutually exclusive, which getVisibility relies on.
    myButtonGroup = new ButtonGroup();
    myButtonGroup.add(myAsIsRb);
    myButtonGroup.add(myPrivateRb);
    myButtonGroup.add(myProtectedRb);
    myButtonGroup.add(myPublicRb);
  }

  /**
   * Returns the form's root, the content pane, rather than this panel.
   */
  public JComponent $$$getRootComponent$$$() {
    return myContentPane;
  }

  /**
   * Strips '&' markers from a label and sets the first marked character as the mnemonic. For
   * "Pri&vate" the text becomes "Private" and the mnemonic is 'v' at index 3. A doubled "&&"
   * becomes one literal '&', a later marker is removed with no effect, and a trailing '&' is
   * dropped.
   */
  private void loadButtonText(AbstractButton b, String s) {
    StringBuffer buffer = new StringBuffer();
    boolean mnemonicFound = false;
    char mnemmonics = 0;
    int index = -1;
    for (int i = 0; i < s.length(); i++) {
      if (s.charAt(i) == '&') {
        i++;
        if (i == s.length()) {
          break;
        }
        if (!mnemonicFound) {
          if (s.charAt(i) != '&') {
            mnemonicFound = true;
            mnemmonics = s.charAt(i);
            // The index is the buffer length before the character is appended, which is its
            // position in the cleaned text.
            index = buffer.length();
          }
        }
      }
      buffer.append(s.charAt(i));
    }
    b.setText(buffer.toString());
    if (mnemonicFound) {
      b.setMnemonic(mnemmonics);
      b.setDisplayedMnemonicIndex(index);
    }
  }
}
