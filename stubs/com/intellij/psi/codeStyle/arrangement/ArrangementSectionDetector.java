// Stand-in for the IDE platform's ArrangementSectionDetector: finds the comments that start or end a section of the arrangement rules.
package com.intellij.psi.codeStyle.arrangement;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.arrangement.match.ArrangementSectionRule;
import com.intellij.psi.codeStyle.arrangement.std.ArrangementSettingsToken;
import com.intellij.psi.codeStyle.arrangement.std.StdArrangementTokens;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.Consumer;

public class ArrangementSectionDetector {
  private final @Nullable Document myDocument;
  private final @NotNull ArrangementSettings mySettings;
  private final @NotNull Consumer<ArrangementSectionEntryTemplate> mySectionEntryProducer;

  public ArrangementSectionDetector(@Nullable Document document, @NotNull ArrangementSettings settings,
                                    @NotNull Consumer<ArrangementSectionEntryTemplate> producer) {
    myDocument = document;
    mySettings = settings;
    mySectionEntryProducer = producer;
  }

  /** Hands a section entry to the producer and returns true when the comment is a section's start or end comment. */
  public boolean processComment(@NotNull PsiComment comment) {
    String text = comment.getText().trim();
    for (ArrangementSectionRule rule : mySettings.getSections()) {
      ArrangementSettingsToken token = null;
      // Any rule's end comment counts as a section end even when no section is open, unlike the
      // platform's detector, which matches an end only against the section opened last.
      if (text.equals(trim(rule.getStartComment()))) token = StdArrangementTokens.Section.START_SECTION;
      else if (text.equals(trim(rule.getEndComment()))) token = StdArrangementTokens.Section.END_SECTION;
      if (token != null) {
        TextRange range = comment.getTextRange();
        if (myDocument != null) range = ArrangementUtil.expandToLineIfPossible(range, myDocument);
        mySectionEntryProducer.accept(new ArrangementSectionEntryTemplate(comment, token, range, text));
        return true;
      }
    }
    return false;
  }

  private static @Nullable String trim(@Nullable String s) {
    return s == null ? null : s.trim();
  }

  public static class ArrangementSectionEntryTemplate {
    private final PsiElement myElement;
    private final ArrangementSettingsToken myToken;
    private final TextRange myTextRange;
    private final String myText;

    public ArrangementSectionEntryTemplate(@NotNull PsiElement element, @NotNull ArrangementSettingsToken token,
                                           @NotNull TextRange range, @NotNull String text) {
      myElement = element;
      myToken = token;
      myTextRange = range;
      myText = text;
    }

    public @NotNull PsiElement getElement() { return myElement; }

    public @NotNull ArrangementSettingsToken getToken() { return myToken; }

    public @NotNull TextRange getTextRange() { return myTextRange; }

    public @NotNull String getText() { return myText; }
  }
}
