/*
 * Builds the Twig smart-keys settings page. Its two checkboxes are bound to
 * TwigSmartKeysConfiguration through getter and setter references, and ConfigurableBuilder reads
 * and writes them through these references.
 */
package com.jetbrains.twig;

import com.intellij.openapi.options.ConfigurableBuilder;
import com.intellij.openapi.options.SearchableConfigurable;

import org.jetbrains.annotations.NotNull;

public class TwigSmartKeysConfigurable extends ConfigurableBuilder implements SearchableConfigurable {
    public TwigSmartKeysConfigurable() {
        // The configuration is fetched once, and both checkboxes bind to that same object.
        final TwigSmartKeysConfiguration conf = TwigSmartKeysConfiguration.getInstance();
        checkBox(TwigBundle.message("smart.keys.simultaneous.delimiter.editing"), conf::isSyncDelimiterEditing, conf::setSyncDelimiterEditing);
        checkBox(TwigBundle.message("smart.keys.closing.delimiter.auto.insertion"), conf::isClosingDelimiterAutoInsertion, conf::setClosingDelimiterAutoInsertion);
    }

    @Override
    public String getDisplayName() {
        return TwigBundle.message("language.name");
    }

    @NotNull
    @Override
    public String getId() {
        // This id names the page for settings search and navigation, so it must stay the same.
        return "editor.preferences.twigOptions";
    }
}
