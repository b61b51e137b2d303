/*
 * Shows a Swing combo box of the places where an introduced field can be initialized. The
 * constructor adds the allowed labels in a fixed order: declaration, constructor, then setUp. It
 * then preselects the label for the given place. getInitPlace maps the selected label back to an
 * InitPlace by string comparison, so the labels in getDefaultPlace and getInitPlace must stay
 * identical.
 */
package com.jetbrains.php.refactoring.introduce.introduceField;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.refactoring.introduce.inplace.KeyboardComboSwitcher;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpFieldIntroducePanel {
  public static final @NlsSafe String SETUP_TEXT = "setUp";
  private JPanel myRootPanel;
  private JComboBox myInitializerPlaceCombo;

  public PhpFieldIntroducePanel(Project project,
                                boolean allowInitInFieldDeclaration,
                                boolean allowInitInConstructor,
                                boolean allowInintInSetUp,
                                @NotNull PhpIntroduceFieldSettings.InitPlace place) {
    $$$setupUI$$$();
    // Lets the user switch the combo entries from the keyboard while the in-place template is
    // active.
    KeyboardComboSwitcher.setupActions(myInitializerPlaceCombo, project);

    if (allowInitInFieldDeclaration) {
      ((DefaultComboBoxModel)myInitializerPlaceCombo.getModel()).addElement(PhpBundle.message("property.declaration"));
    }
    if (allowInitInConstructor) {
      ((DefaultComboBoxModel)myInitializerPlaceCombo.getModel()).addElement(PhpBundle.message("class.constructor"));
    }
    if (allowInintInSetUp) {
      ((DefaultComboBoxModel)myInitializerPlaceCombo.getModel()).addElement(SETUP_TEXT);
    }
    // CURRENT_METHOD has no combo entry, so it is never preselected. DefaultComboBoxModel leaves
    // the first added label selected.
    if (place != PhpIntroduceFieldSettings.InitPlace.CURRENT_METHOD) {
      myInitializerPlaceCombo.setSelectedItem(getDefaultPlace(place));
    }
  }

  protected @NotNull @Nls String getDefaultPlace(@NotNull PhpIntroduceFieldSettings.InitPlace place) {
    if (place == PhpIntroduceFieldSettings.InitPlace.FIELD_DECLARATION) {
      return PhpBundle.message("property.declaration");
    }
    if (place == PhpIntroduceFieldSettings.InitPlace.SET_UP) {
      return SETUP_TEXT;
    }
    // CONSTRUCTOR and any other value not handled above fall back to the constructor label.
    return PhpBundle.message("class.constructor");
  }

  /** Lays out the panel as its form does: the combo box of initializer places, empty until the constructor fills it. */
  private void $$$setupUI$$$() {
    // The field is created here and not in the declaration, so the constructor must call this
    // before using the combo.
    myRootPanel = new JPanel(new java.awt.BorderLayout());
    myInitializerPlaceCombo = new JComboBox(new DefaultComboBoxModel());
    myRootPanel.add(myInitializerPlaceCombo, java.awt.BorderLayout.CENTER);
  }

  public JPanel getRootPanel() {
    return myRootPanel;
  }

  public PhpIntroduceFieldSettings.InitPlace getInitPlace() {
    // A selection that is null or not a String leaves item null, which matches no label and yields
    // CURRENT_METHOD.
    String item = ObjectUtils.tryCast(myInitializerPlaceCombo.getSelectedItem(), String.class);

    if (StringUtil.equals(item, PhpBundle.message("property.declaration"))) {
      return PhpIntroduceFieldSettings.InitPlace.FIELD_DECLARATION;
    }
    if (StringUtil.equals(item, PhpBundle.message("class.constructor"))) {
      return PhpIntroduceFieldSettings.InitPlace.CONSTRUCTOR;
    }
    if (StringUtil.equals(item, SETUP_TEXT)) {
      return PhpIntroduceFieldSettings.InitPlace.SET_UP;
    }
    // This is reached when no label matches, for example with an empty combo.
    return PhpIntroduceFieldSettings.InitPlace.CURRENT_METHOD;
  }
}
