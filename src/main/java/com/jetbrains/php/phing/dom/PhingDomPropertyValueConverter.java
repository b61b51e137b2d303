/*
 * Chooses a converter for a property value from its raw text: text containing the platform
 * separator, or a forward slash where the separator is not '/', is converted with
 * PhingPathConverter, and any other text gets no converter.
 */
package com.jetbrains.php.phing.dom;

import com.intellij.util.xml.Converter;
import com.intellij.util.xml.GenericDomValue;
import com.intellij.util.xml.WrappingConverter;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PhingDomPropertyValueConverter extends WrappingConverter {
    @Override
    public @NotNull List<Converter> getConverters(@NotNull GenericDomValue domElement) {
        String raw = domElement.getRawText();
        // values that look like paths are converted as paths
        if (raw != null && (
            raw.contains(File.separator) ||
                File.separatorChar != '/' &&
                    raw.contains("/"))) {
            List<Converter> list = Collections.<Converter>singletonList(new PhingPathConverter());
            return list;
        } else {
            List<Converter> list = Collections.emptyList();
            return list;
        }
    }

    @Override
    public Converter getConverter(@NotNull GenericDomValue domElement) {
        List<Converter> converterList = getConverters(domElement);
        // Null when the list is empty, for example for the raw text "1.0" or for a missing value.
        return converterList.isEmpty() ? null : converterList.get(0);
    }
}
