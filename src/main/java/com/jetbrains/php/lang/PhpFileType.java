/*
 * Defines the single PHP file type, with its name, description, icon and extensions, plus an
 * editor highlighter provider. The provider builds a PhpHighlighter around a base lexer chosen by
 * getBaseLexer from the virtual file. Interactive debugger console files get a code-fragment
 * lexer. A null file, or a light file that is flagged INJECTED_FRAGMENT or whose language is a
 * kind of injectable PHP, gets a lexer that accepts a missing open tag. All other files get null.
 */
package com.jetbrains.php.lang;

import com.intellij.lang.Language;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.fileTypes.EditorHighlighterProvider;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.ultimate.PluginVerifier;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.debug.PhpDebuggerEditorsProvider;
import com.jetbrains.php.lang.highlighter.PhpHighlighter;
import com.jetbrains.php.lang.lexer.PhpCodeFragmentLexer;
import com.jetbrains.php.lang.parser.PhpInjectableParserDefinition;

import icons.PhpIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpFileType extends LanguageFileType {
  public static final PhpFileType INSTANCE = new PhpFileType();

  /**
   * User-data flag on a light virtual file; when set to TRUE, highlighting uses the
   * optional-open-tag lexer.
   */
  public static final Key<Boolean> INJECTED_FRAGMENT = Key.create("php-injected-fragment");

  private PhpFileType() {
    super(PhpLanguage.INSTANCE);
    // The plugin check runs only when an application exists, so creating INSTANCE without a
    // running application skips it.
    if (ApplicationManager.getApplication() != null) PluginVerifier.verifyUltimatePlugin();
  }

  @Nullable
  private static Lexer getBaseLexer(@Nullable Project project, @Nullable VirtualFile virtualFile) {
    // The console test comes first, so a console file gets the fragment lexer even when it is a
    // light file.
    if (virtualFile == null || !PhpDebuggerEditorsProvider.isInteractiveConsole(virtualFile)) {
      if (virtualFile instanceof LightVirtualFile) {
        final Language language = ((LightVirtualFile)virtualFile).getLanguage();
        // Either the flag or an injectable PHP language is enough; a light file with neither falls
        // through to null.
        if (virtualFile.getUserData(INJECTED_FRAGMENT) == Boolean.TRUE ||
            language != null && language.isKindOf(PhpLanguage.INJECTABLE_INSTANCE)) {
          return new PhpInjectableParserDefinition.PhpWithOptionalOpenTagLexer();
        }
      }
      else if (virtualFile == null) {
        // With no file to inspect, such as a bare editor, the optional-open-tag lexer is used.
        return new PhpInjectableParserDefinition.PhpWithOptionalOpenTagLexer();
      }
    }
    else {
      return new PhpCodeFragmentLexer(project);
    }

    // Regular files on disk reach here and pass null as the base lexer.
    return null;
  }

  public @NotNull String getName() {
    return "PHP";
  }

  @Override
  public @NotNull String getDescription() {
    return PhpBundle.message("filetype.php.description");
  }

  @Override
  public @NotNull String getDefaultExtension() {
    return "php";
  }

  @Override
  public Icon getIcon() {
    return PhpIcons.PhpIcon;
  }

  @NonNls
  @Override
  public String @NotNull [] getExtensions() {
    // The default extension comes first, followed by the alternative PHP and template extensions.
    return new String[] {getDefaultExtension(), "php5", "php4", "phtml", "inc", "hphp", "module", "ctp"};
  }

  public static class PhpEditorHighlighterProvider implements EditorHighlighterProvider {
 
    @Override
    public EditorHighlighter getEditorHighlighter(@Nullable Project project,
                                                  @NotNull FileType fileType,
                                                  @Nullable VirtualFile virtualFile,
                                                  @NotNull EditorColorsScheme colors) {
      // The project and file are passed through to both the highlighter and the lexer choice, so
      // the same file always gets the same lexer.
      return new PhpHighlighter(project, virtualFile, colors, PhpFileType.getBaseLexer(project, virtualFile));
    }
  }
}
