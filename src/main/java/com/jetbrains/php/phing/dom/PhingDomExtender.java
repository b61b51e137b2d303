/*
 * Adds dynamic children and attributes to Phing DOM tags whenever the DOM framework asks for
 * extensions. For a tag inside a Phing project, the schema from the project's schema service
 * registers the known children first. Then custom extensions may be added: unknown child tags
 * where the schema allows tasks or types, a custom element's own definition, and the definitions
 * made by taskdef or typedef tags. The nested descriptor serves completion and navigation for
 * unknown children by looking names up in the custom elements registry of the enclosing project.
 */
package com.jetbrains.php.phing.dom;

import com.intellij.openapi.project.Project;
import com.intellij.pom.PomTarget;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlElement;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.EvaluatedXmlName;
import com.intellij.util.xml.XmlName;
import com.intellij.util.xml.reflect.CustomDomChildrenDescription;
import com.intellij.util.xml.reflect.DomExtender;
import com.intellij.util.xml.reflect.DomExtensionsRegistrar;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedCustomElement;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedCustomUnknownElement;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedElement;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedProject;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedTagDefiningNamedElement;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedTaskdefTask;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedTypedefTask;
import com.jetbrains.php.phing.dom.schema.PhingSchema;
import com.jetbrains.php.phing.dom.schema.PhingSchemaService;
import com.jetbrains.php.phing.dom.schema.PhingTagInfo;
import com.jetbrains.php.phing.phpDependent.PhingCustomElementsRegistry;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhingDomExtender extends DomExtender<PhingPredefinedElement> {

  @Override
  public void registerExtensions(@NotNull PhingPredefinedElement phingElement, @NotNull DomExtensionsRegistrar registrar) {
    // Only XML tags get extensions; for any other kind of XML element the method leaves the
    // registrar untouched.
    final XmlElement xmlElement = phingElement.getXmlElement();

    if (xmlElement instanceof XmlTag) {
      final PhingPredefinedProject phingDomProject = phingElement.findPhingProject();

      // Both the schema lookup and the custom elements registry work per project, so an element
      // with no enclosing Phing project registers nothing.
      if (phingDomProject == null) {
        return;
      }

      final Project project = xmlElement.getProject();

      final PhingSchema schema = PhingSchemaService.getInstance(project).getSchema();
      // Registers the schema's known children for this tag and returns its schema info, or null
      // when the schema has no entry for the tag.
      PhingTagInfo tagInfo = PhingTagInfo.registerChildrenExtensions(phingElement, registrar, schema);

      boolean addCustom = tagInfo != null;

      if (addCustom) {
        final List<PhingSchema.Containers> containers = tagInfo.getContainers();
        // Unknown child tags are allowed only where the schema says the tag holds tasks or types;
        // a tag with neither container kind gets addCustom set to false.
        addCustom = containers.contains(PhingSchema.Containers.TASKS) || containers.contains(PhingSchema.Containers.TYPES);
      }

      boolean implementsCustom = phingElement instanceof PhingPredefinedCustomElement;
      boolean taskSubclass = phingElement instanceof PhingPredefinedTaskdefTask || phingElement instanceof PhingPredefinedTypedefTask;

      // When none of the three cases applies, there is nothing further to register.
      if (!addCustom && !implementsCustom && !taskSubclass) {
        return;
      }

      if (addCustom) {
        // The descriptor keeps which container kinds apply, so completion later offers types,
        // tasks or both.
        registrar.registerCustomChildrenExtension(PhingCustomElementsRegistry.getUnknownTagClass(),
                                                  new MyTagNameDescriptor(tagInfo.getContainers()));
      }

      if (implementsCustom) {
        // An unknown element has no definition to read, so each attribute present on its tag is
        // exposed as a plain string attribute and any child tag is accepted as another unknown
        // element. The return skips the taskdef and typedef step.
        if (phingElement instanceof PhingPredefinedCustomUnknownElement) {
          for (XmlAttribute xmlAttribute : phingElement.getXmlTag().getAttributes()) {
            registrar.registerGenericAttributeValueChildExtension(new XmlName(xmlAttribute.getName()), String.class);
          }
          registrar.registerCustomChildrenExtension(PhingPredefinedCustomUnknownElement.class);
          return;
        }
        else {
          // A custom element that is not unknown gets its children and attributes from the
          // registry of its project.
          final PhingCustomElementsRegistry registry = PhingCustomElementsRegistry.getInstance(phingElement.findPhingProject());
          registry.registerCustomElements(phingElement, registrar);
        }
      }

      // This also runs after the custom-element branch above when an element is both custom and a
      // taskdef or typedef.
      if (taskSubclass) {
        PhingCustomElementsRegistry.registerTypeOrTaskDefiningElement(phingElement, registrar);
      }
    }
  }

  /**
   * Describes unknown child tags for completion and go-to-declaration. It is created only when the
   * tag's containers include tasks or types.
   */
  private static final class MyTagNameDescriptor extends CustomDomChildrenDescription.TagNameDescriptor {

    /**
     * Both flags are fixed at construction and are passed to the registry when completion variants
     * are computed.
     */
    private final boolean myAddTypes;
    private final boolean myAddTasks;

    private MyTagNameDescriptor(List<PhingSchema.Containers> containers) {
      myAddTypes = containers.contains(PhingSchema.Containers.TYPES);
      myAddTasks = containers.contains(PhingSchema.Containers.TASKS);
    }

    @NotNull
    @Override
    public Set<EvaluatedXmlName> getCompletionVariants(@NotNull DomElement parent) {
      // Passing false lets the parent itself count when it is the project element.
      PhingPredefinedProject project = parent.getParentOfType(PhingPredefinedProject.class, false);
      if (project == null) {
        return Collections.emptySet();
      }

      PhingCustomElementsRegistry registry = PhingCustomElementsRegistry.getInstance(project);
      return registry.getCompletionVariantsForCustomTag(parent, myAddTypes, myAddTasks);
    }

    @Override
    public PomTarget findDeclaration(DomElement parent, @NotNull EvaluatedXmlName name) {
      PhingPredefinedProject project = parent.getParentOfType(PhingPredefinedProject.class, false);
      if (project == null) {
        return null;
      }

      return findDeclaration(project, name.getXmlName());
    }

    @Override
    public PomTarget findDeclaration(@NotNull DomElement child) {
      if (!(child instanceof PhingPredefinedCustomElement)) {
        return null;
      }

      PhingPredefinedProject project = child.getParentOfType(PhingPredefinedProject.class, false);
      if (project == null) {
        return null;
      }

      return findDeclaration(project, ((PhingPredefinedCustomElement)child).getXmlName());
    }

    @Nullable
    private static PomTarget findDeclaration(PhingPredefinedProject project, XmlName xmlName) {
      final PhingCustomElementsRegistry registry = PhingCustomElementsRegistry.getInstance(project);
      // The declarations map goes from XML name to the defining element; a name the project never
      // defines yields null and no target.
      final PhingPredefinedTagDefiningNamedElement declarationDomElement = registry.getDeclarations().get(xmlName);

      if (declarationDomElement == null) {
        return null;
      }

      // A taskdef without a name attribute defines its tasks through a file, so navigation points
      // at that file value instead of a name.
      if (declarationDomElement instanceof PhingPredefinedTaskdefTask &&
          declarationDomElement.findName().getXmlAttribute() == null) {
        return PhingUtils.getDomTarget(declarationDomElement, ((PhingPredefinedTaskdefTask)declarationDomElement).findFile());
      }

      return PhingUtils.getDomTarget(declarationDomElement, declarationDomElement.findName());
    }
  }
}
