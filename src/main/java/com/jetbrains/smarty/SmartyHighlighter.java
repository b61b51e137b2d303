package com.jetbrains.smarty;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.ex.util.LayerDescriptor;
import com.intellij.openapi.editor.ex.util.LayeredLexerEditorHighlighter;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypes;
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.webcore.template.TemplateLanguageFileUtil;
import com.jetbrains.smarty.lang.SmartyElementTypes;
import com.jetbrains.smarty.lang.SmartyTokenTypes;
import com.jetbrains.smarty.lang.lexer.SmartyLexer;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Editor highlighter of Smarty templates: Smarty tokens in Smarty colors, the template text
 * between them highlighted by the data language.
 */
public class SmartyHighlighter extends LayeredLexerEditorHighlighter {
  public SmartyHighlighter(@Nullable Project project, @Nullable VirtualFile file, @NotNull EditorColorsScheme colors) {
    // The base layer lexes Smarty tokens with the project's delimiters, as the parser does.
    super(new SmartyFileHighlighter(project), colors);
    // Without a project or a file the data language can't be looked up; a data language with no
    // associated file type also falls back to plain text.
    FileType dataFileType = project != null && file != null
                            ? TemplateLanguageFileUtil.getTemplateDataLanguage(project, file).getAssociatedFileType() : null;
    if (dataFileType == null) dataFileType = FileTypes.PLAIN_TEXT;
    // Only TEMPLATE_HTML_TEXT is rehighlighted by the data language; the empty separator joins the
    // data pieces with nothing between them.
    registerLayer(SmartyElementTypes.TEMPLATE_HTML_TEXT,
                  new LayerDescriptor(SyntaxHighlighterFactory.getSyntaxHighlighter(dataFileType, project, file), ""));
  }

  /** The Smarty tokens alone, with the project's delimiters. */
  public static class SmartyFileHighlighter extends SyntaxHighlighterBase {
    /**
     * Filled once in the static block and only read afterwards; a token missing from it maps to
     * null.
     */
    private static final Map<IElementType, TextAttributesKey> KEYS = new HashMap<>();

    static {
      fillMap(KEYS, SmartyTokenTypes.KEYWORDS, SmartyHighlighterData.KEYWORD);
      fillMap(KEYS, SmartyTokenTypes.OPERATORS, SmartyHighlighterData.OPERATION_SIGN);
      fillMap(KEYS, SmartyTokenTypes.STRING_LITERALS, SmartyHighlighterData.STRING);
      fillMap(KEYS, SmartyTokenTypes.BRACKETS, SmartyHighlighterData.BRACKETS);
      // Single tokens go in after the sets; a put here replaces a set's entry for the same token.
      KEYS.put(SmartyTokenTypes.COMMENT, SmartyHighlighterData.COMMENT);
      KEYS.put(SmartyTokenTypes.NUMBER, SmartyHighlighterData.NUMBER);
      KEYS.put(SmartyTokenTypes.IDENTIFIER, SmartyHighlighterData.IDENTIFIER);
      KEYS.put(SmartyTokenTypes.BAD_CHARACTER, SmartyHighlighterData.BAD_CHARACTER);
    }

    private final Project myProject;

    public SmartyFileHighlighter() {
      this(null);
    }

    public SmartyFileHighlighter(@Nullable Project project) {
      myProject = project;
    }

    @Override
    public @NotNull Lexer getHighlightingLexer() {
      // A new lexer per call, built with this highlighter's project.
      return SmartyLexer.createLexer(myProject);
    }

    /** Template text gets no Smarty color; every Smarty token gets the Smarty background under its own. */
    @Override
    public TextAttributesKey @NotNull [] getTokenHighlights(IElementType tokenType) {
      // Template text is left to the data-language layer to color.
      if (tokenType == SmartyElementTypes.TEMPLATE_HTML_TEXT) return TextAttributesKey.EMPTY_ARRAY;
      // pack puts SMARTY_TEMPLATE first and the token's key after it, so the token's color wins
      // where both set one; an unmapped token gets the background alone.
      return pack(SmartyHighlighterData.SMARTY_TEMPLATE, KEYS.get(tokenType));
    }
  }
}
