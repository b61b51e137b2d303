// Stand-in for the IDE platform's OccurrencesChooser: asks whether to replace this occurrence only or all of them. Without a screen the
// choice is the setting "refactoring.occurrences" ("no" or "all"; default the first choice, selected as the screen shows it).
package com.intellij.refactoring.introduce.inplace;

import com.intellij.openapi.editor.Editor;
import com.intellij.util.Consumer;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.Map;

public abstract class OccurrencesChooser<T> {
  public interface BaseReplaceChoice {
    boolean isAll();

    boolean isMultiple();

    @NotNull String formatDescription(int occurrencesCount);
  }

  public enum ReplaceChoice implements BaseReplaceChoice {
    NO("Replace this occurrence only"), NO_WRITE("Replace all occurrences but write"), ALL("Replace all {0} occurrences");

    private final String myDescription;

    ReplaceChoice(String description) {
      myDescription = description;
    }

    @Override
    public boolean isAll() {
      return this == ALL;
    }

    @Override
    public boolean isMultiple() {
      return this == ALL || this == NO_WRITE;
    }

    @Override
    public @NotNull String formatDescription(int occurrencesCount) {
      return java.text.MessageFormat.format(myDescription, occurrencesCount);
    }
  }

  private final Editor myEditor;

  protected OccurrencesChooser(Editor editor) {
    myEditor = editor;
  }

  public static <T> OccurrencesChooser<T> simpleChooser(Editor editor) {
    return new OccurrencesChooser<>(editor) {
    };
  }

  /** Picks one of the given choices (keys of occurrencesMap) and hands it to the callback. */
  public void showChooser(@NotNull Map<BaseReplaceChoice, List<T>> occurrencesMap, @NotNull Consumer<? super BaseReplaceChoice> callback) {
    if (occurrencesMap.isEmpty()) return;
    String wanted = System.getProperty("refactoring.occurrences", "");
    BaseReplaceChoice chosen = null;
    for (BaseReplaceChoice choice : occurrencesMap.keySet()) {
      if (wanted.equals("no") ? !choice.isMultiple() : wanted.equals("all") && choice.isAll()) chosen = choice;
    }
    if (chosen == null) chosen = occurrencesMap.keySet().iterator().next();
    callback.consume(chosen);
  }
}
