/*
 * Gathers the custom task and type names that a Phing project declares by walking its DOM, and
 * caches one registry per project element in user data. An optional provider extension is read
 * once at class load. When present, it takes over registry creation, registration of defining
 * elements, the unknown-tag class and PHP command lookup; otherwise each static method falls back
 * to a built-in default. getInstance replaces a registry built without the provider once indexing
 * (dumb mode) has ended. Completion reads the name sets that the inner finder filled.
 */
package com.jetbrains.php.phing.phpDependent;

import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DummyEvaluatedXmlName;
import com.intellij.util.xml.EvaluatedXmlName;
import com.intellij.util.xml.XmlName;
import com.intellij.util.xml.reflect.DomExtension;
import com.intellij.util.xml.reflect.DomExtensionsRegistrar;
import com.jetbrains.php.phing.dom.PhingDomRecursiveVisitor;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedAdhocTaskdefTask;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedAdhocTypedefTask;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedCustomElement;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedCustomUnknownElement;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedElement;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedProject;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedTagDefiningNamedElement;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedTaskdefTask;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedTypedefTask;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @see PhingPhpDependentCustomElementsRegistry
 */
public class PhingCustomElementsRegistry {
    /**
     * Key under which the registry is cached on the project DOM element, so later getInstance
     * calls reuse it.
     */
    private static final Key<PhingCustomElementsRegistry> REGISTRY_KEY = Key.create("PhingCustomElementsRegistry");
    private final static PhingPhpFileDescriptionProvider PROVIDER;
    @NonNls protected final static String CLASSNAME = "classname";

    static {
        // At most one provider is expected; the first is taken, and the assertion checks the count
        // only when assertions are enabled.
        final PhingPhpFileDescriptionProvider[] extensions = PhingPhpFileDescriptionProvider.EP.getExtensions();
        if (extensions.length > 0) {
            PROVIDER = extensions[0];
            assert extensions.length == 1;
        } else {
            PROVIDER = null;
        }
    }

    /**
     * Filled only by CustomTagDefinitionFinder during the private constructor; the protected
     * constructor leaves these sets and the map empty.
     */
    private final Set<String> myDefinedTasks = new HashSet<String>();
    private final Set<String> myDefinedTypes = new HashSet<String>();
    /**
     * Keyed by declared name plus the namespace of the declaring tag; a later declaration with the
     * same key overwrites the earlier one.
     */
    private final Map<XmlName, PhingPredefinedTagDefiningNamedElement> myDeclarations = new HashMap<XmlName, PhingPredefinedTagDefiningNamedElement>();

    /**
     * Builds an empty registry without walking any project, for subclasses.
     */
    protected PhingCustomElementsRegistry() {
    }

    private PhingCustomElementsRegistry(final PhingPredefinedProject phingProject) {
        // The walk fills the sets and map before getInstance stores this instance.
        phingProject.accept(new CustomTagDefinitionFinder());
    }

    public Map<XmlName, PhingPredefinedTagDefiningNamedElement> getDeclarations() {
        return myDeclarations;
    }

    public static PhingCustomElementsRegistry getInstance(final PhingPredefinedProject phingDomProject) {
        PhingCustomElementsRegistry registry = phingDomProject.getUserData(REGISTRY_KEY);
        if (registry == null) {
            final Project project = phingDomProject.getXmlTag().getContainingFile().getProject();
            // During dumb mode the provider is bypassed and the built-in walker is used, even when
            // a provider exists.
            final boolean isDumb = DumbService.getInstance(project).isDumb();
            // will set up a project-based provider, when not in dumb mode, otherwise the provider of plugin level
            registry = PROVIDER != null && !isDumb ? PROVIDER.createRegistry(phingDomProject) : new PhingCustomElementsRegistry(phingDomProject);
            phingDomProject.putUserData(REGISTRY_KEY, registry);
        } else if (PROVIDER != null && !PROVIDER.isMine(registry)) {
            final Project project = phingDomProject.getXmlTag().getContainingFile().getProject();
            final boolean isDumb = DumbService.getInstance(project).isDumb();
            // will set up a project-based provider, when not in dumb mode
            if (!isDumb) {
                registry = PROVIDER.createRegistry(phingDomProject);
                phingDomProject.putUserData(REGISTRY_KEY, registry);
            }
        }
        return registry;
    }

    /**
     * The base registry adds no extensions; subclasses may override this.
     */
    @SuppressWarnings("UnusedParameters")
    public void registerCustomElements(final PhingPredefinedElement element, final DomExtensionsRegistrar registrar) {
    }

