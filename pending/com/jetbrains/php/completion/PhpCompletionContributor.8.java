package com.jetbrains.php.completion;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.completion.insert.PhpDocTagInsertHandler;
import com.jetbrains.php.completion.insert.PhpNamespaceInsertHandler;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.injection.PhpInjectionUtil;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocRef;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpCallableMethod;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpGoto;
import com.jetbrains.php.lang.psi.elements.PhpGotoLabel;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpTraitUseRule;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.PhpGotoImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseImpl;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpDocTagNameIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpFlatCollectionIndexBase;
import com.jetbrains.php.phpunit.PhpUnitUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import org.jetbrains.annotations.NotNull;

public class PhpCompletionContributor extends CompletionContributor implements DumbAware {
    private static final String @NlsSafe [] phpunittags;


    private static final String[] functags;
    private static final String[] classtags;
    private static final String[] vartags;
    private static final String[] everywheretags;
    private static class PhpCatchVariableCompletionProvider extends CompletionProvider<CompletionParameters> {
        @Override
        protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context, @NotNull CompletionResultSet result) {
            PsiElement position = parameters.getPosition().getOriginalElement();
            PsiElement variable = position.getParent();

            if (!(variable instanceof Variable)) return;

            // Catch variables are offered with the "$" sigil, since the lookup replaces the whole
            // variable token.
            suggestNames(variable, position).stream().map((name) -> "$" + name).map(LookupElementBuilder::create).forEach(result::addElement);

            // Only on the first invocation do the suggested names hide every other contributor's
            // items. Invoking completion again lets the other variants through.
            if (parameters.getInvocationCount() <= 1) {
                result.stopHere();
            }
        }
    }

    private static class PhpNamespaceCompletionProvider extends CompletionProvider<CompletionParameters> {
        @Override
        protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context, @NotNull CompletionResultSet result) {
            PsiElement position = parameters.getPosition().getOriginalElement();
            PsiElement parent = position.getParent();
            PsiElement grandParent = parent.getParent();
            // A property type wraps the reference in a type declaration, so step over it to reach
            // the field list.
            grandParent = grandParent instanceof PhpTypeDeclaration ? grandParent.getParent() : grandParent;
            // In a class field declaration, namespaces are offered only where they could start a
            // property type. That needs typed-property support and a class that is not an
            // interface.
            if (PhpPsiUtil.isOfType(grandParent, PhpElementTypes.CLASS_FIELDS) &&
                (!PhpLanguageFeature.TYPED_PROPERTIES.isSupported(position.getProject()) || isInInterface(position))) {
                return;
            }

            // Member references, callable methods and goto targets never name a namespace.
            if (parent instanceof MemberReference || parent instanceof PhpCallableMethod) {
                return;
            }
            else if (parent instanceof PhpGoto) {
                return;
            }
            else if (parent instanceof ClassReference && PhpCompletionUtil.getUsageContext((ClassReference)parent).isInClassUse()) {
                return;
            }
            else if (isList(position) ||
                     isForeachKeyOrValue(position) ||
                     isIssetOrUnset(position) ||
                     isClosureUse(position) ||
                     isGlobal(position)) {
                return;
            }
            else if (PhpPsiUtil.getParentByCondition(position, true, PhpTraitUseRule.INSTANCEOF, Statement.INSTANCEOF) != null) {
                return;
            }

            String namespaceName;
            if (parent instanceof PhpReference) {
                namespaceName = ((PhpReference)parent).getNamespaceName();
            }
            else if (parent instanceof PhpNamespace) {
                namespaceName = ((PhpNamespace)parent).getParentNamespaceName();
            } else if (parent instanceof PhpDocRef) {
                // In a doc reference the namespace comes from the text before the caret. With no
                // such prefix nothing is suggested.
                namespaceName = getNamespace(position.getPrevSibling(), null);
                if (namespaceName == null) return;
            }
            else {
                return;
            }
            final Project project = position.getProject();
            // Sub-namespaces are inserted with the namespace insert handler. The last argument
            // marks attribute positions.
            PhpCompletionUtil.addSubNamespaces(project, namespaceName, result, PhpNamespaceInsertHandler.getInstance(), grandParent instanceof PhpAttribute);
            // The "namespace" keyword item is added only in plain code. It is skipped in a
            // namespace declaration, after a namespace prefix, in a use list, and in a doc comment
            // within the statement.
            if (!(parent instanceof PhpNamespace)
                && !isNamespace(position.getPrevSibling())
                && PhpUseImpl.getUseList(position) == null
                && PhpPsiUtil.getParentByCondition(position, true, PhpDocComment.INSTANCEOF, Statement.INSTANCEOF) == null) {
                final LookupElementBuilder lookupElement =
                        LookupElementBuilder.create("namespace").withTailText("(" + namespaceName + ")", true).withIcon(PhpIcons.NAMESPACE).
                                withBoldness(true).withInsertHandler(PhpNamespaceInsertHandler.getInstance());
                result.addElement(lookupElement);
            }
        }
    }

    private static class PhpExceptionCompletionProvider extends CompletionProvider<CompletionParameters> {
        @Override
        protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context, @NotNull CompletionResultSet result) {
            final PsiElement position = parameters.getPosition().getOriginalElement();
            final PsiElement parent = position.getParent();
            final ClassUsageContext usageContext = parent instanceof ClassReference
                                                   ? PhpCompletionUtil.getUsageContext((ClassReference)parent)
                                                   : new ClassUsageContext(false);
            final PhpIndex index = PhpIndex.getInstance(parameters.getPosition().getProject());

            // Copied into a mutable list so that Throwable itself can be added next to its
            // subclasses.
            Collection<PhpClass> subclasses = new ArrayList<>(index.getAllSubclasses("\\Throwable"));
            subclasses.addAll(index.getAnyByFQN("\\Throwable"));
            // Narrow to the typed namespace only when a namespace prefix precedes the caret.
            if (parent instanceof PhpReference && isNamespace(position.getPrevSibling())) {
                final String namespaceName = ((PhpReference)parent).getNamespaceName();
                subclasses = index.filterByNamespace(subclasses, namespaceName);
            }
            // Items go through the sorting wrapper, but stopHere and the hint are applied to the
            // unwrapped result.
            CompletionResultSetWrapper wrappedResult = PhpCompletionSorting.wrapResult(parameters, context, result);

            for (PhpClass phpClass : subclasses) {
                PhpLookupElement item = PhpVariantsUtil.getLookupItemForClass(phpClass, usageContext);
                if (item != null) {
                    wrappedResult.addElement(item);
                }
            }

            final boolean smart = parameters.getCompletionType() == CompletionType.SMART;
            // First basic invocation and smart completion show only throwables. The hint tells the
            // user that invoking again shows all classes.
            if (parameters.getInvocationCount() <= 1 || smart) {
                result.stopHere();
                if (!smart) {
                    result.addLookupAdvertisement(PhpBundle.message("completion.press.again.to.see.all.classes", getCompletionActionShortcut()));
                }
            }
        }
    }

    private static class PhpDocCompletionProvider extends CompletionProvider<CompletionParameters> {
        /**
         * Exception expectation tags that are still offered but shown as deprecated.
         */
        private static final Collection<String> DEPRECATED_DOC_TAGS = ContainerUtil.set("@expectedException",
                                                                                        "@expectedExceptionMessage",
                                                                                        "@expectedExceptionCode",
                                                                                        "@expectedExceptionMessageRegExp");

        private static Collection<String> getApplicableDocTags(PhpPsiElement next, PsiElement originalPosition) {
            Collection<String> result = new ArrayList<>();
            if (next instanceof PhpClass) {
                Collections.addAll(result, classtags);
                if (PhpUnitUtil.isTestClass((PhpClass)next, false)) {
                    Collections.addAll(result, phpunittags);
                }
            }
            else if (next instanceof Function) {
                Collections.addAll(result, functags);
                if (next instanceof Method && PhpUnitUtil.isTestMethod((Method)next)) {
                    Collections.addAll(result, phpunittags);
                }
            }
            else if (PhpInjectionUtil.getLargestStringLiteral(next) != null) {
                result.add("@lang");
            }
            else {
                Collections.addAll(result, vartags);
            }
            Collections.addAll(result, everywheretags);

            if (originalPosition != null) {
                final String originalPositionText = originalPosition.getText();
                // add custom tags found in the index, except the one being typed
                PhpFlatCollectionIndexBase.processValues(PhpDocTagNameIndex.KEY, (file, value) -> {
                    for (String customTag : value) {
                        // The token being typed is itself in the index, so it is skipped, ignoring
                        // case. Only index values starting with "@" count as tags.
                        if (!customTag.equalsIgnoreCase(originalPositionText) && customTag.startsWith("@")) //NON-NLS
                            result.add(customTag);
                    }
                    return true;
                }, GlobalSearchScope.allScope(originalPosition.getProject()));
            }
            return result;
        }

        private static void addMissingParamDocTagElements(@NotNull CompletionResultSet result, PhpDocComment docComment, Function next, boolean at) {
            // Parameters that already have an @param tag, matched by variable name, are not
            // offered again.
            final Set<String> actualDocParamNames = ContainerUtil.map2Set(docComment.getParamTags(), tag -> tag.getVarName());
            Arrays.stream(next.getParameters())
                .map(Parameter::getName)
                .filter(name -> !actualDocParamNames.contains(name))
                .map(name -> new PhpParamDocTagLookupElement(name, at))
                .forEach(result::addElement);
        }

        private static boolean isSuitableForPhpDocVariable(PsiElement position) {
            if (position.getPrevSibling() != null) {
                return false;
            }
            PsiElement parent = position.getParent();
            if (PhpPsiUtil.isOfType(parent, PhpDocElementTypes.phpDocType)) {
                return PhpPsiUtil.isOfType(PhpPsiUtil.getPrevSiblingIgnoreWhitespace(parent, true), PhpDocTokenTypes.DOC_TAG_NAME)
                       && !PhpPsiUtil.isOfType(PhpPsiUtil.getNextSiblingIgnoreWhitespace(parent, true), PhpDocElementTypes.phpDocVariable);
            } else if (PhpPsiUtil.isOfType(parent, PhpDocElementTypes.phpDocTagValue)) {
                PsiElement prevSibling = ((PhpPsiElement)parent).getPrevPsiSibling();
                if (prevSibling instanceof PhpDocType) {
                    parent = parent.getParent();
                    return parent instanceof PhpDocParamTag && ((PhpDocParamTag)parent).getFirstPsiChild() == prevSibling;
                }
            }
            return false;
        }

        private static LookupElementBuilder createDocTagLookup(boolean at, String s) {
            // When "@" is already typed, the lookup string drops it. For example "@inheritDoc"
            // becomes "inheritDoc".
            String lookupString = at ? s.substring(1) : s; //NON-NLS
            LookupElementBuilder builder = LookupElementBuilder.create(lookupString).withBoldness(true);
            // Deprecated PHPUnit tags are still offered, but drawn struck out.
            if (DEPRECATED_DOC_TAGS.contains(s)) {
                builder = builder.strikeout();
            }
            // "@inheritDoc" takes no argument, so it is inserted without the trailing space the
            // other tags get.
            if ("@inheritDoc".equals(s)) {
                return builder.withInsertHandler(PhpDocTagInsertHandler.INSTANCE_WITHOUT_SPACE_SYMBOL);
            }
            else {
                return builder.withInsertHandler(PhpDocTagInsertHandler.INSTANCE);
            }
        }

        private static final class PhpParamDocTagLookupElement extends LookupElement {
            private final String myName;
            private final boolean myAt;

            private PhpParamDocTagLookupElement(String name, boolean at) {
                myName = name;
                myAt = at;
            }

            @Override
            public void handleInsert(@NotNull InsertionContext context) {
                PsiFile file = context.getFile();
                int tagOffset = context.getStartOffset();
                // After insertion the whole enclosing @param tag is rebuilt from the parameter's
                // presentation. If there is no enclosing tag or no presentation, the inserted text
                // stays as typed.
                PsiElement element = PsiUtilCore.getElementAtOffset(file, tagOffset);
                PhpDocParamTag paramTag = PhpPsiUtil.<PhpDocParamTag>getParentByCondition(element, PhpDocParamTag.INSTANCEOF);
                if (paramTag == null) {
                    return;
                }
                final String paramPresentation = createDocParamPresentation(paramTag);
                if (paramPresentation == null) {
                    return;
                }
                PhpDocTag docTagWithType = PhpPsiElementFactory.createPhpDocTag(context.getProject(), "@param " + paramPresentation);
                paramTag.replace(docTagWithType);
            }

            @Override
            public @NotNull String getLookupString() {
                // For name "x" this yields "param $x" when "@" was typed and "@param $x"
                // otherwise.
                return (myAt ? "@param".substring(1) : "@param") + " $" + myName;
            }
        }
    }

    private static class PhpGotoLabelCompletionProvider extends CompletionProvider<CompletionParameters> {
        @Override
        protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context, @NotNull CompletionResultSet result) {
            // Only labels inside the visibility scope of the goto at the caret are collected.
            PsiElement visibilityScope = PhpGotoImpl.getVisibilityScope(parameters.getPosition());
            visibilityScope.accept(new PhpGotoImpl.PhpGotoBaseVisitor(visibilityScope) {
                @Override
                public void visitPhpGotoLabel(PhpGotoLabel reference) {
                    result.addElement(LookupElementBuilder.create(reference));
                }
            });
        }
    }
}
