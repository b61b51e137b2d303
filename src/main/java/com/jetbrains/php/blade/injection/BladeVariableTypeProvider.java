/*
 * Infers PHP types for variables in PHP code injected into Blade templates. It handles only a
 * Variable that sits in an injected fragment whose host is a valid BladeTranslatableElement inside
 * a Blade file. Same-named declarations are collected from three sources: the template's PHP view,
 * the PHP injected into every PHP block of the Blade file, and fragments inside directives the
 * directive stack reports as unclosed before the host. All found types are merged into one
 * PhpType.
 */
package com.jetbrains.php.blade.injection;

import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.blade.BladeLanguage;
import com.jetbrains.php.blade.parser.BladeDirectiveStack;
import com.jetbrains.php.blade.psi.BladeFileImpl;
import com.jetbrains.php.blade.psi.BladePsiDirective;
import com.jetbrains.php.blade.psi.BladePsiPhpBlock;
import com.jetbrains.php.blade.psi.BladeTranslatableElement;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeProvider3;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BladeVariableTypeProvider implements PhpTypeProvider3 {
    @Override
    public char getKey() {
        return '\u10d1';
    }

    @Override
    public @Nullable PhpType getType(PsiElement element) {
        if (element instanceof Variable) {
            // Elements that are not in such a host give null, so they get no type from this
            // provider.
            BladeTranslatableElement host = getInjectionHost(element);
            if (host == null) {
                return null;
            }

            PsiFile phpFile = getHostPhpFileForInjectedIfExists(host);
            if (phpFile == null) {
                return null;
            }

            String variableName = ((Variable)element).getName();

            PhpType type = new PhpType();
            // The first source is the PHP-language PSI of the same Blade file.
            addVariableTypes(phpFile, variableName, type);

            //variables defined in PHP blocks
            addTypesFromPhpBlocks(phpFile, variableName, type);

            //variables defined into directives ... @directive ... @enddirective
            addTypesFromBladeDirectives(host, variableName, type);

            // An empty merged type is returned as null.
            return type.isEmpty() ? null : type;
        }

        return null;
    }

    private static void addVariableTypes(PsiFile phpFile, String variableName, PhpType type) {
        // Each declaration of the name found in the file adds its own type to the shared result.
        Set<? extends PhpNamedElement> elements = VariableImpl.collectDeclarations(phpFile, false, variableName);
        for (PhpNamedElement namedElement : elements) {
            type.add(namedElement.getType());
        }
    }

    private static void addTypesFromPhpBlocks(PsiFile phpFile, String variableName, PhpType type) {
        // Takes the Blade tree from the same view provider, so PHP blocks are searched in the same
        // template as the PHP view.
        PsiFile bladeFile = phpFile.getViewProvider().getPsi(BladeLanguage.INSTANCE);
        getTypesFromChildrenInjectionHosts(phpFile.getProject(), variableName, type, bladeFile, BladePsiPhpBlock.class);
    }

    private static void getTypesFromChildrenInjectionHosts(@NotNull Project project,
                                                           String variableName,
                                                           PhpType type,
                                                           PsiElement bladeElement,
                                                           Class<? extends PsiElement> injectionHostsContainerClass) {
        // Finds descendants of the given class at any depth under bladeElement, not only direct
        // children.
        Collection<PsiElement> phpBlocks = PsiTreeUtil.findChildrenOfType(bladeElement, injectionHostsContainerClass);
        if (phpBlocks.isEmpty()) {
            return;
        }

        InjectedLanguageManager injectedLanguageManager = InjectedLanguageManager.getInstance(project);
        for (PsiElement block : phpBlocks) {
            List<Pair<PsiElement, TextRange>> files = injectedLanguageManager.getInjectedPsiFiles(block);
            // Blocks with no injected files return null and are skipped.
            if (files == null) {
                continue;
            }
            for (Pair<PsiElement, TextRange> file : files) {
                // The containing file of each injected root is the injected PHP file, which is
                // searched for declarations of the name.
                addVariableTypes(file.getFirst().getContainingFile(), variableName, type);
            }
        }
    }

    private static void addTypesFromBladeDirectives(@NotNull BladeTranslatableElement injectionHost,
                                                    @NotNull final String variableName,
                                                    @NotNull final PhpType type) {
        // Missing openers are ignored. For each directive reported as missing its closing
        // directive, the translatable elements inside it are searched for declarations.
        BladeDirectiveStack stack = new BladeDirectiveStack() {
            @Override
            protected void reportMissingOpeningProblem(BladePsiDirective directive) {
                //do nothing
            }

            @Override
            protected void reportMissingClosingProblem(BladePsiDirective directive) {
                getTypesFromChildrenInjectionHosts(injectionHost.getProject(), variableName, type, directive,
                                                   BladeTranslatableElement.class);
            }
        };

        // Only directives that come before the host are processed, so declarations in later
        // directives are not used.
        stack.handleDirectivesBeforeElement(injectionHost);
    }

    /**
     * Returns the PHP-language view of the host's file. Gives null if the host is not in a Blade
     * file or that view is not a PhpFile.
     */
    private static @Nullable PhpFile getHostPhpFileForInjectedIfExists(@NotNull BladeTranslatableElement injectionHost) {
        PsiFile bladeFile = injectionHost.getContainingFile();
        if (!(bladeFile instanceof BladeFileImpl)) {
            return null;
        }

        PsiFile psiFile = bladeFile.getViewProvider().getPsi(PhpLanguage.INSTANCE);
        return (psiFile instanceof PhpFile) ? (PhpFile)psiFile : null;
    }

    private static @Nullable BladeTranslatableElement getInjectionHost(PsiElement element) {
        // Invalid elements are rejected before their file or project is read.
        if (!element.isValid()) {
            return null;
        }

        PsiFile file = element.getContainingFile();
        InjectedLanguageManager injectedLanguageManager = InjectedLanguageManager.getInstance(element.getProject());
        boolean injected = injectedLanguageManager.isInjectedFragment(file);
        // A variable in an ordinary PHP file has no injection host, so it is left to other
        // providers.
        if (!injected) {
            return null;
        }

        PsiLanguageInjectionHost host = injectedLanguageManager.getInjectionHost(element);
        // The host must be a BladeTranslatableElement and must still report itself as a valid
        // host.
        if (host instanceof BladeTranslatableElement && host.isValidHost()) {
            return (BladeTranslatableElement)host;
        }

        return null;
    }

    @Override
    public Collection<? extends PhpNamedElement> getBySignature(String expression, Set<String> visited, int depth, Project project) {
        return null;
    }
}
