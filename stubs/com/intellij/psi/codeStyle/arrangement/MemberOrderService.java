// Stand-in for the IDE platform's MemberOrderService: where a new class member goes by the arrangement rules of the class's language.
package com.intellij.psi.codeStyle.arrangement;

import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.codeStyle.arrangement.match.ArrangementSectionRule;
import com.intellij.psi.codeStyle.arrangement.match.StdArrangementMatchRule;
import com.intellij.psi.codeStyle.arrangement.std.ArrangementStandardSettingsAware;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

@com.intellij.openapi.components.Service
public class MemberOrderService {
  private static final LanguageExtension<Rearranger<?>> REARRANGERS = new LanguageExtension<>("com.intellij.lang.rearranger");

  /**
   * The member after which the new one goes: the last member of the context whose first matching arrangement rule (of the language's
   * rearranger, with its default settings, as no others are set up here) comes no later than the new member's; the context itself when
   * the new member goes before all of them; null when the language has no rearranger or the new member is no arrangement entry.
   */
  public @Nullable PsiElement getAnchor(@NotNull PsiElement member, @NotNull CommonCodeStyleSettings settings, @NotNull PsiElement context) {
    // The settings argument is never read: the platform's service takes the arrangement settings
    // from it first, but this one always uses the defaults.
    Rearranger<?> rearranger = REARRANGERS.forLanguage(context.getLanguage());
    ArrangementSettings arrangement = rearranger instanceof ArrangementStandardSettingsAware aware ? aware.getDefaultSettings() : null;
    return arrangement == null ? null : getAnchor(rearranger, arrangement, member, context);
  }

  private static <E extends ArrangementEntry> @Nullable PsiElement getAnchor(@NotNull Rearranger<E> rearranger, @NotNull ArrangementSettings arrangement,
                                                                           @NotNull PsiElement member, @NotNull PsiElement context) {
    Pair<E, List<E>> parsed = rearranger.parseWithNew(context, null, List.of(context.getTextRange()), member, arrangement);
    if (parsed == null) return null;
    List<? extends ArrangementEntry> members = parsed.second;
    // the context's own entry (a class) holds the members
    if (members.size() == 1 && members.get(0).getStartOffset() <= context.getTextOffset() && context.getTextOffset() < members.get(0).getEndOffset()) {
      members = members.get(0).getChildren();
    }
    List<StdArrangementMatchRule> rules = new ArrayList<>();
    for (ArrangementSectionRule section : arrangement.getSections()) rules.addAll(section.getMatchRules());
    int rank = rank(rules, parsed.first);
    ArrangementEntry anchor = null;
    for (ArrangementEntry entry : members) {
      if (rank(rules, entry) <= rank) anchor = entry;
    }
    if (anchor == null) return context;
    PsiFile file = context.getContainingFile();
    PsiElement element = file.findElementAt(anchor.getEndOffset() - 1);
    while (element != null && element.getParent() != context) element = element.getParent();
    return element;
  }

  /** The index of the first rule that matches the entry, or the number of rules when none does. */
  private static int rank(@NotNull List<StdArrangementMatchRule> rules, @NotNull ArrangementEntry entry) {
    for (int i = 0; i < rules.size(); i++) {
      if (rules.get(i).getMatcher().isMatched(entry)) return i;
    }
    return rules.size();
  }
}
