package com.jetbrains.php.completion;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ProcessingContext;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.dataFlow.reachingDefinition.PhpReachingDefinitionDFAnalyzer;
import com.jetbrains.php.completion.insert.PhpNamedElementInStringLiteralInsertHandler;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpUndefinedMethodInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.refactoring.PhpNameUtil;
import com.jetbrains.php.util.PhpStringUtil;
import java.util.Collection;
import java.util.function.Consumer;
import java.util.function.Predicate;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Completion contributor for PHP. It is DumbAware, so it is also consulted while indexes are being
 * built.
 */
public class PhpCompletionContributor extends CompletionContributor implements DumbAware {

    private static class PhpExpectedFunctionArgumentsCompletionProvider extends CompletionProvider<CompletionParameters> {

        /**
         * The index selects the parameter or method name and the exception type. Indices 7 and 8
         * are null return values and throw IllegalStateException; all others are null arguments
         * and throw IllegalArgumentException.
         */
        private static void $$$reportNull$$$0(int i) {
            String template;
            switch(i) {
                case 4:
                default:
                    template = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
                    break;
                case 7:
                case 8:
                    template = "@NotNull method %s.%s must not return null";
            }

            int argCount;
            switch(i) {
                case 4:
                default:
                    argCount = 3;
                    break;
                case 7:
                case 8:
                    argCount = 2;
            }

            Object[] args = new Object[argCount];
            switch(i) {
                case 1:
                    args[0] = "context";
                    break;
                case 2:
                case 5:
                    args[0] = "result";
                    break;
                case 3:
                    args[0] = "project";
                    break;
                case 6:
                    args[0] = "argumentsSet";
                    break;
                case 7:
                case 8:
                    args[0] = "com/jetbrains/php/completion/PhpCompletionContributor$PhpExpectedFunctionArgumentsCompletionProvider";
                    break;
                default:
                    args[0] = "parameters";
            }

            switch(i) {
                case 7:
                    args[1] = "collectionFunctionsWithMatchingExpectedReturnSet";
                    break;
                case 8:
                    args[1] = "collectFunctionsFqnsWithMatchingExpectedReturnsSet";
                    break;
                default:
                    args[1] = "com/jetbrains/php/completion/PhpCompletionContributor$PhpExpectedFunctionArgumentsCompletionProvider";
            }

            switch(i) {
                case 3:
                case 4:
                case 5:
                case 6:
                    args[2] = "fillExpectedFunctionCallsWithArgumentsSet";
                    break;
                case 7:
                case 8:
                    break;
                default:
                    args[2] = "addCompletions";
            }

            String message = String.format(template, args);
            switch(i) {
                case 7:
                case 8:
                    throw new IllegalStateException(message);
                default:
                    throw new IllegalArgumentException(message);
            }
        }
    }

    /**
     * Proposes the containing file's name as the name of a type being declared.
     */
    private static class PhpClassNameByFileNameCompletionProvider extends CompletionProvider<CompletionParameters> {
        @Override
        protected void addCompletions(@NotNull final CompletionParameters parameters,
                                      @NotNull final ProcessingContext context,
                                      @NotNull final CompletionResultSet result) {
            if (parameters == null) {
                $$$reportNull$$$0(0);
            }

            if (context == null) {
                $$$reportNull$$$0(1);
            }

            if (result == null) {
                $$$reportNull$$$0(2);
            }

            PsiElement position = parameters.getPosition().getOriginalElement();
            PsiElement prevSibling = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(position, true);
            // A name is offered only directly after class, interface, trait or enum, with
            // whitespace between them ignored.
            if (PhpPsiUtil.isOfType(prevSibling, PhpTokenTypes.kwCLASS, PhpTokenTypes.kwINTERFACE, PhpTokenTypes.kwTRAIT, PhpTokenTypes.kwENUM)) {
                PsiFile file = position.getContainingFile();
                // The file name without its extension is offered only when it is a valid class
                // name. "UserRepository.php" yields "UserRepository".
                String fileName = PhpNameUtil.getNameWithoutExtension(file.getName());
                if (PhpNameUtil.isValidClassName(fileName)) {
                    result.addElement(LookupElementBuilder.create(fileName));
                }
            }
        }

