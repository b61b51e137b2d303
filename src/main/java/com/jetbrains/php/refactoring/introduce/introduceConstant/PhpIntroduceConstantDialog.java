/*
 * Builds and drives the Swing dialog for introducing a PHP constant. It adds three things to the
 * base introduce dialog: a syntax choice between define and const, a visibility choice, and a
 * target class chooser. The constructor builds the layout and hides both choice panels. setData
 * then records the scope and shows the syntax panel for a file scope, or the visibility panel for
 * a class scope when the language level allows it, and calls init, which makes every visibility
 * button re-run validation. The presenter reads the choices back through getScope, getAccess,
 * isDefineSyntax and getTargetClassFqn, and dispose detaches the listeners that init added.
 */
package com.jetbrains.php.refactoring.introduce.introduceConstant;

import com.intellij.DynamicBundle;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.psi.PsiElement;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceBaseDialog;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceBasePresenter;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceContext;
import com.jetbrains.php.ui.PhpTargetClassChooser;

import java.awt.CardLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpIntroduceConstantDialog extends PhpIntroduceBaseDialog implements PhpIntroduceConstantDisplay {
  private JPanel myCenterPanel;
  private JPanel myFileScopePanel;
  private JRadioButton myDefineRadioButton;
  private JRadioButton myConstRadioButton;
  private JPanel myVisibilityPanel;
  private JRadioButton myPublicRadioButton;
  private JRadioButton myProtectedRadioButton;
  private JRadioButton myPrivateRadioButton;
  private JRadioButton myDefaultRadioButton;
  private JPanel myTargetClassWrapperPanel;
  private final PhpTargetClassChooser myClassChooser;
  /**
   * Defaults to true and is changed only through setAllOccurrencesByDefault;
   * isReplaceAllOccurrencesByDefault reports it to the base dialog.
   */
  private boolean myReplaceAllOccurrencesByDefault = true;
  /**
   * Kept from setData so getPreferredFocusedComponent can put the first focus in the target class
   * field.
   */
  private boolean myMoveToClassByDefault;

  /**
   * The scope handed to setData, which may differ from the context scope the constructor uses; it
   * is null until setData runs.
   */
  private @Nullable PsiElement myScope;
  /**
   * One shared listener instance, so dispose can remove exactly what init added to the four
   * visibility buttons.
   */
  private ActionListener myVisibilityChangedListener;

  public PhpIntroduceConstantDialog(PhpIntroduceContext context) {
    super(context.getProject());
    // Must run first, because it creates every panel and button that the following lines use.
    $$$setupUI$$$();
    // Both choice panels start hidden, and setData shows at most one of them depending on the
    // scope it receives.
    myFileScopePanel.setVisible(false);
    myVisibilityPanel.setVisible(false);
    PsiElement scope = context.getScope();
    // The chooser starts with the scope class's presentable FQN when the context scope is a class,
    // and with an empty string otherwise.
    myClassChooser = new PhpTargetClassChooser(myProject, scope instanceof PhpClass ? ((PhpClass)scope).getPresentableFQN() : "", scope instanceof PhpFile, getDisposable());
    myTargetClassWrapperPanel.add(myClassChooser.getPanel());

    JBCheckBox moveToAnotherClass = myClassChooser.getTargetClassCheckBox();
    // While moving to another class is checked, both syntax buttons are disabled; unchecking sets
    // both enabled again, whatever state setData left them in.
    moveToAnotherClass.addChangeListener(e -> {
      myConstRadioButton.setEnabled(!moveToAnotherClass.isSelected());
      myDefineRadioButton.setEnabled(!moveToAnotherClass.isSelected());
    });
  }

  @Override
  protected String getHelpId() {
    return "refactoring.introduceConstant";
  }

  @Override
  public String getTitle() {
    return PhpBundle.message("refactoring.extract.constant.name");
  }

  @Override
  protected @NotNull JPanel createCenterPanel() {
    return myCenterPanel;
  }

  @Override
  protected boolean isReplaceAllOccurrencesByDefault() {
    return myReplaceAllOccurrencesByDefault;
  }

  /**
   * Selects the button that matches access and deselects the other three; a null access selects
   * the default button, so exactly one of the four ends up selected.
   */
  private void setAccess(@Nullable PhpModifier.Access access) {
    myPublicRadioButton.setSelected(access == PhpModifier.Access.PUBLIC);
    myProtectedRadioButton.setSelected(access == PhpModifier.Access.PROTECTED);
    myPrivateRadioButton.setSelected(access == PhpModifier.Access.PRIVATE);
    myDefaultRadioButton.setSelected(access == null);
  }

  @Override
  public void setData(int occurrencesCount,
                      String @NotNull [] suggestedNames,
                      @NotNull PhpIntroduceBasePresenter.DisplayHandler handler,
                      @Nullable PsiElement trueScope,
                      boolean globalScope, PhpModifier.Access defaultAccess, boolean moveToClassByDefault) {
    myScope = trueScope;
    myMoveToClassByDefault = moveToClassByDefault;
    super.setData(occurrencesCount, suggestedNames, handler);

    // For a file scope, const is preselected when globalScope is true; otherwise const is disabled
    // and define is selected instead.
    if (trueScope instanceof PhpFile) {
      myFileScopePanel.setVisible(true);
      if (globalScope) {
        myConstRadioButton.setSelected(true);
      }
      else {
        myConstRadioButton.setEnabled(false);
        myDefineRadioButton.setSelected(true);
      }
    }
    else if (trueScope instanceof PhpClass) {
      // For a class scope, the visibility panel appears only when the project's language level has
      // class constant visibility; otherwise it stays hidden, no visibility button gets selected
      // and getAccess returns null.
      PhpLanguageLevel level = PhpProjectConfigurationFacade.getInstance(myProject).getLanguageLevel();
      if (level.hasFeature(PhpLanguageFeature.CLASS_CONSTANT_VISIBILITY)) {
        myVisibilityPanel.setVisible(true);
        // setAccess below overwrites this selection, and it selects default by itself when
        // defaultAccess is null.
        myDefaultRadioButton.setSelected(true);
        // In an interface, private and protected are hidden, and a default access of either one
        // falls back to the "default" button.
        if (((PhpClass)trueScope).isInterface()) {
          myPrivateRadioButton.setVisible(false);
          myProtectedRadioButton.setVisible(false);
          if (defaultAccess == PhpModifier.Access.PRIVATE || defaultAccess == PhpModifier.Access.PROTECTED) {
            defaultAccess = null;
          }
        }
        setAccess(defaultAccess);
      }
    }

    // init is called here, after the scope panels are configured, rather than in the constructor.
    init();

    // Checking the box after init fires the constructor's change listener, which disables both
    // syntax buttons.
    if (moveToClassByDefault) {
      myClassChooser.getTargetClassCheckBox().setSelected(true);
    }
  }

  @Override
  public JComponent getPreferredFocusedComponent() {
    // When moving to a class by default, the dialog opens with focus in the target class field
    // instead of the base dialog's choice.
    return myMoveToClassByDefault ? myClassChooser.getTargetClassFocusable() : super.getPreferredFocusedComponent();
  }

  @Override
  public void setAllOccurrencesByDefault(boolean value) {
    myReplaceAllOccurrencesByDefault = value;
  }

  @Override
  public @Nullable PsiElement getScope() {
    return myScope;
  }

  /**
   * Checks the buttons in a fixed order; null means the default button is selected or, if the
   * visibility panel was never shown, that no button is.
   */
  @Override
  public PhpModifier.@Nullable Access getAccess() {
    if (myPublicRadioButton.isSelected()) {
      return PhpModifier.Access.PUBLIC;
    }
    if (myProtectedRadioButton.isSelected()) {
      return PhpModifier.Access.PROTECTED;
    }
    if (myPrivateRadioButton.isSelected()) {
      return PhpModifier.Access.PRIVATE;
    }
    return null;
  }

  @Override
  public boolean isDefineSyntax() {
    // For a class scope the syntax panel is hidden and define is never selected, so this returns
    // false.
    return myDefineRadioButton.isSelected();
  }

  @Override
  public @Nullable String getTargetClassFqn() {
    return myClassChooser.getTargetClassFqn();
  }

  @Override
  protected void init() {
    super.init();
    // Any click on a visibility button schedules validation again, so doValidate re-checks the new
    // access.
    myVisibilityChangedListener = e -> scheduleValidation();
    myPublicRadioButton.addActionListener(myVisibilityChangedListener);
    myProtectedRadioButton.addActionListener(myVisibilityChangedListener);
    myPrivateRadioButton.addActionListener(myVisibilityChangedListener);
    myDefaultRadioButton.addActionListener(myVisibilityChangedListener);
  }

  @Override
  protected void dispose() {
    // Removes the same listener instance from each of the four buttons that init registered it on.
    super.dispose();
    myPublicRadioButton.removeActionListener(myVisibilityChangedListener);
    myProtectedRadioButton.removeActionListener(myVisibilityChangedListener);
    myPrivateRadioButton.removeActionListener(myVisibilityChangedListener);
    myDefaultRadioButton.removeActionListener(myVisibilityChangedListener);
  }

  @Override
  protected @Nullable ValidationInfo doValidate() {
    // Validation order: the class chooser's own check comes first, then a duplicate-constant check
    // in the target class, and only then the base dialog's checks.
    ValidationInfo result = myClassChooser.validate(myProject);
    if (result != null) {
      return result;
    }

    PhpClass targetClass = myClassChooser.findTargetClass(myProject);
    // With no target class there is no duplicate check; a found field blocks only when it is a
    // constant, and the error is attached to the name field.
    Field field = targetClass != null ? targetClass.findOwnFieldByName(getName(), true) : null;
    if (field != null && field.isConstant()) {
      return new ValidationInfo(PhpBundle.message("constant.with.same.name.already.exists.in.0", targetClass.getName()), myNameField.getFocusableComponent());
    }

    return super.doValidate();
  }

  private void $$$setupUI$$$() {
    myCenterPanel = new JPanel();
    // Four rows from top to bottom: the syntax panel, the visibility panel, the target class
    // wrapper, and a spacer that takes any spare vertical space.
    myCenterPanel.setLayout(new GridLayoutManager(4, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myFileScopePanel = new JPanel();
    myFileScopePanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myFileScopePanel.putClientProperty("BorderFactoryClass", "com.intellij.ui.IdeBorderFactory$PlainSmallWithIndent");
    myCenterPanel.add(myFileScopePanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                            GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    myFileScopePanel.setBorder(
      IdeBorderFactory.PlainSmallWithIndent.createTitledBorder(null, DynamicBundle.getBundle("messages/PhpBundle", PhpIntroduceConstantDialog.class).getString("border.title.constant.syntax"), 0, 0, null, null));
    myDefineRadioButton =
      new JRadioButton();
    $$$loadButtonText$$$(myDefineRadioButton,
                         DynamicBundle.getBundle("messages/PhpBundle", PhpIntroduceConstantDialog.class).getString("radio.button.define"));
    myFileScopePanel.add(myDefineRadioButton, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                  GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myConstRadioButton =
      new JRadioButton();
    $$$loadButtonText$$$(myConstRadioButton,
                         DynamicBundle.getBundle("messages/PhpBundle", PhpIntroduceConstantDialog.class).getString("radio.button.const"));
    myFileScopePanel.add(myConstRadioButton, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                 GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final com.intellij.uiDesigner.core.Spacer spacer1 = new com.intellij.uiDesigner.core.Spacer();
    myCenterPanel.add(spacer1, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null,
                                                   null));
    myVisibilityPanel = new JPanel();
    // The default button sits in row 0, above public, protected and private in rows 1 to 3.
    myVisibilityPanel.setLayout(new GridLayoutManager(4, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myVisibilityPanel.putClientProperty("BorderFactoryClass", "com.intellij.ui.IdeBorderFactory$PlainSmallWithIndent");
    myCenterPanel.add(myVisibilityPanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                             GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    myVisibilityPanel.setBorder(
      IdeBorderFactory.PlainSmallWithIndent.createTitledBorder(null, DynamicBundle.getBundle("messages/PhpBundle", PhpIntroduceConstantDialog.class).getString("border.title.visibility"), 0, 0, null, null));
    myPublicRadioButton =
      new JRadioButton();
    $$$loadButtonText$$$(myPublicRadioButton,
                         DynamicBundle.getBundle("messages/PhpBundle", PhpIntroduceConstantDialog.class).getString("radio.button.public"));
    myVisibilityPanel.add(myPublicRadioButton, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                   GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myProtectedRadioButton =
      new JRadioButton();
    $$$loadButtonText$$$(myProtectedRadioButton,
                         DynamicBundle.getBundle("messages/PhpBundle", PhpIntroduceConstantDialog.class).getString("radio.button.protected"));
    myVisibilityPanel.add(myProtectedRadioButton, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                      GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myPrivateRadioButton =
      new JRadioButton();
    $$$loadButtonText$$$(myPrivateRadioButton,
                         DynamicBundle.getBundle("messages/PhpBundle", PhpIntroduceConstantDialog.class).getString("radio.button.private"));
    myVisibilityPanel.add(myPrivateRadioButton, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                    GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myDefaultRadioButton =
      new JRadioButton();
    $$$loadButtonText$$$(myDefaultRadioButton,
                         DynamicBundle.getBundle("messages/PhpBundle", PhpIntroduceConstantDialog.class).getString("radio.button.default"));
    myVisibilityPanel.add(myDefaultRadioButton, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                    GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myTargetClassWrapperPanel = new JPanel();
    // A CardLayout wrapper that receives the class chooser panel in the constructor.
    myTargetClassWrapperPanel.setLayout(new CardLayout(0, 0));
    myCenterPanel.add(myTargetClassWrapperPanel, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                     GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    final ButtonGroup buttonGroup;
    // The groups make each choice exclusive: one group holds define and const, the other the four
    // visibility buttons.
    buttonGroup = new ButtonGroup();
    buttonGroup.add(myDefineRadioButton);
    buttonGroup.add(myDefineRadioButton);
    buttonGroup.add(myConstRadioButton);
    final ButtonGroup buttonGroup1;
    buttonGroup1 = new ButtonGroup();
    buttonGroup1.add(myPublicRadioButton);
    buttonGroup1.add(myPublicRadioButton);
    buttonGroup1.add(myProtectedRadioButton);
    buttonGroup1.add(myPrivateRadioButton);
    buttonGroup1.add(myDefaultRadioButton);
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return myCenterPanel;
  }

  /**
   * @noinspection ALL
   */
  private void $$$loadButtonText$$$(AbstractButton component, String text) {
    // Removes & markers from text and uses the character after the first single & as the mnemonic;
    // for example "&Define" gives text "Define" with mnemonic 'D' at index 0.
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        // A doubled && yields one literal &, and a trailing & is dropped because the loop stops
        // there.
        i++;
        if (i == text.length()) break;
        // Only the first mnemonic counts; later single & markers are removed without changing it.
        if (!haveMnemonic && text.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(i);
          // The index is taken in the stripped text: "a&b" gives index 1.
          mnemonicIndex = result.length();
        }
      }
      result.append(text.charAt(i));
    }
    component.setText(result.toString());
    if (haveMnemonic) {
      component.setMnemonic(mnemonic);
      component.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }
}
