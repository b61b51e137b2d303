package com.jetbrains.php.refactoring.introduce.introduceConstant;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.PhpModifier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import java.util.EnumMap;
import java.util.Map;

/**
 * The options shown beside an in-place introduced class constant: its visibility and whether to
 * move it to another class (which restarts the refactoring with the dialog).
 * <p>
 * Without a screen the panel reads the answers from system properties:
 * {@code php.introduce.constant.visibility} (public, protected or private) and
 * {@code php.introduce.constant.move} (true to move).
 */
public class PhpConstantInClassIntroducePanel {
  /**
   * Stored per project through PropertiesComponent; the value is an enum name such as "PRIVATE",
   * written by the button listeners below.
   */
  private static final String LAST_VISIBILITY_KEY = PhpConstantInClassIntroducePanel.class.getName() + ".visibility";

  private final Project myProject;
  private final JPanel myRootPanel = new JPanel();
  private final Map<PhpModifier.Access, JRadioButton> myAccessButtons = new EnumMap<>(PhpModifier.Access.class);
  private final JCheckBox myMoveCheckBox;

  public PhpConstantInClassIntroducePanel(@NotNull Project project, @Nullable PhpModifier.Access initialAccess) {
    myProject = project;
    myRootPanel.setLayout(new BoxLayout(myRootPanel, BoxLayout.Y_AXIS));
    myRootPanel.add(new JLabel(PhpBundle.message("refactoring.introduce.constant.visibility")));
    ButtonGroup group = new ButtonGroup();
    // Precedence: the system property first, then the caller's access, then the last choice
    // remembered for the project, then public.
    PhpModifier.Access access = chooseInitialAccess(initialAccess);
    for (PhpModifier.Access value : new PhpModifier.Access[]{PhpModifier.Access.PUBLIC, PhpModifier.Access.PROTECTED, PhpModifier.Access.PRIVATE}) {
      // The label is the lowercased enum name ("PROTECTED" shows as "protected"). Only the button
      // for the chosen access starts selected.
      JRadioButton button = new JRadioButton(value.name().toLowerCase(), value == access);
      // Every click remembers the choice, so the next panel starts on it unless the property or an
      // explicit access overrides it.
      button.addActionListener(e -> PropertiesComponent.getInstance(myProject).setValue(LAST_VISIBILITY_KEY, value.name()));
      group.add(button);
      myAccessButtons.put(value, button);
      myRootPanel.add(button);
    }
    // The "&" mnemonic marker is removed so that it does not show as a literal character in the
    // check box text.
    myMoveCheckBox = new JCheckBox(PhpBundle.message("refactoring.introduce.constant.move.to.another.class").replace("&", ""),
                                   Boolean.getBoolean("php.introduce.constant.move"));
    myRootPanel.add(myMoveCheckBox);
  }

  private @NotNull PhpModifier.Access chooseInitialAccess(@Nullable PhpModifier.Access initialAccess) {
    // Matched ignoring case, so "Private" works. An unknown value falls through to the next source
    // instead of failing.
    String fromCommandLine = System.getProperty("php.introduce.constant.visibility");
    if (fromCommandLine != null) {
      for (PhpModifier.Access value : PhpModifier.Access.values()) {
        if (value.name().equalsIgnoreCase(fromCommandLine)) return value;
      }
    }
    if (initialAccess != null) return initialAccess;
    String last = PropertiesComponent.getInstance(myProject).getValue(LAST_VISIBILITY_KEY);
    if (last != null) {
      for (PhpModifier.Access value : PhpModifier.Access.values()) {
        if (value.name().equals(last)) return value;
      }
    }
    return PhpModifier.Access.PUBLIC;
  }

  public @NotNull JComponent getRootPanel() {
    return myRootPanel;
  }

  /** The visibility picked for the constant. */
  public @NotNull PhpModifier.Access getAccess() {
    for (Map.Entry<PhpModifier.Access, JRadioButton> entry : myAccessButtons.entrySet()) {
      if (entry.getValue().isSelected()) return entry.getKey();
    }
    // Reached only when no button is selected, for example when the initial access is none of the
    // three shown.
    return PhpModifier.Access.PUBLIC;
  }

  /** Whether the user asked to move the new constant to another class. */
  public boolean moveToAnotherClass() {
    return myMoveCheckBox.isSelected();
  }
}
