/*
 * Supplies the PHP-dependent parts of Phing build-file support. It creates a custom-element
 * registry for a Phing project and names the class used for unknown tags. It adds a
 * PHP-class-converted classname attribute to elements that define types or tasks, and gives the
 * project's PHP command. isMine matches the registry class that createRegistry builds.
 */
package com.jetbrains.php.phing.phpDependent;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.util.xml.XmlName;
import com.intellij.util.xml.reflect.DomExtension;
import com.intellij.util.xml.reflect.DomExtensionsRegistrar;
import com.jetbrains.php.macro.PhpExecutableMacro;
import com.jetbrains.php.phing.dom.PhingPhpClassConverter;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedCustomElement;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedElement;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedProject;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedTaskdefTask;

public class PhingPhpFileDescriptionProviderImpl implements PhingPhpFileDescriptionProvider {
  @Override
  public PhingCustomElementsRegistry createRegistry(PhingPredefinedProject phingDomProject) {
    return new PhingPhpDependentCustomElementsRegistry(phingDomProject);
  }

  @Override
  public Class getUnknownTagClass() {
    return PhingPredefinedCustomElement.class;
  }

  @Override
  public void registerTypeOrTaskDefiningElement(PhingPredefinedElement phingPredefinedElement, DomExtensionsRegistrar registrar) {
    // The attribute name uses the element's own namespace, so it matches how that element is
    // qualified.
    final DomExtension extension = registrar.registerGenericAttributeValueChildExtension(new XmlName("classname",
                                                                                                    phingPredefinedElement.getXmlElementNamespace()), PsiFileSystemItem.class);
    extension.setConverter(new PhingPhpClassConverter());
    // A taskdef may omit classname, but every other type- or task-defining element is marked as
    // requiring it.
    if (!(phingPredefinedElement instanceof PhingPredefinedTaskdefTask)) {
      extension.addCustomAnnotation(new PhingPhpDependentCustomElementsRegistry.MyRequired());
    }
  }

  @Override
  public String getPhpCommand(Project project) {
    return PhpExecutableMacro.getPhpCommand(project);
  }

  @Override
  public boolean isMine(PhingCustomElementsRegistry registry) {
    return registry instanceof PhingPhpDependentCustomElementsRegistry;
  }
}
