/*
 * Lets Markdown code fences whose info string is the PHP language id, in any letter case, be
 * parsed as injectable PHP, and offers that lowercased id as the single completion for a fence's
 * info string.
 */
package com.jetbrains.php.markdown;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.lang.PhpLanguage;

import java.util.Collections;
import java.util.List;

import org.intellij.plugins.markdown.injection.CodeFenceLanguageProvider;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCodeFenceLanguageProvider implements CodeFenceLanguageProvider {

  @Override
  public @Nullable Language getLanguageByInfoString(@NotNull String infoString) {
    // The comparison ignores case, so "PHP" and "php" both match; any other string, including an
    // empty one, yields null.
    if (infoString.equalsIgnoreCase(PhpLanguage.INSTANCE.getID())) {
      return PhpLanguage.INJECTABLE_INSTANCE;
    }
    return null;
  }

  @Override
  public @NotNull List<LookupElement> getCompletionVariantsForInfoString(@NotNull CompletionParameters parameters) {
    String id = StringUtil.toLowerCase(PhpLanguage.INSTANCE.getID());
    String displayName = PhpLanguage.INSTANCE.getDisplayName();
    LanguageFileType fileType = PhpLanguage.INSTANCE.getAssociatedFileType();
    // The icon is left null when PHP has no associated file type.
    return Collections.singletonList(
      LookupElementBuilder.create(id).withIcon(fileType == null ? null : fileType.getIcon()).withTypeText(displayName)
    );
  }
}
