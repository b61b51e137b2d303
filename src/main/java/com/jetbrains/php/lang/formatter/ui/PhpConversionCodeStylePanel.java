package com.jetbrains.php.lang.formatter.ui;

import com.intellij.application.options.CodeStyleAbstractPanel;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.formatter.PhpCodeStyleSettings;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.awt.GridLayout;

/**
 * The code style tab of the conversions the formatter makes: array syntax, keyword and constant
 * case, "else if" style and parentheses of constructor calls.
 */
public class PhpConversionCodeStylePanel extends CodeStyleAbstractPanel {
  /**
   * The order is fixed: index 0 is as is, 1 lower case and 2 upper case. apply, isModified and
   * resetImpl rely on these indexes through caseIndex, so reordering the labels swaps what each
   * option saves.
   */
  private static final String[] CONSTANT_CASES = {"As is", "Lower case", "Upper case"};
  /**
   * The selected index is stored as PLACE_PARENS_FOR_CONSTRUCTOR without mapping, so this label
   * order fixes the meaning of the saved values 0, 1 and 2.
   */
  private static final String[] CONSTRUCTOR_PARENS = {"As is", "Always", "Never"};

  private final JCheckBox myShortArrays = new JCheckBox("Force short declaration style for arrays");
  private final JCheckBox myLowerCaseKeywords = new JCheckBox("Convert keywords to lower case");
  private final JComboBox<String> myBooleanCase = new JComboBox<>(CONSTANT_CASES);
  private final JComboBox<String> myNullCase = new JComboBox<>(CONSTANT_CASES);
  private final JComboBox<PhpCodeStyleSettings.ElseIfStyle> myElseIfStyle = new JComboBox<>(PhpCodeStyleSettings.ElseIfStyle.values());
  private final JComboBox<String> myConstructorParens = new JComboBox<>(CONSTRUCTOR_PARENS);
  /**
   * Two columns, so components are added as label and control pairs. The two check boxes share the
   * first row.
   */
  private final JPanel myPanel = new JPanel(new GridLayout(0, 2, 4, 4));

  protected PhpConversionCodeStylePanel(@NotNull CodeStyleSettings settings) {
    super(settings);
    myPanel.add(myShortArrays);
    myPanel.add(myLowerCaseKeywords);
    myPanel.add(new JLabel("true/false constants:"));
    myPanel.add(myBooleanCase);
    myPanel.add(new JLabel("null constant:"));
    myPanel.add(myNullCase);
    myPanel.add(new JLabel("else if / elseif:"));
    myPanel.add(myElseIfStyle);
    myPanel.add(new JLabel("Parentheses of 'new' without arguments:"));
    myPanel.add(myConstructorParens);
    // Loads the current settings into the controls, so the tab does not open with the combo boxes'
    // first items.
    resetImpl(settings);
  }

  /** 0: as is, 1: lower case, 2: upper case; the lower and upper flags exclude each other. */
  private static int caseIndex(boolean lower, boolean upper) {
    // If both flags are set, lower wins and gives 1. A later apply then clears the upper flag.
    return lower ? 1 : upper ? 2 : 0;
  }

  @Override
  protected int getRightMargin() {
    return -1;
  }

  @Override
  protected @Nullable EditorHighlighter createHighlighter(@NotNull EditorColorsScheme scheme) {
    return null;
  }

  @Override
  protected @NotNull FileType getFileType() {
    return PhpFileType.INSTANCE;
  }

  @Override
  protected @Nullable String getPreviewText() {
    return null;
  }

  @Override
  public void apply(CodeStyleSettings settings) {
    PhpCodeStyleSettings phpSettings = settings.getCustomSettings(PhpCodeStyleSettings.class);
    phpSettings.FORCE_SHORT_DECLARATION_ARRAY_STYLE = myShortArrays.isSelected();
    phpSettings.LOWER_CASE_KEYWORDS = myLowerCaseKeywords.isSelected();
    // Index 0 leaves both flags false, so this panel never sets lower and upper together.
    phpSettings.LOWER_CASE_BOOLEAN_CONST = myBooleanCase.getSelectedIndex() == 1;
    phpSettings.UPPER_CASE_BOOLEAN_CONST = myBooleanCase.getSelectedIndex() == 2;
    phpSettings.LOWER_CASE_NULL_CONST = myNullCase.getSelectedIndex() == 1;
    phpSettings.UPPER_CASE_NULL_CONST = myNullCase.getSelectedIndex() == 2;
    phpSettings.ELSE_IF_STYLE = (PhpCodeStyleSettings.ElseIfStyle)myElseIfStyle.getSelectedItem();
    phpSettings.PLACE_PARENS_FOR_CONSTRUCTOR = myConstructorParens.getSelectedIndex();
  }

  @Override
  public boolean isModified(CodeStyleSettings settings) {
    PhpCodeStyleSettings phpSettings = settings.getCustomSettings(PhpCodeStyleSettings.class);
    return phpSettings.FORCE_SHORT_DECLARATION_ARRAY_STYLE != myShortArrays.isSelected() ||
           phpSettings.LOWER_CASE_KEYWORDS != myLowerCaseKeywords.isSelected() ||
           caseIndex(phpSettings.LOWER_CASE_BOOLEAN_CONST, phpSettings.UPPER_CASE_BOOLEAN_CONST) != myBooleanCase.getSelectedIndex() ||
           caseIndex(phpSettings.LOWER_CASE_NULL_CONST, phpSettings.UPPER_CASE_NULL_CONST) != myNullCase.getSelectedIndex() ||
           phpSettings.ELSE_IF_STYLE != myElseIfStyle.getSelectedItem() ||
           phpSettings.PLACE_PARENS_FOR_CONSTRUCTOR != myConstructorParens.getSelectedIndex();
  }

  @Override
  public @Nullable JComponent getPanel() {
    return myPanel;
  }

  @Override
  protected void resetImpl(CodeStyleSettings settings) {
    PhpCodeStyleSettings phpSettings = settings.getCustomSettings(PhpCodeStyleSettings.class);
    myShortArrays.setSelected(phpSettings.FORCE_SHORT_DECLARATION_ARRAY_STYLE);
    myLowerCaseKeywords.setSelected(phpSettings.LOWER_CASE_KEYWORDS);
    myBooleanCase.setSelectedIndex(caseIndex(phpSettings.LOWER_CASE_BOOLEAN_CONST, phpSettings.UPPER_CASE_BOOLEAN_CONST));
    myNullCase.setSelectedIndex(caseIndex(phpSettings.LOWER_CASE_NULL_CONST, phpSettings.UPPER_CASE_NULL_CONST));
    myElseIfStyle.setSelectedItem(phpSettings.ELSE_IF_STYLE);
    // A stored value outside 0..2 makes JComboBox.setSelectedIndex throw IllegalArgumentException.
    myConstructorParens.setSelectedIndex(phpSettings.PLACE_PARENS_FOR_CONSTRUCTOR);
  }

  @Override
  protected @NotNull String getTabTitle() {
    return "Code Conversion";
  }
}
