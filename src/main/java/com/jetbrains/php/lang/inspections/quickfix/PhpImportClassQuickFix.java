/*
 * Offers PHP classes, interfaces, traits or attribute classes as import candidates for an
 * unresolved reference, choosing which index lookup to run from the syntax around the reference.
 * getCandidates strips a trailing "[]", asks getImportOptions for the Options constant that fits
 * the reference's parent, and runs that constant's PhpIndex query. addFilteredClasses then drops
 * classes from ignorable namespaces and keys the rest by FQN. replaceReference rewrites the
 * reference as a fully qualified class reference, and the remaining overrides supply the popup
 * title, the command name and a null import keyword.
 */
package com.jetbrains.php.lang.inspections.quickfix;

import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpAttributesFQNsIndex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpImportClassQuickFix extends PhpBaseImportQuickFix<PhpClass> {
    /**
     * Shared instance; the class has no instance fields, so one object can serve every use.
     */
    public static final PhpImportClassQuickFix INSTANCE = new PhpImportClassQuickFix();
    /**
     * Classes whose getNamespaceName equals one of these strings exactly are never offered, so
     * each entry has to match that format, including the leading and trailing backslashes.
     */
    public static final String[] IGNORABLE_NAMESPACES = {"\\___PHPSTORM_HELPERS\\"};

    @NotNull
    @Override
    public String getFamilyName() {
        return getNameText();
    }

    @NotNull
    @Override
    @NlsContexts.Command
    protected String getCommandName() {
        return getNameText();
    }

    @NotNull
    @Override
    protected String getImportPopupTitle() {
        return PhpBundle.message("quickfix.import.class.popup.title");
    }

    @Nullable
    @Override
    protected String getImportKeyword() {
        // Null here, while the constant and function fixes return "const" and "function", so class
        // imports carry no keyword.
        return null;
    }

    @Override
    protected void replaceReference(@NotNull final Project project, @NotNull final PhpReference reference, @NotNull final String fqn) {
        // The fqn goes through toPresentableFQN before a class reference is built from it, and the
        // new element takes the original's place in the tree.
        ClassReference qualifiedClassReference = PhpPsiElementFactory.createClassReference(project, PhpLangUtil.toPresentableFQN(fqn));
        reference.replace(qualifiedClassReference);
    }

    @Override
    @NotNull
    public Collection<PhpClass> getCandidates(@NotNull Project project, @NotNull PhpReference reference) {
        // A plural type such as "Foo[]" is searched as "Foo"; any other text, such as "Foo", is
        // used unchanged as the short name.
        String name = PhpType.isPluralType(reference.getText()) ? StringUtil.trimEnd(reference.getText(), "[]") : reference.getText();

        // Keyed by FQN so a class found twice appears once, e.g. one that IMPORT_ALL collects from
        // two lookups; LinkedHashMap keeps the index order of first insertion.
        Map<String, PhpClass> candidates = new LinkedHashMap<>();
        addFilteredClasses(candidates, getImportOptions(reference).getClasses(project, name));

        return candidates.values();
    }

    private static void addFilteredClasses(@NotNull final Map<String, PhpClass> targetList, @NotNull final Collection<PhpClass> sourceClasses) {
        for (final PhpClass phpClass : sourceClasses) {
                final String namespace = phpClass.getNamespaceName();
                boolean ignore = false;
                for (String ignorableNamepsace : IGNORABLE_NAMESPACES) {
                    if (ignorableNamepsace.equals(namespace)) {
                        ignore = true;
                        break;
                    }
                }
                if (!ignore) {
                    // A repeated FQN overwrites the value but keeps its first position in the map.
                    targetList.put(phpClass.getFQN(), phpClass);
                }
        }
    }

    /**
     * The checks run in order and the first match wins: an attribute gives attributes, a use
     * inside a class gives traits, implements gives interfaces, and extends on an interface gives
     * interfaces. Extends on anything else, or new, gives classes, and every other context gives
     * all kinds.
     */
    @NotNull
    public static Options getImportOptions(@NotNull PhpReference classReference) {
        PsiElement target = classReference.getParent();
        IElementType targetType = PsiUtilCore.getElementType(target);
        if (targetType == PhpStubElementTypes.ATTRIBUTE) {
            return Options.IMPORT_ATTRIBUTES;
        }
        // A use statement only means a trait import when a PhpClass encloses it; a use outside a
        // class falls through to IMPORT_ALL.
        if (targetType == PhpElementTypes.USE && PhpPsiUtil.getParentByCondition(target, PhpClass.INSTANCEOF) != null) {
            return Options.IMPORT_TRAITS;
        }
        if (targetType == PhpElementTypes.IMPLEMENTS_LIST) {
            return Options.IMPORT_INTERFACES;
        }
        // This interface check must precede the general EXTENDS_LIST test below, or an interface
        // extending another would be offered classes.
        if (targetType == PhpElementTypes.EXTENDS_LIST && target.getParent() instanceof PhpClass && ((PhpClass)target.getParent()).isInterface()) {
            return Options.IMPORT_INTERFACES;
        }
        // After extends on a class or after new, only classes are offered, not interfaces or traits.
        if (targetType == PhpElementTypes.EXTENDS_LIST || targetType == PhpElementTypes.NEW_EXPRESSION) {
            return Options.IMPORT_CLASSES;
        }
        return Options.IMPORT_ALL;
    }

    /**
     * Each constant maps a short name to a PhpIndex lookup for one kind of PHP class-like element.
     */
    private enum Options {
        IMPORT_INTERFACES {
            @Override
            public Collection<PhpClass> getClasses(final Project project, final String name) {
                return PhpIndex.getInstance(project).getInterfacesByName(name);
            }
        },
        IMPORT_CLASSES {
            @Override
            public Collection<PhpClass> getClasses(final Project project, final String name) {
                return PhpIndex.getInstance(project).getClassesByName(name);
            }
        },
        IMPORT_TRAITS {
            @Override
            public Collection<PhpClass> getClasses(final Project project, final String name) {
                return PhpIndex.getInstance(project).getTraitsByName(name);
            }
        },
        IMPORT_ALL {
            @Override
            public Collection<PhpClass> getClasses(final Project project, final String name) {
                // Concatenation of the three lookups; it may hold duplicates, which the FQN-keyed
                // map in getCandidates removes.
                Collection<PhpClass> res = new ArrayList<>();
                res.addAll(IMPORT_CLASSES.getClasses(project, name));
                res.addAll(IMPORT_INTERFACES.getClasses(project, name));
                res.addAll(IMPORT_TRAITS.getClasses(project, name));
                return res;
            }
        },
        IMPORT_ATTRIBUTES {
            @Override
            public Collection<PhpClass> getClasses(final Project project, final String name) {
                // Only candidates for which PhpAttributesFQNsIndex.hasRootAttribute is true are
                // kept from the combined lookup.
                return ContainerUtil.filter(IMPORT_ALL.getClasses(project, name), it -> PhpAttributesFQNsIndex.hasRootAttribute(it));
            }
        };

        public abstract Collection<PhpClass> getClasses(final Project project, final String name);
    }

    /**
     * Used as both the family name and the command name.
     */
    @IntentionFamilyName
    public static String getNameText() {
        return PhpBundle.message("quickfix.import.class.name");
    }
}
