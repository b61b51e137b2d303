/*
 * Registers Blade code style settings: it binds the provider to BladeLanguage, gives the settings
 * preview a sample template and supplies the smart indent options editor.
 */
package com.jetbrains.php.blade.formatter;

import com.intellij.application.options.IndentOptionsEditor;
import com.intellij.application.options.SmartIndentOptionsEditor;
import com.intellij.lang.Language;
import com.intellij.psi.codeStyle.LanguageCodeStyleSettingsProvider;
import com.jetbrains.php.blade.BladeLanguage;

import org.jetbrains.annotations.NotNull;

public class BladeLanguageCodeStyleSettingsProvider extends LanguageCodeStyleSettingsProvider {

  @NotNull
  @Override
  public Language getLanguage() {
    return BladeLanguage.INSTANCE;
  }

  @Override
  public String getCodeSample(@NotNull SettingsType settingsType) {
    // The sample nests a foreach inside a div inside a section, so the preview shows indentation
    // across several levels of mixed directives and tags.
    return "@section(\"messages\")\n" +
           "    <div class=\"alert success\">\n" +
           "        <p><strong>Success!</strong></p>\n" +
           "        @foreach ($success->all('<p>:message</p>') as $msg)\n" +
           "            {{ $msg }}\n" +
           "        @endforeach\n" +
           "    </div>\n" +
           "@show";
  }

  @Override
  public IndentOptionsEditor getIndentOptionsEditor() {
    // Supplies SmartIndentOptionsEditor, the indent panel with more options than the basic
    // IndentOptionsEditor.
    return new SmartIndentOptionsEditor();
  }
}
