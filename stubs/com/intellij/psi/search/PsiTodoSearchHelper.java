// Stand-in for the IDE platform's PsiTodoSearchHelper: finds TODO and FIXME items in the comments of a file.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PsiTodoSearchHelper {
  /** The platform's default patterns: the word TODO or FIXME and the rest of its line. */
  private static final Pattern TODO = Pattern.compile("\\b(?:todo|fixme)\\b[^\\r\\n]*", Pattern.CASE_INSENSITIVE);
  private static final PsiTodoSearchHelper INSTANCE = new PsiTodoSearchHelper();
  private static final com.intellij.openapi.extensions.ExtensionPointName<com.intellij.psi.impl.search.IndexPatternBuilder> INDEX_PATTERN_BUILDERS =
    com.intellij.openapi.extensions.ExtensionPointName.create("com.intellij.indexPatternBuilder");

  public static @NotNull PsiTodoSearchHelper getInstance(@NotNull Project project) { return INSTANCE; }

  public TodoItem @NotNull [] findTodoItems(@NotNull PsiFile file) {
    List<TodoItem> items = new ArrayList<>();
    // a registered index pattern builder that handles the file finds its comments with its lexer
    if (com.intellij.openapi.application.ApplicationManager.getApplication() != null) {
      for (com.intellij.psi.impl.search.IndexPatternBuilder builder : INDEX_PATTERN_BUILDERS.getExtensionList()) {
        com.intellij.lexer.Lexer lexer = builder.getIndexingLexer(file);
        com.intellij.psi.tree.TokenSet comments = builder.getCommentTokenSet(file);
        if (lexer == null || comments == null) continue;
        CharSequence text = file.getViewProvider().getContents();
        for (lexer.start(text); lexer.getTokenType() != null; lexer.advance()) {
          com.intellij.psi.tree.IElementType type = lexer.getTokenType();
          if (!comments.contains(type)) continue;
          int start = lexer.getTokenStart() + builder.getCommentStartDelta(type);
          int end = lexer.getTokenEnd() - builder.getCommentEndDelta(type);
          if (end <= start) continue;
          Matcher m = TODO.matcher(text.subSequence(start, end));
          while (m.find()) {
            TextRange range = new TextRange(start + m.start(), start + m.end());
            items.add(new TodoItem() {
              @Override public @NotNull PsiFile getFile() { return file; }

              @Override public @NotNull TextRange getTextRange() { return range; }
            });
          }
        }
        return items.toArray(TodoItem.EMPTY_ARRAY);
      }
    }
    file.accept(new PsiRecursiveElementWalkingVisitor() {
      @Override
      public void visitElement(@NotNull PsiElement element) {
        if (element instanceof PsiComment) {
          int start = element.getTextRange().getStartOffset();
          // a block comment's closing (by the language's commenter) is no part of its text
          String text = element.getText();
          com.intellij.lang.Commenter commenter = com.intellij.lang.LanguageCommenters.INSTANCE.forLanguage(element.getLanguage());
          String prefix = commenter == null ? null : commenter.getBlockCommentPrefix(), suffix = commenter == null ? null : commenter.getBlockCommentSuffix();
          if (prefix != null && suffix != null && text.startsWith(prefix) && text.endsWith(suffix) && text.length() >= prefix.length() + suffix.length()) {
            text = text.substring(0, text.length() - suffix.length());
          }
          else if (suffix == null) {
            // no commenter says it: the closing is the end of the comment that mirrors its opening ("{*" ... "*}")
            String opening = text.substring(0, text.length() - text.replaceFirst("^[^\\w\\s]+", "").length());
            String closing = text.substring(text.replaceFirst("[^\\w\\s]+$", "").length());
            StringBuilder mirrored = new StringBuilder();
            for (int i = opening.length() - 1; i >= 0; i--) {
              int bracket = "({[<".indexOf(opening.charAt(i));
              mirrored.append(bracket >= 0 ? ")}]>".charAt(bracket) : opening.charAt(i));
            }
            while (!closing.isEmpty() && !mirrored.toString().endsWith(closing)) closing = closing.substring(1);
            text = text.substring(0, text.length() - closing.length());
          }
          Matcher m = TODO.matcher(text);
          while (m.find()) {
            TextRange range = new TextRange(start + m.start(), start + m.end());
            items.add(new TodoItem() {
              @Override public @NotNull PsiFile getFile() { return file; }

              @Override public @NotNull TextRange getTextRange() { return range; }
            });
          }
        }
        super.visitElement(element);
      }
    });
    return items.toArray(TodoItem.EMPTY_ARRAY);
  }

  public int getTodoItemsCount(@NotNull PsiFile file) { return findTodoItems(file).length; }
}
