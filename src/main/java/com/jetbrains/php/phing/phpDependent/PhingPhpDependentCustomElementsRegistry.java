/*
 * Builds, from a Phing build project's DOM, descriptions of custom tags taken from PHP classes
 * that typedef and taskdef elements name, or that adhoc definitions hold inline, and serves them
 * to DOM extension registration and tag completion. The constructor runs one recursive visitor
 * over the project, and the visitor fills three maps: tag descriptions, defining elements and
 * per-definition error messages. After construction the public methods only read those maps.
 * One-argument set* methods of a PHP class become attributes, one-argument add* methods become
 * single sub-tags whose parameter class is described in turn, and zero-argument create* methods
 * become sub-tag lists.
 */
package com.jetbrains.php.phing.phpDependent;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlElementType;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlText;
import com.intellij.psi.xml.XmlTokenType;
import com.intellij.util.LocalTimeCounter;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DummyEvaluatedXmlName;
import com.intellij.util.xml.EvaluatedXmlName;
import com.intellij.util.xml.Required;
import com.intellij.util.xml.XmlName;
import com.intellij.util.xml.reflect.DomExtensionsRegistrar;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.phing.PhingBundle;
import com.jetbrains.php.phing.dom.PhingDomRecursiveVisitor;
import com.jetbrains.php.phing.dom.PhingPhpClassConverter;
import com.jetbrains.php.phing.dom.PhingPhpFileReferenceSet;
import com.jetbrains.php.phing.dom.PhingUtils;
import com.jetbrains.php.phing.dom.PropertyFilesManager;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedAdhocTaskdefTask;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedAdhocTypedefTask;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedCustomElement;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedCustomUnknownElement;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedElement;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedImportTask;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedProject;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedTagDefiningNamedElement;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedTaskdefTask;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedTypedefTask;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PhingPhpDependentCustomElementsRegistry extends PhingCustomElementsRegistry {
    private static final Logger LOG = Logger.getInstance("#com.jetbrains.php.phing.phpDependent.PhingPhpDependentCustomElementsRegistry");

    /**
     * Classifies a PHP class by its nearest ancestor named Task or DataType; the names listed per
     * kind are dropped from the attribute list even when a matching one-argument setter exists, so
     * setProject on a Task subclass does not yield a "project" attribute.
     */
    private static enum PhpClassType {
        TYPE {
            @NonNls private final List<String> PROHIBITED_TYPE_ATTRIBUTE_NAMES = Arrays.asList("listeningValue", "project");
            public List<String> getProhibitedAttributeNames() {
                return PROHIBITED_TYPE_ATTRIBUTE_NAMES;
            }
        },
        TASK {
            @NonNls private final List<String> PROHIBITED_TASK_ATTRIBUTE_NAMES =
                    Arrays.asList("owningTarget", "taskName", "taskType", "location", "runtimeConfigurableWrapper", "project");
            public List<String> getProhibitedAttributeNames() {
                return PROHIBITED_TASK_ATTRIBUTE_NAMES;
            }
        },
        UNKNOWN {
            public List<String> getProhibitedAttributeNames() {
                return Collections.emptyList();
            }
        };

        public abstract List<String> getProhibitedAttributeNames();
    }

    /**
     * Keyed by tag name; top-level definitions use the namespace of the defining tag, nested
     * classes reached through add* methods use an empty namespace, and the first description
     * stored for a name wins.
     */
    private final Map<XmlName, PhingCustomClassDescription> myCustomElements = new HashMap<XmlName, PhingCustomClassDescription>();
    /**
     * Holds at most one message per definition; a later put for the same definition replaces the
     * earlier one, so only the last problem found is kept.
     */
    private final Map<PhingPredefinedTagDefiningNamedElement, @Nls String> myTypeDefErrors =
            new HashMap<PhingPredefinedTagDefiningNamedElement, String>();
    /**
     * Filled only for top-level definitions; nested classes described through add* parameters get
     * a description but no entry here.
     */
    private final Map<XmlName, PhingPredefinedTagDefiningNamedElement> myDeclarations =
            new HashMap<XmlName, PhingPredefinedTagDefiningNamedElement>();

    /**
     * All three maps are filled here, synchronously, before any other method can run.
     */
    protected PhingPhpDependentCustomElementsRegistry(final PhingPredefinedProject phingProject) {
        phingProject.accept(new CustomTagDefinitionFinder());
    }

    @Override
    public Map<XmlName, PhingPredefinedTagDefiningNamedElement> getDeclarations() {
        // Returns the internal map itself, so changes made by a caller alter the registry's own
        // state.
        return myDeclarations;
    }

    @Nullable
    @Override
    public String lookupTypeDefError(final PhingPredefinedTagDefiningNamedElement definition) {
        return myTypeDefErrors.get(definition);
    }

    @Override
    public void registerCustomElements(PhingPredefinedElement element, @NotNull DomExtensionsRegistrar registrar) {
        // The cast requires a PhingPredefinedCustomElement; any other element type throws
        // ClassCastException here.
        final XmlName xmlName = ((PhingPredefinedCustomElement)element).getXmlName();
        final PhingCustomClassDescription description = myCustomElements.get(xmlName);
        // Tags with no stored description receive no extensions at all.
        if (description == null) return;

        for (String attribute : description.getAttributes()) {
            registrar.registerGenericAttributeValueChildExtension(new XmlName(attribute, xmlName.getNamespaceKey()), String.class);
        }
        // Sub-tags are registered as PhingPredefinedCustomElement, so when they are processed they
        // come back through this method and are looked up by their own names.
        for (String subTag : description.getSubTags()) {
            registrar.registerFixedNumberChildExtension(new XmlName(subTag, xmlName.getNamespaceKey()), PhingPredefinedCustomElement.class);
        }
        for (String subTagList : description.getSubTagLists()) {
            registrar
                    .registerCollectionChildrenExtension(new XmlName(subTagList, xmlName.getNamespaceKey()), PhingPredefinedCustomUnknownElement.class);
        }
    }

    @Override
    public Set<EvaluatedXmlName> getCompletionVariantsForCustomTag(@NotNull DomElement parent, boolean addTypes, boolean addTasks) {
        final Set<EvaluatedXmlName> result = new HashSet<EvaluatedXmlName>();
        for (Map.Entry<XmlName, PhingCustomClassDescription> entry : myCustomElements.entrySet()) {
            // && binds tighter than ||, so each entry is tested as (addTypes and type) or
            // (addTasks and task); nested child descriptions match neither and are never offered.
            if (addTypes && entry.getValue().isType() || addTasks && entry.getValue().isTask()) {
                result.add(new DummyEvaluatedXmlName(entry.getKey(), parent.getXmlElementNamespace()));
            }
        }
        return result;
    }

    /**
     * Walks the build DOM, reacts to each kind of definition and writes results into the enclosing
     * registry's maps; imports are followed into the imported build file.
     */
    private class CustomTagDefinitionFinder extends PhingDomRecursiveVisitor {
        @NonNls private static final String ATTRIBUTE_METHOD_BEGINNING = "set";
        @NonNls private static final String SUB_TAG_METHOD_BEGINNING = "add";
        @NonNls private static final String SUB_TAG_LIST_METHOD_BEGINNING = "create";
        @NonNls private static final String TASK_BASE_CLASS_NAME = "Task";
        @NonNls private static final String TYPE_BASE_CLASS_NAME = "DataType";
        /**
         * Elements currently being visited; an element reached again while still on this path is
         * skipped, which stops cycles such as files that import each other.
         */
        private final Set<PhingPredefinedElement> myElementsOnThePath = new HashSet<PhingPredefinedElement>();

        @Override
        public void visitPhingDomElement(PhingPredefinedElement element) {
            // Custom elements are never descended into, and the element is removed in finally so
            // it may still be visited again later along a different path.
            if (!(element instanceof PhingPredefinedCustomElement) && !myElementsOnThePath.contains(element)) {
                myElementsOnThePath.add(element);
                try {
                    super.visitPhingDomElement(element);
                } finally {
                    myElementsOnThePath.remove(element);
                }
            }
        }

        @Override
        public void visitAdHocTaskDef(final PhingPredefinedAdhocTaskdefTask taskDefTask) {
            getAdHocData(taskDefTask);
        }

        @Override
        public void visitAdHocTypeDef(final PhingPredefinedAdhocTypedefTask typeDefTask) {
            getAdHocData(typeDefTask);
        }

        /**
         * Reads the class body from the CDATA of an adhoc definition, parses it as PHP, and
         * describes the first PhpClass found in tree order under the definition's name.
         */
        private void getAdHocData(final PhingPredefinedTagDefiningNamedElement adHocDef) {
            String name = adHocDef.findName().getValue();
            if (StringUtil.isEmpty(name)) return;

            final XmlTag xmlTag = adHocDef.getXmlTag();
            if (xmlTag == null) return;

            // Holds by the isEmpty check above, which returns on null.
            assert name != null;
            final XmlName xmlName = new XmlName(name, xmlTag.getNamespace());
            final String typeDescription = getClassDescriptionTextAntOffset(adHocDef);
            // A null here means the error was already recorded by the text lookup.
            if (typeDescription == null) return;
            PhpFile phpfile = loadContentAsFile(xmlTag.getProject(), typeDescription);
            final PhpClass phpClass = PsiTreeUtil.findChildOfType(phpfile, PhpClass.class, false);
            if (phpClass != null) {
                getDataOfPhpClass(xmlName, phpClass, adHocDef);
            } else {
                myTypeDefErrors.put(adHocDef, PhingBundle.message("framework.php.class.not.found.in.description"));
            }
        }

        @Override
        public void visitTypeDef(final PhingPredefinedTypedefTask typeDef) {
            getDefData(typeDef);
        }

        @Override
        public void visitTaskDef(final PhingPredefinedTaskdefTask taskDef) {
            getDefData(taskDef);
        }

        private void getDefData(final PhingPredefinedTagDefiningNamedElement def) {
            // A taskdef may name a property file; its entries are registered before the name
            // check, so a taskdef without a name attribute can still define tags that way.
            if (def instanceof PhingPredefinedTaskdefTask) tryLoadTaskDefsFromFile((PhingPredefinedTaskdefTask)def);

            String name = def.findName().getValue();
            if (StringUtil.isEmpty(name)) return;

            final XmlTag xmlTag = def.getXmlTag();
            if (xmlTag == null) return;

            assert name != null;
            final XmlName xmlName = new XmlName(name, xmlTag.getNamespace());
            // A missing classname attribute or value ends the method without recording an error.
            final XmlAttribute attribute = def.getXmlTag().getAttribute("classname");
            if (attribute == null) return;
            String className = attribute.getValue();
            if (className == null) return;

            registerDefinitionNameAndClassName(def, xmlName, className, xmlTag.getProject(), xmlTag.getManager(), xmlTag.getContainingFile());
        }

        /**
         * Registers each name-to-classname pair that the first PropertyFilesManager extension
         * collects from the referenced file; later extensions are not consulted.
         */
        private void tryLoadTaskDefsFromFile(final PhingPredefinedTaskdefTask def) {
            PsiFileSystemItem file = def.findFile().getValue();
            if (file == null || file.getContainingFile() == null) return;
            PropertyFilesManager[] extensions = PropertyFilesManager.EP.getExtensions();
            if (extensions.length == 0) return;
            Map<String, String> nameAndClassname = new HashMap<String, String>();
            extensions[0].collectProperties(file.getContainingFile(), nameAndClassname);

            final XmlTag xmlTag = def.getXmlTag();
            // Every pair is tied to the same definition, so several tag names can map to one
            // declaration and an error from one pair can replace the error from another.
            for (Map.Entry<String, String> entry : nameAndClassname.entrySet()) {
                XmlName xmlName = new XmlName(entry.getKey(), xmlTag.getNamespace());
                registerDefinitionNameAndClassName(def, xmlName, entry.getValue(), xmlTag.getProject(), xmlTag.getManager(),
                                                   xmlTag.getContainingFile());
            }
        }

        /**
         * Resolves the class name to a PHP file, finds the class in it and describes it; a failure
         * at either step records a message for the definition and stops.
         */
        private void registerDefinitionNameAndClassName(final PhingPredefinedTagDefiningNamedElement def,
                                                        final XmlName xmlName,
                                                        String className,
                                                        final Project project, final PsiManager psiManager, final PsiFile psiFile) {
            // The class name is turned into path form before the file lookup, and that converted
            // form is also what the error messages show.
            className = PhingPhpFileReferenceSet.convertAttributeValueToPath(className);
            final PsiFileSystemItem phpFile = PhingPhpClassConverter.findPhpClass(className, project, psiManager, psiFile);
            if (phpFile == null) {
                myTypeDefErrors.put(def, PhingBundle.message("framework.php.file.0.not.found", className));
                return;
            }
            final PhpClass phpClass = findClassInsideDefiningFile(project, phpFile.getVirtualFile());
            if (phpClass == null) {
                // Looks for the literal two-character sequence backslash then dot; when it is
                // absent the whole name is used as the class part of the message.
                final int pointIndex = className.lastIndexOf("\\.");
                myTypeDefErrors
                        .put(def, PhingBundle.message("framework.php.file.0.does.not.contain.class.1", className,
                                                      pointIndex == -1 ? className : className.substring(pointIndex + 1)));
                return;
            }
            getDataOfPhpClass(xmlName, phpClass, def);
        }

        @Nullable
        private PhpClass findClassInsideDefiningFile(final Project project, final VirtualFile file) {
            // With indexes ready, the class must be named like the file without its extension; in
            // dumb mode every PhpClass in the file is collected and the first one wins regardless
            // of its name.
            final String nameOfClass = file.getNameWithoutExtension();
            final Collection<PhpClass> classes;
            final GlobalSearchScope scope = GlobalSearchScope.fileScope(project, file);
            if (DumbService.isDumb(project)) {
                PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
                if (psiFile == null) {
                    return null;
                }
                classes = PsiTreeUtil.collectElementsOfType(psiFile, PhpClass.class);
            } else {
                classes = PhpIndex.getInstance(project).getClassesByNameInScope(nameOfClass, scope);
            }
            // When several classes match, the collection's iteration order decides which one is
            // returned.
            if (!classes.isEmpty()) {
                return classes.iterator().next();
            }
            return null;
        }

        private void getDataOfPhpClass(@NotNull final XmlName xmlName,
                                       @NotNull final PhpClass phpClass,
                                       @Nullable final PhingPredefinedTagDefiningNamedElement elementDef) {
            // A null definition means the class was reached through an add* parameter, so it is
            // marked as a child of a custom element rather than a task or type.
            int type = elementDef == null ? PhingCustomClassDescription.CHILD_OF_CUSTOM : elementDef.isTaskDefining()
                                                                                          ? PhingCustomClassDescription.TASK
                                                                                          : PhingCustomClassDescription.TYPE;
            // The description is stored before nested classes are walked, so a chain of add*
            // parameters that leads back to a name already stored ends here instead of recursing
            // forever.
            if (myCustomElements.containsKey(xmlName)) {
                LOG.debug("Duplicated xml name ''" + xmlName + "'' of class " + phpClass.getNamespaceName() + phpClass.getName() + " ignored.");
                return;
            }
            // The hierarchy-based kind only selects which attribute names are suppressed; the
            // task/type flag of the description comes from the defining element above.
            final PhpClassType classType = getClassType(phpClass);
            final List<Pair<XmlName, PhpClass>> innerClassDeclarations = new ArrayList<Pair<XmlName, PhpClass>>();
            final PhingCustomClassDescription description = new PhingCustomClassDescription(type);
            for (Method method : phpClass.getMethods()) {
                final String methodName = method.getName();
                if (StringUtil.isEmpty(methodName)) continue;

                assert methodName != null;
                // set* is tested first, so "setFooBar" with one parameter yields attribute
                // "fooBar" after decapitalizing what follows the prefix.
                if (methodName.startsWith(ATTRIBUTE_METHOD_BEGINNING)) {
                    if (method.getParameters().length != 1) continue;
                    final String propertyName = StringUtil.decapitalize(methodName.substring(ATTRIBUTE_METHOD_BEGINNING.length()));
                    if (!classType.getProhibitedAttributeNames().contains(propertyName)) {
                        description.getAttributes().add(propertyName);
                    }
                } else if (methodName.startsWith(SUB_TAG_METHOD_BEGINNING)) {
                    if (method.getParameters().length != 1) continue;
                    // The remainder is lower-cased, so "addFileSet" yields sub-tag "fileset"; the
                    // name "text" is excluded.
                    final String propertyName = StringUtil.toLowerCase(methodName.substring(SUB_TAG_METHOD_BEGINNING.length()));
                    if (!"text".equals(propertyName)) {
                        // The sub-tag is added before its parameter type is checked, so it stays
                        // registered even when the hint is missing or unresolved and only its
                        // nested description is skipped.
                        description.getSubTags().add(propertyName);
                        Parameter parameter = method.getParameters()[0];
                        final ClassReference parameterClassReference = PsiTreeUtil.findChildOfType(parameter, ClassReference.class, false);
                        if (parameterClassReference == null) {
                            if (elementDef != null) {
                                // Errors are recorded only for top-level definitions; problems
                                // inside nested classes are silently skipped.
                                myTypeDefErrors.put(elementDef, PhingBundle
                                        .message("framework.php.class.hint.not.found.for.parameter.of.method.0", method.getName()));
                            }
                            continue;
                        }
                        // The cast assumes a resolved class reference is always a PhpClass.
                        final PhpClass paramClass = (PhpClass)parameterClassReference.resolve();
                        if (paramClass == null) {
                            if (elementDef != null) {
                                myTypeDefErrors.put(elementDef,
                                                    PhingBundle.message("framework.php.class.hint.0.not.resolved",
                                                                        parameterClassReference.getName()));
                            }
                            continue;
                        }
                        innerClassDeclarations.add(Pair.create(new XmlName(propertyName, ""), paramClass));
                    }
                } else if (methodName.startsWith(SUB_TAG_LIST_METHOD_BEGINNING)) {
                    // create* methods must take no parameters; "createFileList" yields sub-tag
                    // list "filelist".
                    if (method.getParameters().length != 0) continue;
                    final String propertyName = StringUtil.toLowerCase(methodName.substring(SUB_TAG_LIST_METHOD_BEGINNING.length()));
                    description.getSubTagLists().add(propertyName);
                }
            }
            myCustomElements.put(xmlName, description);
            if (elementDef != null) myDeclarations.put(xmlName, elementDef);

            // Nested classes are described depth-first after the parent is stored, each under its
            // lower-cased sub-tag name with an empty namespace.
            for (Pair<XmlName, PhpClass> declaration : innerClassDeclarations) {
                getDataOfPhpClass(declaration.getFirst(), declaration.getSecond(), null);
            }
        }

        /**
         * Checks the class itself first, then each superclass, by simple name only; MyTask extends
         * Task gives TASK, and a chain with neither name ends with UNKNOWN.
         */
        private PhpClassType getClassType(PhpClass phpClass) {
            while (phpClass != null) {
                if (TASK_BASE_CLASS_NAME.equals(phpClass.getName())) {
                    return PhpClassType.TASK;
                } else if (TYPE_BASE_CLASS_NAME.equals(phpClass.getName())) {
                    return PhpClassType.TYPE;
                } else {
                    phpClass = phpClass.getSuperClass();
                }
            }
            return PhpClassType.UNKNOWN;
        }

        /**
         * Returns the data characters of the CDATA inside the first text child of the definition
         * tag; only that first text child is examined, and every failure records an error and
         * returns null.
         */
        @Nullable
        private String getClassDescriptionTextAntOffset(final PhingPredefinedTagDefiningNamedElement taskDefTask) {
            XmlTag tag = taskDefTask.getXmlTag();
            for (PsiElement psiElement : tag.getChildren()) {
                if (psiElement instanceof XmlText) {
                    ASTNode cdata = psiElement.getNode().findChildByType(XmlElementType.XML_CDATA);
                    if (cdata == null) {
                        myTypeDefErrors.put(taskDefTask, PhingBundle.message("framework.no.nested.cdata.found"));
                        return null;
                    } else {
                        // Only the first data-characters token inside the CDATA is taken.
                        final ASTNode textNode = cdata.findChildByType(XmlTokenType.XML_DATA_CHARACTERS);
                        if (textNode == null || StringUtil.isEmpty(textNode.getText())) {
                            myTypeDefErrors.put(taskDefTask, PhingBundle.message("framework.php.class.not.found.in.description"));
                            return null;
                        } else {
                            return textNode.getText();
                        }
                    }
                }
            }
            myTypeDefErrors.put(taskDefTask, PhingBundle.message("framework.no.nested.cdata.found"));
            return null;
        }

        @Override
        public void visitImport(final PhingPredefinedImportTask importTag) {
            // The imported file's project is visited by this same visitor, so its definitions land
            // in the same maps as the importing file's.
            PsiFileSystemItem item = importTag.findFile().getValue();
            if (item instanceof PsiFile) {
                final PhingPredefinedProject slaveProject = PhingUtils.getPhingDomProject((PsiFile)item);
                if (slaveProject != null) {
                    slaveProject.accept(this);
                }
            }
        }

        /**
         * Prepends the PHP open tag so that bare class code from CDATA parses as PHP, and creates
         * an in-memory file with events disabled; the cast relies on the factory returning a
         * PhpFile for this file type.
         */
        private PhpFile loadContentAsFile(Project project, String text) {
            final PsiFileFactory factory = PsiFileFactory.getInstance(project);
            return (PhpFile)factory
                    .createFileFromText("_phing_dummy__." + PhpFileType.INSTANCE.getDefaultExtension(), PhpFileType.INSTANCE, PHP_FILE_BEGINNING + text,
                                        LocalTimeCounter.currentTime(), false, false);
        }
    }

    /**
     * Mutable description of one custom tag, filled while a PHP class's methods are scanned; the
     * int code fixes whether it counts as task, type or nested child.
     */
    private static final class PhingCustomClassDescription {
        private static final int TASK = 0;
        private static final int TYPE = 1;
        private static final int CHILD_OF_CUSTOM = 2;
        @NotNull private final List<String> myAttributes;
        @NotNull private final List<String> mySubTags;
        @NotNull private final List<String> mySubTagLists;
        private final int myType;

        private PhingCustomClassDescription(final int type) {
            myType = type;
            myAttributes = new ArrayList<String>();
            mySubTags = new ArrayList<String>();
            mySubTagLists = new ArrayList<String>();
        }

        public List<String> getAttributes() {
            return myAttributes;
        }

        public List<String> getSubTags() {
            return mySubTags;
        }

        public List<String> getSubTagLists() {
            return mySubTagLists;
        }

        public boolean isTask() {
            return myType == TASK;
        }

        public boolean isType() {
            return myType == TYPE;
        }

        public boolean isChildOfCustom() {
            return myType == CHILD_OF_CUSTOM;
        }
    }

    /**
     * Annotation instance for Required with value and nonEmpty true and identifier false, usable
     * wherever a Required object rather than a declared annotation is needed.
     */
    public static class MyRequired implements Required {
        public boolean value() {
            return true;
        }

        public boolean nonEmpty() {
            return true;
        }

        public boolean identifier() {
            return false;
        }

        public Class<? extends Annotation> annotationType() {
            return Required.class;
        }
    }

    /**
     * Prefix that loadContentAsFile puts before inline class text.
     */
    @NonNls private static final String PHP_FILE_BEGINNING = "<?php\n";
}
