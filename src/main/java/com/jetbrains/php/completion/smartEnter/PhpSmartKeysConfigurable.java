/*
 * Builds the settings page for PHP smart-key behaviour out of eight checkboxes, each bound by a
 * getter and a setter to the shared PhpSmartKeysConfiguration service. ConfigurableBuilder uses
 * the getter to show a box's current value and the setter to write the user's choice back. The
 * page therefore holds no values of its own, and the service stays the one store. getId and
 * getDisplayName give the platform a stable id and a title for the page.
 */
package com.jetbrains.php.completion.smartEnter;

import com.intellij.openapi.options.ConfigurableBuilder;
import com.intellij.openapi.options.SearchableConfigurable;
import com.jetbrains.php.PhpBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpSmartKeysConfigurable extends ConfigurableBuilder implements SearchableConfigurable {
  public PhpSmartKeysConfigurable() {
    super(PhpBundle.message("settings.smart.keys.title"));
    // Fetched once for the whole constructor, since the service is a single application-wide
    // instance. Every lambda below reads and writes that same object.
    PhpSmartKeysConfiguration service = PhpSmartKeysConfiguration.getInstance();
    // Boxes appear in the order of these calls, which is not the field order of the configuration
    // class. Reorder the calls to change the layout.
    checkBox(PhpBundle.message("settings.smart.keys.enable.smart.function.parameters.completion"),
             service::isSmartFunctionParametersCompletion,
             value -> service.setSmartFunctionParametersCompletion(value));
    checkBox(PhpBundle.message("settings.smart.keys.select.variable.name.without.dollar.sign.on.double.click"),
             service::isSelectVariableNameWithoutDollar,
             value -> service.setSelectVariableNameWithoutDollar(value));
    checkBox(PhpBundle.message("settings.smart.keys.remove.php.open.close.tags.while.pasting.in.php.context"),
             service::isRemovePhpTagsWhilePastingByDefault,
             value -> service.setRemovePhpTagsWhilePastingByDefault(value));
    checkBox(PhpBundle.message("settings.smart.keys.escape.symbols.on.paste.in.string.literals"),
             service::isEscapeSymbolsInStringLiterals,
             value -> service.setEscapeSymbolsInStringLiterals(value));
    checkBox(PhpBundle.message("settings.smart.keys.replace.unnecessary.double.quotes.on.paste"),
             service::isReplaceUnnecessaryDoubleQuotes,
             value -> service.setReplaceUnnecessaryDoubleQuotes(value));
    checkBox(PhpBundle.message("settings.smart.keys.auto.insert.tag.after.typing"),
             service::isAutoInsertFullPhpOpenTag,
             value -> service.setAutoInsertFullPhpOpenTag(value));
    checkBox(PhpBundle.message("settings.smart.keys.auto.insert.semicolon"),
             service::isAutoInsertSemicolonAfterFunctionCall,
             value -> service.setAutoInsertSemicolonAfterFunctionCall(value));
    checkBox(PhpBundle.message("settings.smart.keys.find.usages.of.base.method.prompt"),
             service::isPromptFindUsagesOfBaseMethod,
             value -> service.setPromptFindUsagesOfBaseMethod(value));
  }

  @Override
  public @Nls(capitalization = Nls.Capitalization.Title) String getDisplayName() {
    return PhpBundle.message("configurable.PhpSmartKeysConfigurable.display.name");
  }

  @Override
  public @NotNull String getId() {
    // This fixed string is how the platform tells this page apart from others, so it must stay the
    // same across changes.
    return "editor.preferences.phpOptions";
  }
}
