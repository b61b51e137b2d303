/*
 * Extension point contract through which a PHP-aware plugin supplies a custom element registry for
 * a project, the DOM class for unknown tags, registration of defining elements and the PHP
 * command; isMine tells whether a registry came from that provider.
 */
package com.jetbrains.php.phing.phpDependent;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.util.xml.reflect.DomExtensionsRegistrar;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedElement;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedProject;

public interface PhingPhpFileDescriptionProvider {
    ExtensionPointName<PhingPhpFileDescriptionProvider> EP = new ExtensionPointName<PhingPhpFileDescriptionProvider>("com.intellij.phing.phpFileDescriptionProvider");

    PhingCustomElementsRegistry createRegistry(PhingPredefinedProject project);

    Class getUnknownTagClass();

    void registerTypeOrTaskDefiningElement(PhingPredefinedElement element, DomExtensionsRegistrar registrar);

    String getPhpCommand(Project project);

    boolean isMine(PhingCustomElementsRegistry registry);
}
