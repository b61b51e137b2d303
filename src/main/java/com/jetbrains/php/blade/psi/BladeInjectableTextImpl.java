/*
 * Injection host for Blade text that can also name the section it belongs to. The section name is
 * found by walking back over preceding siblings to the nearest section directive. The name is then
 * rejected if a closing directive sits between that directive and this text. The result is cached
 * until any PSI change. Text edits go through the element manipulator, and the escaper maps host
 * text to injected text one to one.
 */
package com.jetbrains.php.blade.psi;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.LiteralTextEscaper;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.util.PsiUtilCore;
import com.jetbrains.php.blade.parser.BladeCompositeElement;
import com.jetbrains.php.lang.psi.PhpPsiUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BladeInjectableTextImpl extends BladeCompositeElement implements BladeInjectableText, PsiLanguageInjectionHost {

    public BladeInjectableTextImpl(@NotNull ASTNode node) {
        super(node);
    }

    @Override
    @Nullable
    public String getSectionName() {
        // The cache depends on the global MODIFICATION_COUNT, so any PSI change in the project
        // invalidates it.
        return CachedValuesManager.getCachedValue(this, () ->
                CachedValueProvider.Result.create(computeSectionName(), PsiModificationTracker.MODIFICATION_COUNT));
    }

    @Nullable
    private String computeSectionName() {
        // find nearest previous sibling section directive
        PsiElement section = PhpPsiUtil.getPrevSiblingByCondition(this,
                e -> e instanceof BladePsiDirective && PhpPsiUtil.isOfType(e.getFirstChild(), BladeTokenTypes.SECTION_DIRECTIVE));
        // No preceding sibling section directive means the text lies outside any section.
        if (section == null) {
            return null;
        }

        // resolve argument name of the directive
        String name = extractName(section);
        // isEmpty also covers the null returned by extractName.
        if (StringUtil.isEmpty(name)) {
            return null;
        }

        // find nearest previous endsection directive/self
        PsiElement endSection = PhpPsiUtil.getPrevSiblingByCondition(this, e -> e == section || isClosingDirective(e));

        // make sure no closing directive lies between the section directive and this element
        if (!isValidSectionContext(section, endSection)) {
            return null;
        }

        return name;
    }

    private static boolean isClosingDirective(PsiElement e) {
        // A directive counts as closing when its first child's token type is in
        // CLOSING_SECTION_DIRECTIVES.
        return e instanceof BladePsiDirective && BladeTokenSets.CLOSING_SECTION_DIRECTIVES.contains(PsiUtilCore.getElementType(e.getFirstChild()));
    }

    @Nullable
    private static String extractName(@NotNull PsiElement section) {
        PsiElement name = PhpPsiUtil.getChildByCondition(section, e -> e instanceof BladePsiDirectiveParameter);
        PsiElement parameterContent = name != null ? PhpPsiUtil.getChildOfType(name, BladeTokenTypes.DIRECTIVE_PARAMETER_CONTENT) : null;
        String text = parameterContent != null ? parameterContent.getText() : null;
        // Drops the first and last characters of the parameter content, e.g. 'content' becomes
        // content; text of length 2 or less such as '' gives null.
        return text != null && text.length() > 2
                ? text.substring(1, text.length() - 1) /* strip quotes */
                : null;
    }

    private static boolean isValidSectionContext(@NotNull PsiElement section, @Nullable PsiElement endSection) {
        // Example: in @section('a') t1 @endsection t2, for t1 the nearest match is the section
        // itself (equal offsets, valid), while for t2 it is @endsection, which starts after the
        // section, so t2 gets null.
        return endSection == null || endSection.getTextRange().getStartOffset() <= section.getTextRange().getStartOffset();
    }

    @Override
    public boolean isValidHost() {
        return true;
    }

    @Override
    public PsiLanguageInjectionHost updateText(@NotNull String text) {
        // Delegates to the element manipulator for this element and casts its result back to an
        // injection host.
        return (PsiLanguageInjectionHost) ElementManipulators.handleContentChange(this, text);
    }

    @Override
    @NotNull
    public LiteralTextEscaper<? extends PsiLanguageInjectionHost> createLiteralTextEscaper() {
        return new LiteralTextEscaper<PsiLanguageInjectionHost>(this) {
            @Override
            public boolean decode(@NotNull TextRange rangeInsideHost, @NotNull StringBuilder outChars) {
                // The range's text is copied verbatim with no unescaping, which is why offsets map
                // directly below.
                outChars.append(rangeInsideHost.substring(myHost.getText()));
                return true;
            }

            @Override
            public int getOffsetInHost(int offsetInDecoded, @NotNull TextRange rangeInsideHost) {
                // Because decoding is a plain copy, decoded offset 3 in a range starting at 10
                // maps to host offset 13.
                return rangeInsideHost.getStartOffset() + offsetInDecoded;
            }

            @Override
            public boolean isOneLine() {
                // Injected content may span several lines.
                return false;
            }
        };
    }
}