        /**
         * Index 0 is parameters, 1 is context and 2 is result, all from addCompletions.
         */
        private static void $$$reportNull$$$0(int i) {
            String parameterName;
            switch(i) {
                case 1:
                    parameterName = "context";
                    break;
                case 2:
                    parameterName = "result";
                    break;
                default:
                    parameterName = "parameters";
            }

            String message = String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", parameterName, "com/jetbrains/php/completion/PhpCompletionContributor$PhpClassNameByFileNameCompletionProvider", "addCompletions");
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Supplies qualified class-like and namespace names inside string literals. Its helpers are
     * public static so they can be called directly as well as through addCompletions.
     */
    public static class PhpStringLiteralClassesCompletionProvider extends CompletionProvider<CompletionParameters> {

        @Override
        protected void addCompletions(@NotNull final CompletionParameters parameters,
                                      @NotNull final ProcessingContext context,
                                      @NotNull final CompletionResultSet result) {
            if (parameters == null) {
                $$$reportNull$$$0(0);
            }

            if (context == null) {
                $$$reportNull$$$0(1);
            }

            if (result == null) {
                $$$reportNull$$$0(2);
            }

            // Only extended completion gets class and namespace names inside string literals.
            // Basic completion adds nothing from this provider.
            if (parameters.isExtendedCompletion()) {
                addCompletions(parameters, result);
            }
        }

        /**
         * Completes class, interface, trait and namespace names inside a PHP string literal,
         * relative to the namespace already typed in it.
         */
        public static void addCompletions(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
            if (parameters == null) {
                $$$reportNull$$$0(3);
            }

            if (result == null) {
                $$$reportNull$$$0(4);
            }

            PsiElement position = parameters.getPosition().getOriginalElement();
            PsiElement parent = position.getParent();
            // Heredoc bodies get no class-name completion here.
            if (PhpPsiUtil.isOfType(parent, PhpElementTypes.HEREDOC)) {
                return;
            }
            // The matcher is patched before its prefix is read, because the namespace and the
            // class prefix below are both derived from it.
            result = patchPrefixMatcher(result, position);
            // Single-quoted and double-quoted PHP strings unescape differently, so the literal's
            // token type picks the rule before any name is parsed from the prefix.
            final String text = getPrefixWithoutEscaping(parent, result.getPrefixMatcher());
            String namespace = getNamespace(text);
            final PhpIndex phpIndex = PhpIndex.getInstance(position.getProject());
            // Sub-namespaces are added before classes. Both are resolved against the same
            // namespace taken from the prefix.
            addMatchedSubNamespaces(result.getPrefixMatcher(), namespace, result, phpIndex);
            addMatchedPhpClasses(result.getPrefixMatcher(), namespace, result, phpIndex, PhpLangUtil.toShortName(text));
        }

        @NotNull
        public static CompletionResultSet patchPrefixMatcher(@NotNull CompletionResultSet result, PsiElement position) {
            if (result == null) {
                $$$reportNull$$$0(5);
            }

            final String prefix = result.getPrefixMatcher().getPrefix();
            // If the element text starts with a backslash but the matcher prefix does not, the
            // backslash is prepended. For text "\Foo" and prefix "Foo" the prefix becomes "\Foo",
            // which adjustNamespaceToPrefix then reads as a fully qualified form.
            if (position.getText().startsWith("\\") && !prefix.startsWith("\\")) {
                result = result.withPrefixMatcher("\\" + prefix);
            }

            CompletionResultSet patched = result;
            if (patched == null) {
                $$$reportNull$$$0(6);
            }

            return result;
        }

        @NotNull
        public static String getNamespace(String text) {
            String namespace = PhpLangUtil.toFQN(PhpLangUtil.getParentQualifiedName(text));
            // The returned value is empty or ends with a backslash, so callers can compare it and
            // append to it directly.
            if (!namespace.endsWith("\\") && !StringUtil.isEmpty(namespace)) {
                namespace = namespace + "\\";
            }
            if (namespace == null) {
                $$$reportNull$$$0(7);
            }

            return namespace;
        }

        protected static String getPrefixWithoutEscaping(PsiElement parent, PrefixMatcher prefixMatcher) {
            return PhpStringUtil.unescapeText(prefixMatcher.getPrefix(), PhpPsiUtil.isOfType(parent, PhpTokenTypes.STRING_LITERAL_SINGLE_QUOTE));
        }

        public static void addMatchedSubNamespaces(@NotNull PrefixMatcher prefixMatcher,
                                                   @NotNull String namespace,
                                                   @NotNull CompletionResultSet result,
                                                   @NotNull PhpIndex phpIndex) {
            if (prefixMatcher == null) {
                $$$reportNull$$$0(8);
            }

            if (namespace == null) {
                $$$reportNull$$$0(9);
            }

            if (result == null) {
                $$$reportNull$$$0(10);
            }

            if (phpIndex == null) {
                $$$reportNull$$$0(11);
            }

            Collection<String> phpNamespaces = PhpCompletionUtil.getAllChildNamespaceNames(phpIndex, namespace);
            for (final String i : phpNamespaces) {
                String fqn = PhpLangUtil.toFQN(i);
                // internal helper namespaces are not offered
                if (fqn.startsWith("\\___PHPSTORM_HELPERS")) {
                    continue;
                }
                // One name can map to several namespace elements, and each of them gets its own
                // lookup element.
                for (final PhpNamespace phpNamespace : phpIndex.getNamespacesByName(fqn)) {
                    final PhpLookupElement element = new PhpLookupElement(phpNamespace);
                    element.handler = PhpNamedElementInStringLiteralInsertHandler.getInstance();
                    // The lookup string follows the form of the typed prefix, with a leading
                    // backslash or doubled separators, so the inserted text replaces the prefix
                    // consistently.
                    element.lookupString = adjustNamespaceToPrefix(phpNamespace.getFQN(), prefixMatcher.getPrefix());
                    result.addElement(element);
                }
            }
        }

        private static void addMatchedPhpClasses(@NotNull PrefixMatcher prefixMatcher,
                                                 @NotNull String namespace,
                                                 @NotNull CompletionResultSet result,
                                                 @NotNull PhpIndex phpIndex,
                                                 @NotNull String classPrefix) {
            if (prefixMatcher == null) {
                $$$reportNull$$$0(12);
            }

            if (namespace == null) {
                $$$reportNull$$$0(13);
            }

            if (result == null) {
                $$$reportNull$$$0(14);
            }

            if (phpIndex == null) {
                $$$reportNull$$$0(15);
            }

            if (classPrefix == null) {
                $$$reportNull$$$0(16);
            }

            final boolean globalNamespace = PhpLangUtil.isGlobalNamespaceFQN(namespace);
            // Classes and interfaces are matched on the short name after the last separator only,
            // while traits get the full prefix matcher.
            PrefixMatcher classMatcher = prefixMatcher.cloneWithPrefix(classPrefix);
            // Outside the global namespace, only elements inside the typed namespace are offered.
            Predicate<PhpClass> predicate = aClass -> filterElement(namespace, globalNamespace, aClass);
            Consumer<PhpClass> adder = aClass -> addElement(prefixMatcher, namespace, result, globalNamespace, aClass);
            PhpCompletionUtil.addClasses(phpIndex, classMatcher, predicate, adder);
            PhpCompletionUtil.addInterfaces(phpIndex, predicate, adder, classMatcher);
            PhpCompletionUtil.addTraits(phpIndex, prefixMatcher, predicate, adder);
        }

        public static boolean filterElement(@NotNull String namespace, final boolean globalNamespace, PhpNamedElement element) {
            if (namespace == null) {
                $$$reportNull$$$0(17);
            }

            // In the global namespace the namespace test is skipped and every element passes.
            if (!globalNamespace && !PhpCompletionUtil.hasNamespace(namespace, false, element)) {
                return false;
            }

            // Helper elements are dropped even in the global namespace, the same rule applied to
            // namespaces above.
            return !element.getFQN().startsWith("\\___PHPSTORM_HELPERS");
        }

        public static void addElement(@NotNull PrefixMatcher prefixMatcher,
                                      @NotNull String namespace,
                                      @NotNull CompletionResultSet result,
                                      boolean globalNamespace,
                                      PhpNamedElement namedElement) {
            if (prefixMatcher == null) {
                $$$reportNull$$$0(18);
            }

            if (namespace == null) {
                $$$reportNull$$$0(19);
            }

            if (result == null) {
                $$$reportNull$$$0(20);
            }

            final PhpLookupElement element = new PhpLookupElement(namedElement);
            element.handler = PhpNamedElementInStringLiteralInsertHandler.getInstance();
            // In the global namespace the element's own lookup string is kept. Elsewhere it
            // becomes the namespace part plus the short name, for example "App\" + "User" giving
            // "App\User".
            if (!globalNamespace) {
                String prefix = adjustNamespaceToPrefix(namespace, prefixMatcher.getPrefix());
                element.lookupString = prefix + namedElement.getName();
            }
            result.addElement(element);
        }

        @NotNull
        public static String adjustNamespaceToPrefix(@NotNull String namespace, @NotNull String prefix) {
            if (namespace == null) {
                $$$reportNull$$$0(21);
            }

            if (prefix == null) {
                $$$reportNull$$$0(22);
            }

            namespace = prefix.startsWith("\\") ? namespace : PhpLangUtil.toPresentableFQN(namespace);
            // An empty namespace stays empty, so no lone separator is placed before a global name.
            if (!StringUtil.isEmpty(namespace)) {
                namespace = namespace + "\\";
            }
            // A doubled backslash in the prefix means the user is writing escaped separators, so
            // every separator is doubled to match; a namespace "App" then becomes "App\\\\" in
            // Java terms.
            if (prefix.contains("\\\\")) {
                namespace = StringUtil.replace(namespace, "\\", "\\\\");
            }
            if (namespace == null) {
                $$$reportNull$$$0(23);
            }

            return namespace;
        }

        /**
         * Indices must stay in step with the call sites. 6, 7 and 23 report a null return value
         * with two format arguments; the rest report a null argument with three.
         */
        private static void $$$reportNull$$$0(int i) {
            String template;
            switch(i) {
                case 6:
                case 7:
                case 23:
                    template = "@NotNull method %s.%s must not return null";
                    break;
                default:
                    template = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
            }

            int argCount;
            switch(i) {
                case 6:
                case 7:
                case 23:
                    argCount = 2;
                    break;
                default:
                    argCount = 3;
            }

            Object[] args = new Object[argCount];
            switch(i) {
                case 1:
                    args[0] = "context";
                    break;
                case 2:
                case 4:
                case 5:
                case 10:
                case 14:
                case 20:
                    args[0] = "result";
                    break;
                case 6:
                case 7:
                case 23:
                    args[0] = "com/jetbrains/php/completion/PhpCompletionContributor$PhpStringLiteralClassesCompletionProvider";
                    break;
                case 8:
                case 12:
                case 18:
                    args[0] = "prefixMatcher";
                    break;
                case 9:
                case 13:
                case 17:
                case 19:
                case 21:
                    args[0] = "namespace";
                    break;
                case 11:
                case 15:
                    args[0] = "phpIndex";
                    break;
                case 16:
                    args[0] = "classPrefix";
                    break;
                case 22:
                    args[0] = "prefix";
                    break;
                default:
                    args[0] = "parameters";
            }

            switch(i) {
                case 6:
                    args[1] = "patchPrefixMatcher";
                    break;
                case 7:
                    args[1] = "getNamespace";
                    break;
                case 23:
                    args[1] = "adjustNamespaceToPrefix";
                    break;
                default:
                    args[1] = "com/jetbrains/php/completion/PhpCompletionContributor$PhpStringLiteralClassesCompletionProvider";
            }

            switch(i) {
                case 5:
                    args[2] = "patchPrefixMatcher";
                    break;
                case 6:
                case 7:
                case 23:
                    break;
                case 8:
                case 9:
                case 10:
                case 11:
                    args[2] = "addMatchedSubNamespaces";
                    break;
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                    args[2] = "addMatchedPhpClasses";
                    break;
                case 17:
                    args[2] = "filterElement";
                    break;
                case 18:
                case 19:
                case 20:
                    args[2] = "addElement";
                    break;
                case 21:
                case 22:
                    args[2] = "adjustNamespaceToPrefix";
                    break;
                default:
                    args[2] = "addCompletions";
            }

            String message = String.format(template, args);
            RuntimeException exception;
            switch(i) {
                case 6:
                case 7:
                case 23:
                    exception = new IllegalStateException(message);
                    break;
                default:
                    exception = new IllegalArgumentException(message);
            }

            throw exception;
        }
    }

    /**
     * Runs the method_exists reaching-definition analysis for a class reference and records which
     * method name was checked.
     */
    private static final class PhpMethodExistsNameFinder extends PhpUndefinedMethodInspection.PhpMethodExistsReachingDFAnalyzer {
        private String myFoundMethodName;

        private PhpMethodExistsNameFinder(@NotNull PhpExpression classReference) {
            if (classReference == null) {
                $$$reportNull$$$0(0);
            }
            // No second analyzer argument is given here. Only the class reference drives the
            // analysis.
            super(classReference, null);
        }

        // remembers the method name seen inside method_exists()
        @Nullable
        @Override
        protected PhpReachingDefinitionDFAnalyzer.Result createResult(String methodNameInsideMethodExists, boolean result) {
            // Each call overwrites the field, so it holds the name from the latest createResult
            // call, or null if there has been none.
            myFoundMethodName = methodNameInsideMethodExists;
            return super.createResult(methodNameInsideMethodExists, result);
        }

        /**
         * Only the constructor's classReference is checked, so the index is ignored.
         */
        private static void $$$reportNull$$$0(int i) {
            String message = String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "classReference",
                    "com/jetbrains/php/completion/PhpCompletionContributor$PhpMethodExistsNameFinder", "<init>");
            throw new IllegalArgumentException(message);
        }
    }
}
