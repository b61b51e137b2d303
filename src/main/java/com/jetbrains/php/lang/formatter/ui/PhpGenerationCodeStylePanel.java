package com.jetbrains.php.lang.formatter.ui;

import com.intellij.application.options.CodeStyleAbstractPanel;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.formatter.PhpCodeStyleSettings;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.refactoring.PhpNameStyle;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.awt.GridLayout;

/**
 * The code style tab of the options used when code is generated: default field visibility, the
 * order and naming of getters and setters, variable naming and fully qualified names in PHPDoc.
 */
public class PhpGenerationCodeStylePanel extends CodeStyleAbstractPanel {
  /**
   * Every enum constant is an item, so resetImpl can select any non-null stored value. Comparing
   * with != in isModified is sound because the items are the constants themselves.
   */
  private final JComboBox<PhpModifier.Access> myFieldsVisibility = new JComboBox<>(PhpModifier.Access.values());
  private final JComboBox<PhpCodeStyleSettings.GettersSettersOrderStyle> myGettersSettersOrder =
    new JComboBox<>(PhpCodeStyleSettings.GettersSettersOrderStyle.values());
  private final JComboBox<PhpNameStyle.Style> myGettersSettersNaming = new JComboBox<>(PhpNameStyle.Style.values());
  private final JComboBox<PhpNameStyle.Style> myVariableNaming = new JComboBox<>(PhpNameStyle.Style.values());
  private final JCheckBox myUseFqcnInPhpDoc = new JCheckBox("Use fully qualified class names in PHPDoc");
  /**
   * Two columns of label and control pairs. The check box added last sits alone in the first cell
   * of its row.
   */
  private final JPanel myPanel = new JPanel(new GridLayout(0, 2, 4, 4));

  protected PhpGenerationCodeStylePanel(@NotNull CodeStyleSettings settings) {
    super(settings);
    myPanel.add(new JLabel("Default visibility of fields:"));
    myPanel.add(myFieldsVisibility);
    myPanel.add(new JLabel("Getters and setters order:"));
    myPanel.add(myGettersSettersOrder);
    myPanel.add(new JLabel("Getters and setters naming:"));
    myPanel.add(myGettersSettersNaming);
    myPanel.add(new JLabel("Variable naming:"));
    myPanel.add(myVariableNaming);
    myPanel.add(myUseFqcnInPhpDoc);
    // Fills the controls from the given settings before the panel is first shown.
    resetImpl(settings);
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
    // The combo holds only the enum's constants, so the cast holds. With nothing selected, null is
    // stored.
    phpSettings.FIELDS_DEFAULT_VISIBILITY = (PhpModifier.Access)myFieldsVisibility.getSelectedItem();
    phpSettings.GETTERS_SETTERS_ORDER_STYLE = (PhpCodeStyleSettings.GettersSettersOrderStyle)myGettersSettersOrder.getSelectedItem();
    phpSettings.GETTERS_SETTERS_NAMING_STYLE = (PhpNameStyle.Style)myGettersSettersNaming.getSelectedItem();
    phpSettings.VARIABLE_NAMING_STYLE = (PhpNameStyle.Style)myVariableNaming.getSelectedItem();
    phpSettings.PHPDOC_USE_FQCN = myUseFqcnInPhpDoc.isSelected();
  }

  @Override
  public boolean isModified(CodeStyleSettings settings) {
    PhpCodeStyleSettings phpSettings = settings.getCustomSettings(PhpCodeStyleSettings.class);
    return phpSettings.FIELDS_DEFAULT_VISIBILITY != myFieldsVisibility.getSelectedItem() ||
           phpSettings.GETTERS_SETTERS_ORDER_STYLE != myGettersSettersOrder.getSelectedItem() ||
           phpSettings.GETTERS_SETTERS_NAMING_STYLE != myGettersSettersNaming.getSelectedItem() ||
           phpSettings.VARIABLE_NAMING_STYLE != myVariableNaming.getSelectedItem() ||
           phpSettings.PHPDOC_USE_FQCN != myUseFqcnInPhpDoc.isSelected();
  }

  @Override
  public @Nullable JComponent getPanel() {
    return myPanel;
  }

  @Override
  protected void resetImpl(CodeStyleSettings settings) {
    PhpCodeStyleSettings phpSettings = settings.getCustomSettings(PhpCodeStyleSettings.class);
    // A value that is not among the items leaves the selection as it was. isModified then reports
    // a change until apply runs.
    myFieldsVisibility.setSelectedItem(phpSettings.FIELDS_DEFAULT_VISIBILITY);
    myGettersSettersOrder.setSelectedItem(phpSettings.GETTERS_SETTERS_ORDER_STYLE);
    myGettersSettersNaming.setSelectedItem(phpSettings.GETTERS_SETTERS_NAMING_STYLE);
    myVariableNaming.setSelectedItem(phpSettings.VARIABLE_NAMING_STYLE);
    myUseFqcnInPhpDoc.setSelected(phpSettings.PHPDOC_USE_FQCN);
  }

  @Override
  protected @NotNull String getTabTitle() {
    return PhpBundle.message("php.generation.code.style.title");
  }
}
