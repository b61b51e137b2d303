/*
 * Offers Blade completion in three places: directive names in the HTML parts of Blade files,
 * directive names at Blade directive tokens, and PHP variables inside PHP fragments injected into
 * Blade hosts. Directive names come from the project's injection mapping service. Each directive
 * lookup carries a marker that BladeCompletionWeigher reads. On insert, the handler removes an '@'
 * typed before the prefix, adds parentheses for directives that have injection info, commits the
 * document, and re-indents closing or continuing directives.
 */
package com.jetbrains.php.blade.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.util.ProcessingContext;
import com.jetbrains.php.blade.BladeFileType;
import com.jetbrains.php.blade.BladeLanguage;
import com.jetbrains.php.blade.injection.BladeInjectionInfo;
import com.jetbrains.php.blade.injection.BladeInjectionMappingService;
import com.jetbrains.php.blade.parser.BladeDirectiveStructureData;
import com.jetbrains.php.blade.psi.BladeDirectivePsiImpl;
import com.jetbrains.php.blade.psi.BladePsiLanguageInjectionHost;
import com.jetbrains.php.blade.psi.BladeTokenSets;
import com.jetbrains.php.completion.insert.PhpInsertHandlerUtil;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.patterns.PlatformPatterns.psiElement;
import static com.intellij.patterns.PlatformPatterns.virtualFile;

public class BladeCompletionContributor extends CompletionContributor {

    /**
     * Only the presence of this key matters to the weigher, so the stored object is an empty
     * placeholder.
     */
    static final Key<Object> DIRECTIVE_LOOKUP_USER_DATA_MARKER_KEY = new Key<>("BLADE_DIRECTIVE_COMPLETION_LOOKUP_ELEMENT_MARKER");

    /**
     * The first two patterns share the directive provider: one covers non-Blade elements (HTML) in
     * Blade files, the other covers Blade directive tokens.
     */
    public BladeCompletionContributor() {
        // For HTML code.
        extend(CompletionType.BASIC, psiElement().
                        inVirtualFile(virtualFile().ofType(BladeFileType.INSTANCE)).
                        andNot(psiElement().withLanguage(BladeLanguage.INSTANCE)),
                new BladeDirectiveCompletionProvider());

        extend(CompletionType.BASIC, psiElement().
                        withLanguage(BladeLanguage.INSTANCE).
                        withElementType(BladeTokenSets.DIRECTIVES),
                new BladeDirectiveCompletionProvider());

        // For PHP injected files.
        extend(CompletionType.BASIC, psiElement().withLanguage(PhpLanguage.INSTANCE),
                new BladeIntroducedVariablesCompletionProvider()
        );
    }

    private static class BladeDirectiveCompletionProvider extends CompletionProvider<CompletionParameters> {

        @Override
        protected void addCompletions(@NotNull CompletionParameters parameters,
                                      @NotNull ProcessingContext context,
                                      @NotNull CompletionResultSet result) {

            final Map<String, BladeInjectionInfo> infos =
                    BladeInjectionMappingService.getInstance(parameters.getOriginalFile().getProject()).getDirectiveInfos();

            final String prefix = result.getPrefixMatcher().getPrefix();
            final PsiElement position = parameters.getPosition();
            // Caret offset measured from the start of the element's own text.
            final int offsetInPosition = parameters.getOffset() - position.getTextRange().getStartOffset();

            // True when the character just before the typed prefix is '@'. For example, with
            // position text "@fo", caret offset 3 and prefix "fo", the check is 3 > 2 and
            // charAt(0) == '@', so the result is true.
            final boolean hasAt = offsetInPosition > prefix.length() &&
                    position.getText().charAt(offsetInPosition - prefix.length() - 1) == '@';

            infos.forEach((key, value) -> {
                // The first character of each key is dropped to get the bare name. A null info
                // value means the directive is treated as taking no arguments, so no parentheses
                // are added.
                final LookupElementBuilder builder = createLookupBuilder(key.substring(1), value != null, hasAt);
                result.addElement(builder);
            });

        }

