// Stand-in for the IntelliLang plug-in's DefaultLanguageInjector: puts the configured injections (Configuration) into the hosts their places accept.
package org.intellij.plugins.intelliLang.inject;

import com.intellij.lang.Language;
import com.intellij.lang.injection.MultiHostInjector;
import com.intellij.lang.injection.MultiHostRegistrar;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.util.TextRange;
import com.intellij.patterns.compiler.PatternClassBean;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;
import org.intellij.plugins.intelliLang.Configuration;
import org.intellij.plugins.intelliLang.inject.config.BaseInjection;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class DefaultLanguageInjector implements MultiHostInjector {
  private static final ExtensionPointName<PatternClassBean> PATTERN_CLASSES = ExtensionPointName.create("com.intellij.patterns.patternClass");

  @Override
  public void getLanguagesToInject(@NotNull MultiHostRegistrar registrar, @NotNull PsiElement context) {
    if (!(context instanceof PsiLanguageInjectionHost host) || !host.isValidHost()) return;
    for (BaseInjection injection : Configuration.getInstance().getAllInjections()) {
      LanguageInjectionSupport support = LanguageInjectionSupport.findById(injection.getSupportId());
      if (support != null && !(support.isApplicableTo(host) && support.useDefaultInjector(host))) continue;
      Language language = findLanguage(injection.getInjectedLanguageId());
      if (language == null || !injection.acceptsPsiElement(host, patternClasses(injection.getSupportId(), support))) continue;
      List<TextRange> area = injection.getInjectedArea(host);
      if (area.isEmpty()) continue;
      registrar.startInjecting(language);
      for (int i = 0; i < area.size(); i++) {
        registrar.addPlace(i == 0 ? injection.getPrefix() : "", i == area.size() - 1 ? injection.getSuffix() : "", host, area.get(i));
      }
      registrar.doneInjecting();
      return;
    }
  }

  /** The language of the id: one already created, else the language of the parser definition registered for the id. */
  private static Language findLanguage(@NotNull String id) {
    Language language = Language.findLanguageByID(id);
    if (language != null) return language;
    for (com.intellij.lang.LanguageExtensionPoint<com.intellij.lang.ParserDefinition> bean :
      ExtensionPointName.<com.intellij.lang.LanguageExtensionPoint<com.intellij.lang.ParserDefinition>>create("com.intellij.lang.parserDefinition").getExtensionList()) {
      if (id.equals(bean.language)) return bean.getInstance().getFileNodeType().getLanguage();
    }
    return null;
  }

  /** The classes whose static methods the places of the injector's injections call: the support's and those registered under its id. */
  private static @NotNull List<Class<?>> patternClasses(@NotNull String injectorId, LanguageInjectionSupport support) {
    List<Class<?>> classes = new ArrayList<>();
    if (support != null) classes.addAll(List.of(support.getPatternClasses()));
    for (PatternClassBean bean : PATTERN_CLASSES.getExtensionList()) {
      if (!injectorId.equals(bean.alias)) continue;
      try {
        classes.add(Class.forName(bean.className, true, DefaultLanguageInjector.class.getClassLoader()));
      }
      catch (ClassNotFoundException e) {
        throw new IllegalStateException("no pattern class " + bean.className, e);
      }
    }
    classes.add(com.intellij.patterns.PlatformPatterns.class);
    return classes;
  }

  @Override
  public @NotNull List<? extends Class<? extends PsiElement>> elementsToInjectIn() {
    return List.of(PsiLanguageInjectionHost.class);
  }
}
