/*
 * Completes class names in arguments of method calls made on a Rector config object. For `rule`,
 * `rules` and `ruleWithConfiguration` it offers non-abstract subclasses of the abstract rule base
 * class as `X::class` items; for `sets` it offers non-abstract implementations of the set list
 * interface. One shared provider is registered for two positions: a bare argument and an element
 * of an array argument. The provider filters in stages: method name and argument shape, then the
 * receiver's type, then a check that the caret is not right after `::`. Only then does it walk the
 * PHP index.
 */
package com.jetbrains.php.rector.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.project.Project;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.completion.PhpLookupElement;
import com.jetbrains.php.completion.insert.PhpClassStaticInsertHandler;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.rector.run.RectorRunLineMarkerContributor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Completes Rector rule and set list classes in method call arguments
 * on a Rector config object.
 */
public class RectorCompletionContributor extends CompletionContributor {

    /**
     * Base class searched for rule completions; the leading backslash marks the name as fully
     * qualified.
     */
    private static final String RECTOR_RULE_FQN = "\\Rector\\Core\\Rector\\AbstractRector";

    private static final String RECTOR_SET_LIST_FQN = "\\Rector\\Set\\Contract\\SetListInterface";

    /**
     * Matches a leaf in an array element used as a call argument, as in `$c->rules([Foo<caret>])`.
     * Here `MethodReference` sits three levels above the `ARRAY_VALUE` (array value, array,
     * parameter list, call), not above the leaf.
     */
    private static final PsiElementPattern.Capture<PsiElement> ARRAY_VALUE_IN_METHOD_REFERENCE =
            PlatformPatterns.psiElement().withParent(ConstantReference.class).withSuperParent(2, PlatformPatterns.psiElement(PhpElementTypes.ARRAY_VALUE)
                    .withSuperParent(3, MethodReference.class));

    private static final RectorRulesCompletionProvider RECTOR_RULES_COMPLETION_PROVIDER = new RectorRulesCompletionProvider();

    public RectorCompletionContributor() {
        // Matches a leaf that is a direct call argument, as in `$c->rule(Foo<caret>)`: leaf,
        // `ConstantReference`, `ParameterList`, `MethodReference`.
        extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(ConstantReference.class)
                        .withSuperParent(2, ParameterList.class).withSuperParent(3, MethodReference.class),
                RECTOR_RULES_COMPLETION_PROVIDER);
        extend(CompletionType.BASIC, ARRAY_VALUE_IN_METHOD_REFERENCE, RECTOR_RULES_COMPLETION_PROVIDER);
    }

    private static class RectorRulesCompletionProvider extends CompletionProvider<CompletionParameters> {


        @Override
        protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context, @NotNull CompletionResultSet result) {
            PsiElement psiElement = parameters.getPosition().getOriginalElement();

            // Nearest enclosing call, which is null when there is none; `isAvailable` rejects that
            // case before it is dereferenced below.
            MethodReference methodReference = ((MethodReference) PhpPsiUtil.getParentByCondition(psiElement, item -> item instanceof MethodReference));
            if (!isAvailable(psiElement, methodReference)) {
                return;
            }
            // The `sets` name switches both the base type searched and the kind of lookup item
            // built.
            boolean isSetListCompletion = PhpLangUtil.equalsMethodNames("sets", methodReference.getName());

            PhpExpression methodReferenceClass = methodReference.getClassReference();

            if (methodReferenceClass == null) {
                return;
            }

            Project project = psiElement.getProject();

            PhpType methodReferenceType = methodReferenceClass.getType();


            // Same-named methods on unrelated receivers get no suggestions, because the receiver's
            // type must overlap the Rector config type.
            if (!PhpType.intersectsGlobal(project, RectorRunLineMarkerContributor.RECTOR_NEW_CONTAINER_CONFIG_TYPE, methodReferenceType)) {
                return;
            }

            PsiElement previousSibling = psiElement.getPrevSibling();
            if (PhpPsiUtil.isOfType(previousSibling, PhpTokenTypes.SCOPE_RESOLUTION)) {
                // no suggestions right after '::'
                return;
            }

            PhpIndex index = PhpIndex.getInstance(project);
            // The callback returns true on every class so the whole hierarchy is walked; abstract
            // classes are skipped because they cannot be used as rules or sets.
            index.processAllSubclasses(isSetListCompletion ? RECTOR_SET_LIST_FQN : RECTOR_RULE_FQN, (PhpClass clazz) -> {
                if (!clazz.isAbstract()) {
                    LookupElement element = isSetListCompletion ? getSetListLookupElement(clazz) : new RectorClassConstantLookupElement(clazz);
                    result.addElement(element);
                }
                return true;
            });
        }

        /**
         * Decides from the method name and the argument shape whether this call is a completion
         * site.
         */
        private static boolean isAvailable(@NotNull PsiElement psiElement, @Nullable MethodReference methodReference) {
            if (methodReference == null) {
                return false;
            }
            String methodReferenceName = methodReference.getName();
            // The parent is the `ConstantReference`, so an `ARRAY_VALUE` grandparent means the
            // caret is an array element rather than a bare argument.
            boolean isArrayLeaf = PhpPsiUtil.isOfType(psiElement.getParent().getParent(), PhpElementTypes.ARRAY_VALUE);
            // `rule` accepts any position. `sets` and `rules` accept only array elements, so
            // `$c->rules(Foo<caret>)` yields nothing. `ruleWithConfiguration` accepts only its
            // first argument, index 0, since the second argument is not a class.
            return PhpLangUtil.equalsMethodNames("rule", methodReferenceName) ||
                    PhpLangUtil.equalsMethodNames("sets", methodReferenceName) && isArrayLeaf ||
                    PhpLangUtil.equalsMethodNames("rules", methodReferenceName) && isArrayLeaf ||
                    PhpLangUtil.equalsMethodNames("ruleWithConfiguration", methodReferenceName) && PhpCodeInsightUtil.getParameterIndex(psiElement.getParent()) == 0;
        }

        @NotNull
        private static LookupElement getSetListLookupElement(@NotNull PhpNamedElement clazz) {
            PhpLookupElement lookupElement = new PhpLookupElement(clazz);
            // Set list items use the static-member insert handler instead of the `::class` element
            // built for rules.
            lookupElement.handler = PhpClassStaticInsertHandler.getInstance();
            return lookupElement;
        }
    }
}
