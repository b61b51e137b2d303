// Stand-in for the IDE platform's ArrangementEngine: rearranges a file's entries by the match and grouping rules of its language's rearranger.
package com.intellij.psi.codeStyle.arrangement.engine;

import com.intellij.application.options.CodeStyle;
import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.arrangement.ArrangementEntry;
import com.intellij.psi.codeStyle.arrangement.ArrangementSettings;
import com.intellij.psi.codeStyle.arrangement.Rearranger;
import com.intellij.psi.codeStyle.arrangement.match.ArrangementSectionRule;
import com.intellij.psi.codeStyle.arrangement.match.StdArrangementMatchRule;
import com.intellij.psi.codeStyle.arrangement.model.ArrangementAtomMatchCondition;
import com.intellij.psi.codeStyle.arrangement.model.ArrangementCompositeMatchCondition;
import com.intellij.psi.codeStyle.arrangement.model.ArrangementMatchCondition;
import com.intellij.psi.codeStyle.arrangement.std.ArrangementStandardSettingsAware;
import com.intellij.psi.codeStyle.arrangement.std.StdArrangementRuleAliasToken;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

@com.intellij.openapi.components.Service
public final class ArrangementEngine {
  private static final LanguageExtension<Rearranger<?>> REARRANGERS = new LanguageExtension<>("com.intellij.lang.rearranger");

  /**
   * Rearranges the entries within the ranges (the language's default arrangement settings, as no others are set up here): at each level the
   * entries that follow no other go in the order of the first rule each matches (a rule that names an alias in the alias's order), each
   * followed by the entries that depend on it; the text between two entries keeps its place, with the blank lines the rearranger asks for.
   * Returns false when the file's language has no rearranger.
   */
  public boolean arrange(@NotNull PsiFile file, @NotNull Collection<? extends TextRange> ranges) {
    Rearranger<?> rearranger = REARRANGERS.forLanguage(file.getLanguage());
    // Arrangement settings in the code style are never read; the platform's engine takes them
    // first and uses the defaults only when they are missing.
    ArrangementSettings settings = rearranger instanceof ArrangementStandardSettingsAware aware ? aware.getDefaultSettings() : null;
    if (settings == null) return false;
    Document document = PsiDocumentManager.getInstance(file.getProject()).getDocument(file);
    new Run<>(rearranger, settings, CodeStyle.getSettings(file), document).arrange(file, ranges);
    return true;
  }

  private static final class Run<E extends ArrangementEntry> {
    private final Rearranger<E> rearranger;
    private final ArrangementSettings settings;
    private final CodeStyleSettings codeStyle;
    private final Document document;
    private final List<StdArrangementMatchRule> rules = new ArrayList<>();
    private String text;

    Run(Rearranger<E> rearranger, ArrangementSettings settings, CodeStyleSettings codeStyle, Document document) {
      this.rearranger = rearranger;
      this.settings = settings;
      this.codeStyle = codeStyle;
      this.document = document;
      for (ArrangementSectionRule section : settings.getSections()) rules.addAll(section.getMatchRules());
    }

    void arrange(PsiFile file, Collection<? extends TextRange> ranges) {
      List<E> entries = rearranger.parse(file, document, ranges, settings);
      text = document.getText();
      document.replaceString(0, text.length(), arrange(0, text.length(), entries, null));
      PsiDocumentManager.getInstance(file.getProject()).commitDocument(document);
    }

    @SuppressWarnings("unchecked")
    private String arrange(int start, int end, List<? extends ArrangementEntry> entries, @Nullable E parent) {
      if (entries.isEmpty()) return text.substring(start, end);
      List<ArrangementEntry> order = new ArrayList<>();
      entries.stream().filter(entry -> entry.getDependencies() == null || !entries.containsAll(entry.getDependencies()))
        .sorted(Comparator.comparingLong(this::rank)).forEach(entry -> addWithDependents(entry, entries, order));
      for (ArrangementEntry entry : entries) if (!order.contains(entry)) order.add(entry);
      StringBuilder result = new StringBuilder(text.substring(start, entries.get(0).getStartOffset()));
      for (int i = 0; i < order.size(); i++) {
        ArrangementEntry entry = order.get(i);
        result.append(arrange(entry.getStartOffset(), entry.getEndOffset(), entry.getChildren(), (E)entry));
        if (i + 1 == order.size()) break;
        String gap = text.substring(entries.get(i).getEndOffset(), entries.get(i + 1).getStartOffset());
        int blankLines = rearranger.getBlankLines(codeStyle, parent, (E)entry, (E)order.get(i + 1));
        result.append(blankLines >= 0 && gap.isBlank() && gap.contains("\n")
                      ? "\n".repeat(blankLines + 1) + gap.substring(gap.lastIndexOf('\n') + 1) : gap);
      }
      return result.append(text, entries.get(entries.size() - 1).getEndOffset(), end).toString();
    }

    /** The entry, then (in their order) the entries that must follow it, each with its own. */
    private static void addWithDependents(ArrangementEntry entry, List<? extends ArrangementEntry> entries, List<ArrangementEntry> order) {
      order.add(entry);
      for (ArrangementEntry other : entries) {
        List<? extends ArrangementEntry> dependencies = other.getDependencies();
        if (dependencies != null && dependencies.contains(entry) && !order.contains(other)) addWithDependents(other, entries, order);
      }
    }

    /** The index of the first rule that matches, then of the first matching rule of an alias it names; entries no rule matches go last. */
    private long rank(ArrangementEntry entry) {
      // Rules are tried in declared order; the platform's engine tries them by priority, so there
      // a more specific rule can win over an earlier one.
      for (int i = 0; i < rules.size(); i++) {
        if (entry.canBeMatched() && rules.get(i).getMatcher().isMatched(entry)) return (long)i << 16 | aliasRank(rules.get(i).getMatcher().getCondition(), entry);
      }
      return (long)rules.size() << 16;
    }

    private static int aliasRank(ArrangementMatchCondition condition, ArrangementEntry entry) {
      if (condition instanceof ArrangementCompositeMatchCondition composite) {
        for (ArrangementMatchCondition operand : composite.getOperands()) {
          int rank = aliasRank(operand, entry);
          if (rank > 0) return rank;
        }
      }
      else if (((ArrangementAtomMatchCondition)condition).getType() instanceof StdArrangementRuleAliasToken alias) {
        List<StdArrangementMatchRule> definitions = alias.getDefinitionRules();
        for (int i = 0; i < definitions.size(); i++) {
          if (definitions.get(i).getMatcher().isMatched(entry)) return i;
        }
      }
      return 0;
    }
  }
}
