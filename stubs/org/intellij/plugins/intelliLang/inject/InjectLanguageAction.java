// Stand-in for the IDE platform IntelliLang plug-in's InjectLanguageAction: here only the list of what can be injected.
package org.intellij.plugins.intelliLang.inject;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.psi.injection.Injectable;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class InjectLanguageAction {
  private InjectLanguageAction() {
  }

  /** Every registered language that can be parsed (so can be injected), by id. */
  public static @NotNull List<Injectable> getAllInjectables() {
    List<Injectable> result = new ArrayList<>();
    for (Language language : Language.getRegisteredLanguages()) {
      if (language == Language.ANY || language.getID().isEmpty()) continue;
      if (LanguageParserDefinitions.INSTANCE.forLanguage(language) == null) continue;
      result.add(Injectable.fromLanguage(language));
    }
    Collections.sort(result);
    return result;
  }
}
