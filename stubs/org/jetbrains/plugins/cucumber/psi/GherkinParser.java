// Stand-in for the platform's Cucumber plug-in: the Gherkin parser (feature, background, scenarios and outlines, steps with tables and doc strings, examples).
package org.jetbrains.plugins.cucumber.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

import static org.jetbrains.plugins.cucumber.psi.GherkinTokenTypes.*;

public class GherkinParser implements PsiParser {
  private PsiBuilder myBuilder;
  private CharSequence myText;
  private int myLastEnd;

  @Override
  public @NotNull ASTNode parse(@NotNull IElementType root, @NotNull PsiBuilder builder) {
    myBuilder = builder;
    myText = builder.getOriginalText();
    PsiBuilder.Marker file = builder.mark();
    while (!builder.eof()) {
      PsiBuilder.Marker start = builder.mark();
      skipTags();
      if (builder.getTokenType() == FEATURE_KEYWORD) {
        start.rollbackTo();
        parseFeature();
      }
      else {
        start.drop();
        if (!builder.eof()) advance();
      }
    }
    file.done(root);
    return builder.getTreeBuilt();
  }

  private void advance() {
    myLastEnd = myBuilder.getCurrentOffset() + (myBuilder.getTokenText() == null ? 0 : myBuilder.getTokenText().length());
    myBuilder.advanceLexer();
  }

  private boolean onSameLine() {
    for (int i = myLastEnd; i < myBuilder.getCurrentOffset() && i < myText.length(); i++) {
      if (myText.charAt(i) == '\n') return false;
    }
    return true;
  }

  private void skipTags() {
    while (myBuilder.getTokenType() == TAG) {
      PsiBuilder.Marker tag = myBuilder.mark();
      advance();
      tag.done(GherkinElementTypes.TAG);
    }
  }

  private void parseFeature() {
    PsiBuilder.Marker feature = myBuilder.mark();
    skipTags();
    advance();
    while (!myBuilder.eof() && myBuilder.getTokenType() != FEATURE_KEYWORD) {
      PsiBuilder.Marker start = myBuilder.mark();
      skipTags();
      IElementType type = myBuilder.getTokenType();
      if (type == SCENARIO_KEYWORD || type == BACKGROUND_KEYWORD || type == SCENARIO_OUTLINE_KEYWORD) {
        start.rollbackTo();
        parseStepsHolder();
      }
      else {
        start.drop();
        if (!myBuilder.eof()) advance();
      }
    }
    feature.done(GherkinElementTypes.FEATURE);
  }

  private void parseStepsHolder() {
    PsiBuilder.Marker holder = myBuilder.mark();
    skipTags();
    boolean outline = myBuilder.getTokenType() == SCENARIO_OUTLINE_KEYWORD;
    advance();
    while (!myBuilder.eof()) {
      IElementType type = myBuilder.getTokenType();
      if (type == STEP_KEYWORD) {
        parseStep();
      }
      else if (type == EXAMPLES_KEYWORD) {
        parseExamples();
      }
      else if (type == TAG || type == SCENARIO_KEYWORD || type == BACKGROUND_KEYWORD || type == SCENARIO_OUTLINE_KEYWORD
               || type == FEATURE_KEYWORD) {
        if (type == TAG && isTagOfExamples()) {
          parseExamples();
          continue;
        }
        break;
      }
      else {
        advance();
      }
    }
    holder.done(outline ? GherkinElementTypes.SCENARIO_OUTLINE : GherkinElementTypes.SCENARIO);
  }

  private boolean isTagOfExamples() {
    PsiBuilder.Marker probe = myBuilder.mark();
    while (myBuilder.getTokenType() == TAG) myBuilder.advanceLexer();
    boolean examples = myBuilder.getTokenType() == EXAMPLES_KEYWORD;
    probe.rollbackTo();
    return examples;
  }

  private void parseStep() {
    PsiBuilder.Marker step = myBuilder.mark();
    advance();
    while (!myBuilder.eof() && myBuilder.getTokenType() == TEXT && onSameLine()) advance();
    if (myBuilder.getTokenType() == PYSTRING) {
      PsiBuilder.Marker pystring = myBuilder.mark();
      advance();
      pystring.done(GherkinElementTypes.PYSTRING);
    }
    else if (myBuilder.getTokenType() == PIPE) {
      parseTable();
    }
    step.done(GherkinElementTypes.STEP);
  }

  private void parseExamples() {
    PsiBuilder.Marker examples = myBuilder.mark();
    skipTags();
    advance();
    while (!myBuilder.eof() && myBuilder.getTokenType() == TEXT) advance();
    if (myBuilder.getTokenType() == PIPE) parseTable();
    examples.done(GherkinElementTypes.EXAMPLES_BLOCK);
  }

  private void parseTable() {
    PsiBuilder.Marker table = myBuilder.mark();
    boolean header = true;
    while (myBuilder.getTokenType() == PIPE) {
      PsiBuilder.Marker row = myBuilder.mark();
      advance();
      while (!myBuilder.eof() && (myBuilder.getTokenType() == PIPE || myBuilder.getTokenType() == TABLE_CELL) && onSameLine()) {
        if (myBuilder.getTokenType() == TABLE_CELL) {
          PsiBuilder.Marker cell = myBuilder.mark();
          advance();
          cell.done(GherkinElementTypes.TABLE_CELL);
        }
        else {
          advance();
        }
      }
      row.done(header ? GherkinElementTypes.TABLE_HEADER_ROW : GherkinElementTypes.TABLE_ROW);
      header = false;
    }
    table.done(GherkinElementTypes.TABLE);
  }
}
