/*
 * Adds a PHP-only checkbox to the shared smart-indent options panel and keeps it in step with the
 * INDENT_CODE_IN_PHP_TAGS flag of the PHP custom code style settings. Each override first lets the
 * base editor handle the common indent options and then handles the checkbox. addComponents must
 * run before isModified, apply or reset, because until then the checkbox field is null.
 */
package com.jetbrains.php.lang.formatter.ui;

import com.intellij.application.options.SmartIndentOptionsEditor;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.formatter.PhpCodeStyleSettings;

import javax.swing.JCheckBox;

import org.jetbrains.annotations.NotNull;

public class PhpSmartIndentOptionsEditor extends SmartIndentOptionsEditor {

  /**
   * Created in addComponents; holds the working value of INDENT_CODE_IN_PHP_TAGS until apply
   * copies it into the settings.
   */
  private JCheckBox myIndentInPhp;

  @Override
  protected void addComponents() {
    super.addComponents();

    myIndentInPhp = new JCheckBox(PhpBundle.message("php.smart.indent.codestyle.indent.in.php"));
    add(myIndentInPhp);
  }

  @Override
  public boolean isModified(CodeStyleSettings settings, CommonCodeStyleSettings.IndentOptions options) {
    PhpCodeStyleSettings phpCodeStyleSettings = settings.getCustomSettings(PhpCodeStyleSettings.class);
    // Reports a change if either the base indent options or the checkbox differ from the stored
    // flag.
    return super.isModified(settings, options) ||
           isFieldModified(myIndentInPhp, phpCodeStyleSettings.INDENT_CODE_IN_PHP_TAGS);
  }

  @Override
  public void apply(CodeStyleSettings settings, CommonCodeStyleSettings.IndentOptions options) {
    super.apply(settings, options);

    PhpCodeStyleSettings phpCodeStyleSettings = settings.getCustomSettings(PhpCodeStyleSettings.class);
    phpCodeStyleSettings.INDENT_CODE_IN_PHP_TAGS = myIndentInPhp.isSelected();
  }

  @Override
  public void reset(@NotNull CodeStyleSettings settings, @NotNull CommonCodeStyleSettings.IndentOptions options) {
    super.reset(settings, options);

    PhpCodeStyleSettings phpCodeStyleSettings = settings.getCustomSettings(PhpCodeStyleSettings.class);
    myIndentInPhp.setSelected(phpCodeStyleSettings.INDENT_CODE_IN_PHP_TAGS);
  }
}
