/*
 * Registers Smarty with IntelliLang language injection under the id "smarty". It supplies
 * SmartyPatterns for injection rules, accepts only SmartyTag hosts, and uses the default injector
 * for them.
 */
package com.jetbrains.smarty.lang.injection;

import com.intellij.psi.PsiLanguageInjectionHost;
import com.jetbrains.smarty.lang.psi.SmartyTag;

import org.intellij.plugins.intelliLang.inject.AbstractLanguageInjectionSupport;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SmartyLanguageInjectionSupport extends AbstractLanguageInjectionSupport {
  /**
   * getId returns this value, and it is the key injection settings use for this support.
   */
  public static final String ID = "smarty";

  @NotNull
  public String getId() {
    return ID;
  }

  @Override
  public Class @NotNull [] getPatternClasses() {
    //noinspection ConstantConditions
    return new Class[]{SmartyPatterns.class};
  }

  @Override
  public boolean useDefaultInjector(PsiLanguageInjectionHost host) {
    return true;
  }

  public boolean isApplicableTo(PsiLanguageInjectionHost host) {
    return host instanceof SmartyTag;
  }

  @Nullable
  public String getHelpId() {
    return "reference.settings.injection.language.injection.settings.generic.smarty";
  }
}
