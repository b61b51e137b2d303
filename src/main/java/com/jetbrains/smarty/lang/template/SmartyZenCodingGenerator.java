/*
 * Turns on Emmet expansion in Smarty templates by reusing the XML generator, but only where the
 * caret context is a Smarty element of token type TAG_END.
 */
package com.jetbrains.smarty.lang.template;

import com.intellij.codeInsight.template.CustomTemplateCallback;
import com.intellij.codeInsight.template.emmet.generators.XmlZenCodingGeneratorImpl;
import com.intellij.openapi.options.Configurable;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.smarty.SmartyLanguage;
import com.jetbrains.smarty.lang.SmartyTokenTypes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SmartyZenCodingGenerator extends XmlZenCodingGeneratorImpl {
  @Override
  public boolean isMyContext(@NotNull CustomTemplateCallback callback, boolean wrapping) {
    final PsiElement context = callback.getContext();
    // Both checks must pass: the language alone would also match other positions in a Smarty file.
    return context.getLanguage().is(SmartyLanguage.INSTANCE) && PhpPsiUtil.isOfType(context, SmartyTokenTypes.TAG_END);
  }

  @Nullable
  @Override
  public Configurable createConfigurable() {
    // Null means this generator offers no settings page of its own.
    return null;
  }
}
