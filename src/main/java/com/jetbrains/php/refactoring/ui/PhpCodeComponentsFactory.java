/*
 * Builds editors that show PHP code with PHP colouring inside refactoring dialogs.
 * createPhpMethodSignaturePreview returns a signature preview whose editor is passed through
 * setPhpCodeFragmentHighlighter, which can also be applied to any other EditorEx.
 */
package com.jetbrains.php.refactoring.ui;

import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.project.Project;
import com.intellij.refactoring.ui.MethodSignatureComponent;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.highlighter.PhpHighlighter;
import com.jetbrains.php.lang.highlighter.PhpHighlightingData;
import com.jetbrains.php.lang.parser.PhpInjectableParserDefinition;

import org.jetbrains.annotations.NotNull;

public class PhpCodeComponentsFactory {

  @NotNull
  public static MethodSignatureComponent createPhpMethodSignaturePreview(final Project project) {
    // The preview starts with empty text. getFileName uses PHP's default extension, giving a name
    // such as "dummy.php".
    return new MethodSignatureComponent("", project, PhpFileType.INSTANCE) {
      @NotNull
      @Override
      protected String getFileName() {
        return "dummy." + PhpFileType.INSTANCE.getDefaultExtension();
      }

      @NotNull
      @Override
      protected EditorEx createEditor() {
        return setPhpCodeFragmentHighlighter(super.createEditor());
      }
    };
  }

  /**
   * Derives a scheme bound to the editor from the global scheme and reads the PHP_SCRIPTING
   * foreground before anything changes. It then installs a PhpHighlighter over that scheme and
   * replaces PHP_SCRIPTING in the editor's own scheme with attributes that carry only that
   * foreground, so that key loses any background or font style. Returns the same editor for
   * chaining.
   */
  public static EditorEx setPhpCodeFragmentHighlighter(EditorEx editor) {
    EditorColorsScheme colorScheme = editor.createBoundColorSchemeDelegate(EditorColorsManager.getInstance().getGlobalScheme());
    TextAttributes attributes = new TextAttributes();
    attributes.setForegroundColor(colorScheme.getAttributes(PhpHighlightingData.PHP_SCRIPTING).getForegroundColor());

    editor.setHighlighter(new PhpHighlighter(editor.getProject(), editor.getVirtualFile(), colorScheme, new PhpInjectableParserDefinition.PhpWithOptionalOpenTagLexer()));

    editor.getColorsScheme().setAttributes(PhpHighlightingData.PHP_SCRIPTING, attributes);
    return editor;
  }
}