        private static LookupElementBuilder createLookupBuilder(String name, boolean isParametrized, boolean hasAt) {
            InsertHandler<LookupElement> handler = (InsertionContext context, LookupElement item) -> {
                // The lookup text already begins with '@', so an '@' typed just before the start
                // offset would otherwise appear twice. The >= 0 check guards against the document
                // start.
                if (hasAt) {
                    int atOffset = context.getStartOffset() - 1;
                    if (atOffset >= 0) {
                        context.getEditor().getDocument().deleteString(atOffset, atOffset + 1);
                    }
                }

                if (isParametrized) {
                    // Stops the typed '(' from being added after the handler has placed its own
                    // parenthesis.
                    if (context.getCompletionChar() == '(') {
                        context.setAddCompletionChar(false);
                    }
                    // With no '(' after the caret: if ')' follows, only '(' is added to pair with
                    // it. Otherwise "()" is inserted and the caret steps back between them.
                    if (!PhpInsertHandlerUtil.isStringAtCaret(context.getEditor(), "(")) {
                        final boolean isClosed = PhpInsertHandlerUtil.isStringAtCaret(context.getEditor(), ")");
                        PhpInsertHandlerUtil.insertStringAtCaret(context.getEditor(), isClosed ? "(" : "()");
                        if (!isClosed) {
                            context.getEditor().getCaretModel().moveCaretRelatively(-1, 0, false, false, true);
                        }
                    } else {
                        // With '(' after the caret: for "()" the caret steps inside. Otherwise it
                        // steps over '(' and adds a missing ')', placing the caret before it.
                        if (PhpInsertHandlerUtil.isStringAtCaret(context.getEditor(), "()")) {
                            context.getEditor().getCaretModel().moveCaretRelatively(1, 0, false, false, true);
                        } else {
                            context.getEditor().getCaretModel().moveCaretRelatively(1, 0, false, false, true);
                            if (!PhpInsertHandlerUtil.isStringAtCaret(context.getEditor(), ")")) {
                                PhpInsertHandlerUtil.insertStringAtCaret(context.getEditor(), ")");
                                context.getEditor().getCaretModel().moveCaretRelatively(-1, 0, false, false, true);
                            }
                        }
                    }
                }

                // The PSI must match the edited text before findElementAt is used below.
                context.commitDocument();

                final PsiFile file = context.getFile();
                // Offset minus one picks the element ending at the caret, that is, the text just
                // inserted.
                final PsiElement elementAtCaret = file.findElementAt(context.getEditor().getCaretModel().getOffset() - 1);
                final PsiElement elementToAllign = getElementToAllign(elementAtCaret);

                if (elementToAllign != null) {
                    CodeStyleManager.getInstance(context.getProject()).adjustLineIndent(file, elementToAllign.getTextOffset());
                }
            };

            final LookupElementBuilder lookupElement =
                    LookupElementBuilder.create("@" + name).withLookupString(name).withBoldness(true).
                            withInsertHandler(handler);
            lookupElement.putUserData(DIRECTIVE_LOOKUP_USER_DATA_MARKER_KEY, new Object());

            return lookupElement;
        }

    }

    /**
     * Returns the element itself when its token is a closing or continuing directive. Returns the
     * grandparent when that grandparent is a continuing directive node, which covers a caret
     * inside its parentheses. Otherwise returns null, and no re-indent happens.
     */
    @Nullable
    private static PsiElement getElementToAllign(@Nullable PsiElement elementAtCaret) {
        if (elementAtCaret != null) {
            if (BladeDirectiveStructureData.CLOSING_DIRECTIVES.containsScalarValue(elementAtCaret.getNode().getElementType()) ||
                    BladeDirectiveStructureData.CONTINUING_DIRECTIVES.containsScalarValue(elementAtCaret.getNode().getElementType())) {
                return elementAtCaret;
            }
            final PsiElement parent = elementAtCaret.getParent();
            final PsiElement parentOfParent = parent != null ? parent.getParent() : null;
            if (parentOfParent instanceof BladeDirectivePsiImpl &&
                    BladeDirectiveStructureData.CONTINUING_DIRECTIVES.containsScalarValue(((BladeDirectivePsiImpl) parentOfParent).getDirectiveElementType())) {

                return parentOfParent;
            }
        }
        return null;
    }

    private static class BladeIntroducedVariablesCompletionProvider extends CompletionProvider<CompletionParameters> {
        @Override
        protected void addCompletions(@NotNull CompletionParameters parameters,
                                      @NotNull ProcessingContext context,
                                      @NotNull CompletionResultSet result) {
            final PsiElement originalPosition = parameters.getOriginalPosition();
            PsiFile originalFile = parameters.getOriginalFile();
            // Only runs when completion happens inside an injected fragment, so ordinary PHP files
            // get nothing from this provider.
            if (originalPosition == null || !InjectedLanguageManager.getInstance(originalFile.getProject()).isInjectedFragment(originalFile)) {
                return;
            }

            final PsiLanguageInjectionHost host =
                    InjectedLanguageManager.getInstance(parameters.getEditor().getProject()).getInjectionHost(originalPosition);
            // Restricts suggestions to fragments injected by Blade hosts.
            if (!(host instanceof BladePsiLanguageInjectionHost)) {
                return;
            }

            final String prefix = result.getPrefixMatcher().getPrefix();
            // Matching then runs on the text after '$'. For example, the prefix "$us" is matched
            // as "us".
            if (prefix.startsWith("$")) {
                result = result.withPrefixMatcher(prefix.substring(1));
            }
            final CompletionResultSet finalResult = result;
            final LookupElement[] phpVariables = VariableImpl.getVariableVariants(parameters.getPosition(), parameters.getOriginalPosition(), false);
            // Null variants are skipped before they are added.
            Arrays.stream(phpVariables).filter(Objects::nonNull).forEach(finalResult::addElement);
        }
    }

}
