// Stand-in for the IDE platform's ArrangementUtil: helpers of the arrangement rules (entry type of a condition, line-wide ranges).
package com.intellij.psi.codeStyle.arrangement;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.codeStyle.arrangement.model.ArrangementAtomMatchCondition;
import com.intellij.psi.codeStyle.arrangement.model.ArrangementCompositeMatchCondition;
import com.intellij.psi.codeStyle.arrangement.model.ArrangementMatchCondition;
import com.intellij.psi.codeStyle.arrangement.std.ArrangementSettingsToken;
import com.intellij.psi.codeStyle.arrangement.std.StdArrangementTokens;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ArrangementUtil {
  private ArrangementUtil() { }

  /** The entry type the condition names, or null when it names none. */
  public static @Nullable ArrangementSettingsToken parseType(@NotNull ArrangementMatchCondition condition) {
    if (condition instanceof ArrangementAtomMatchCondition) {
      ArrangementSettingsToken type = ((ArrangementAtomMatchCondition)condition).getType();
      return StdArrangementTokens.EntryType.isEntryType(type) ? type : null;
    }
    if (condition instanceof ArrangementCompositeMatchCondition) {
      for (ArrangementMatchCondition operand : ((ArrangementCompositeMatchCondition)condition).getOperands()) {
        ArrangementSettingsToken type = parseType(operand);
        if (type != null) return type;
      }
    }
    return null;
  }

  /** Widens the range to the start of its first line and the end of its last line. */
  public static @NotNull TextRange expandToLineIfPossible(@NotNull TextRange range, @NotNull Document document) {
    int length = document.getTextLength();
    // Widens even past other code on the line, unlike the platform's version, which widens only
    // over blanks.
    if (range.getStartOffset() < 0 || range.getEndOffset() > length) return range;
    int start = document.getLineStartOffset(document.getLineNumber(range.getStartOffset()));
    int end = document.getLineEndOffset(document.getLineNumber(range.getEndOffset()));
    return new TextRange(Math.min(start, range.getStartOffset()), Math.max(end, range.getEndOffset()));
  }
}