    /**
     * Without a provider, taskdef and typedef elements get a "classname" attribute in their own
     * namespace, and it is marked required only for typedef.
     */
    public static void registerTypeOrTaskDefiningElement(final PhingPredefinedElement element, final DomExtensionsRegistrar registrar) {
        if (PROVIDER != null) {
            PROVIDER.registerTypeOrTaskDefiningElement(element, registrar);
        } else if (element instanceof PhingPredefinedTaskdefTask || element instanceof PhingPredefinedTypedefTask) {
            final DomExtension extension = registrar.registerGenericAttributeValueChildExtension(
                    new XmlName(CLASSNAME, element.getXmlElementNamespace()), String.class);

            if (element instanceof PhingPredefinedTypedefTask) {
                extension.addCustomAnnotation(new PhingPhpDependentCustomElementsRegistry.MyRequired());
            }
        }
    }

    /**
     * Falls back to PhingPredefinedCustomUnknownElement when no provider is installed.
     */
    public static Class getUnknownTagClass() {
        if (PROVIDER != null) {
            return PROVIDER.getUnknownTagClass();
        } else {
            return PhingPredefinedCustomUnknownElement.class;
        }
    }

    public static String findPhpCommand(final Project project) {
        if (PROVIDER != null) {
            return PROVIDER.getPhpCommand(project);
        } else {
            // Without a provider, this is the bare executable name for the current OS, left to the
            // system path to resolve.
            return SystemInfo.isWindows ? "php.exe" : "php";
        }
    }

    /**
     * The base registry reports no type-definition error for any definition.
     */
    @Nullable
    @InspectionMessage
    public String lookupTypeDefError(final PhingPredefinedTagDefiningNamedElement definition) {
        return null;
    }

    /**
     * @param addTypes - add types from this registry
     * @param addTasks - add tasks from this registry
     */
    public Set<EvaluatedXmlName> getCompletionVariantsForCustomTag(@NotNull final DomElement parent, final boolean addTypes, final boolean addTasks) {
        // Task and type names go into one set, each paired with the parent's namespace rather than
        // the namespace of the declaring tag.
        final Set<EvaluatedXmlName> result = new HashSet<EvaluatedXmlName>();
        if (addTasks) {
            for (String task : myDefinedTasks) {
                result.add(new DummyEvaluatedXmlName(task, parent.getXmlElementNamespace()));
            }
        }
        if (addTypes) {
            for (String type : myDefinedTypes) {
                result.add(new DummyEvaluatedXmlName(type, parent.getXmlElementNamespace()));
            }
        }
        return result;
    }

    private class CustomTagDefinitionFinder extends PhingDomRecursiveVisitor {
        /**
         * Holds the elements on the current recursion path; an element that is already on it is
         * not entered again, which cuts cycles.
         */
        private final Set<PhingPredefinedElement> myElementsOnThePath = new HashSet<PhingPredefinedElement>();

        @Override
        public void visitPhingDomElement(final PhingPredefinedElement element) {
            // Custom elements are not descended into, so definitions nested inside them are never
            // collected.
            if (element instanceof PhingPredefinedCustomElement || myElementsOnThePath.contains(element)) {
                return;
            }

            myElementsOnThePath.add(element);
            try {
                super.visitPhingDomElement(element);
            } finally {
                // Removal in finally lets the same element be visited again when it is reached by
                // another, non-recursive route, even if the visit throws.
                myElementsOnThePath.remove(element);
            }
        }

        @Override
        public void visitAdHocTaskDef(final PhingPredefinedAdhocTaskdefTask taskDefTask) {
            visitDefiningElement(taskDefTask);
        }

        @Override
        public void visitAdHocTypeDef(final PhingPredefinedAdhocTypedefTask typeDefTask) {
            visitDefiningElement(typeDefTask);
        }

        @Override
        public void visitTaskDef(final PhingPredefinedTaskdefTask typeDef) {
            visitDefiningElement(typeDef);
        }

        @Override
        public void visitTypeDef(final PhingPredefinedTypedefTask typeDef) {
            visitDefiningElement(typeDef);
        }

        private void visitDefiningElement(final PhingPredefinedTagDefiningNamedElement element) {
            final String name = element.findName().getValue();
            // Definitions with a missing or blank name are skipped and appear in neither the sets
            // nor the map.
            if (StringUtil.isEmptyOrSpaces(name)) {
                return;
            }
            // isTaskDefining sends the name to the task set; otherwise it goes to the type set.
            if (element.isTaskDefining()) {
                myDefinedTasks.add(name);
            } else {
                myDefinedTypes.add(name);
            }
            assert name != null;
            final XmlName xmlName = new XmlName(name, element.getXmlTag().getNamespace());
            myDeclarations.put(xmlName, element);
        }
    }

}
