/*
 * Supplies external documentation URLs for PHP elements, but only while the project's WordPress
 * integration is enabled. It first collects the URLs the PHP documentation provider knows. Only if
 * that yields none does it fall back to a developer.wordpress.org search link built from the
 * element's name.
 */
package com.jetbrains.php.wordpress;

import com.intellij.lang.documentation.DocumentationProvider;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.documentation.PhpDocumentationProvider;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.wordpress.settings.WPDataService;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class WPDocumentationProvider implements DocumentationProvider {
    @Override
    public @Nullable List<String> getUrlFor(PsiElement element, PsiElement originalElement) {
        WPDataService dataService = WPDataService.getInstance(element.getProject());
        if (!dataService.isEnabled()) {
            return null;
        }
        ArrayList<String> urls = new ArrayList<>();
        PhpDocumentationProvider.addDocUrls(element, urls);
        // The fallback applies only to named elements and references. Any other element leaves the
        // list empty, and that empty list is returned rather than null.
        if (urls.isEmpty()) {
            String name = null;
            if (element instanceof PhpNamedElement) {
                name = ((PhpNamedElement)element).getName();
            } else if (element instanceof PhpReference) {
                name = ((PhpReference) element).getName();
            }
            if (name != null) {
                urls.add(WPSearchDocsAction.getSearchUrl(name));
            }
        }

        return urls;
    }
}
