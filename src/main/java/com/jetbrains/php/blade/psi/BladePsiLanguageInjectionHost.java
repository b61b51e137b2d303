/*
 * Makes a Blade tree element a host for injected languages, where the injected text is the host
 * text unchanged. Edits reach handleContentChange, which reparses the new text as a throwaway
 * Blade file and swaps in the host found there. The host text is cached per element and read by
 * the inner escaper. convertInjectedRangeToInnerVisible walks the PHP injections on this host to
 * map an injected range back into host offsets.
 */
package com.jetbrains.php.blade.psi;

import com.intellij.codeInsight.intention.impl.QuickEditActionKeys;
import com.intellij.lang.ASTNode;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.LiteralTextEscaper;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.impl.source.tree.injected.InjectionBackgroundSuppressor;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.blade.BladeFileType;
import com.jetbrains.php.blade.parser.BladeCompositeElement;
import com.jetbrains.php.lang.psi.PhpFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Blade tree element that serves as a host for language injections.
 */
public class BladePsiLanguageInjectionHost extends BladeCompositeElement implements PsiLanguageInjectionHost, InjectionBackgroundSuppressor {

    /**
     * User-data key under which the cached host text is stored.
     */
    private static final Key<CachedValue<String>> TEXT_CACHE_KEY = Key.create("BLADE_INJECT_HOST_TEXT");
    /**
     * One escaper per host, returned by every createLiteralTextEscaper call.
     */
    private final BladePsiElementLiteralTextEscaper myLiteralTextEscaper = new BladePsiElementLiteralTextEscaper();

    public BladePsiLanguageInjectionHost(@NotNull final ASTNode node) {
        super(node);
        // Turns off the quick-edit action for fragments injected here.
        this.putUserData(QuickEditActionKeys.EDIT_ACTION_AVAILABLE, false);
    }

    @Override
    public boolean isValidHost() {
        return true;
    }

    @Override
    public PsiLanguageInjectionHost updateText(@NotNull String text) {
        // The manipulator replaces the whole host, so the returned element, not this one, holds
        // the new text.
        return ElementManipulators.handleContentChange(this, text);
    }

    /**
     * The text is cached with a dependency on this element only, not on the global PSI modification count.
     */
    @Override
    public String getText() {
        // The escaper's decode reads text through this cache, so repeated decodes of an unchanged
        // host reuse one string.
        final CachedValuesManager cachedValuesManager = CachedValuesManager.getManager(getProject());
        return cachedValuesManager.getCachedValue(this, TEXT_CACHE_KEY, () -> {
            return CachedValueProvider.Result.create(super.getText(), this);
        }, false);
    }

    BladePsiLanguageInjectionHost handleContentChange(String text) {
        // Parses the text as a standalone Blade file and replaces this element with the first host
        // that is a direct child of that file; if no such host results, nothing changes and this
        // element is returned.
        PsiFile dummyFile = createDummyFile(getProject(), text);
        BladePsiLanguageInjectionHost newElement = PsiTreeUtil.getChildOfType(dummyFile, BladePsiLanguageInjectionHost.class);
        if (newElement != null) {
            return (BladePsiLanguageInjectionHost) this.replace(newElement);
        }
        return this;
    }

    @NotNull
    private static PsiFile createDummyFile(Project project, String text) {
        // The name only needs the Blade extension, the current time is the modification stamp, and
        // events are disabled for this throwaway file.
        PsiFile file = PsiFileFactory.getInstance(project).createFileFromText("DUMMY__." + BladeFileType.INSTANCE.getDefaultExtension(),
                                                                              BladeFileType.INSTANCE, text,
                                                                              System.currentTimeMillis(), false);
        return file;
    }

    @Override
    public @NotNull LiteralTextEscaper<? extends PsiLanguageInjectionHost> createLiteralTextEscaper() {
        return myLiteralTextEscaper;
    }

    @Override
    public @Nullable TextRange convertInjectedRangeToInnerVisible(TextRange injected) {
        InjectedLanguageManager injectedLanguageManager = InjectedLanguageManager.getInstance(getProject());
        Ref<TextRange> foundShiftedInnerVisibleRange = new Ref<>();
        injectedLanguageManager.enumerate(this, (injectedPsi, places) -> {
            // Only PHP injections are considered; if several match, the last one found wins.
            if (!(injectedPsi instanceof PhpFile)) return;
            // subtract text fragments inserted into those injected fragments which precede injected `range`
            int beforeOffset = places.stream()
                    .filter(place -> place.getRange().getEndOffset() < injected.getEndOffset())
                    .mapToInt(place -> place.getPrefix().length() + place.getSuffix().length())
                    .sum();
            // A range that spans two shreds matches none and leaves this injection without a
            // result.
            PsiLanguageInjectionHost.Shred hostingShred = ContainerUtil.find(places, it -> it.getRange().contains(injected));
            if (hostingShred == null) return;
            // Example: an earlier shred with prefix length 2 and suffix length 1 gives
            // beforeOffset 3; a hosting prefix of length 4 with rangeInsideHost starting at 10
            // gives 3 + 4 - 10 = -3, so [20,25) shifts to [23,28).
            int offset = beforeOffset + hostingShred.getPrefix().length() - hostingShred.getRangeInsideHost().getStartOffset();
            // shift `injected` to get range inside the injected fragment
            TextRange shiftedInnerVisibleRange = injected.shiftLeft(offset);
            // check that shifted range is inside `hostingShred` range
            if (hostingShred.getRangeInsideHost().contains(shiftedInnerVisibleRange)) {
                // A shifted range outside the hosting shred is dropped.
                foundShiftedInnerVisibleRange.set(shiftedInnerVisibleRange);
            }
        });
        return foundShiftedInnerVisibleRange.get();
    }

    /**
     * Identity escaper: decoded text equals the host text inside the range, so offsets map one to
     * one.
     */
    private class BladePsiElementLiteralTextEscaper extends LiteralTextEscaper<BladePsiLanguageInjectionHost> {

        BladePsiElementLiteralTextEscaper() {
            super(BladePsiLanguageInjectionHost.this);
        }

        @Override
        public boolean decode(@NotNull TextRange rangeInsideHost, @NotNull StringBuilder outChars) {
            Ref<Boolean> result = new Ref<>(Boolean.TRUE);
            // Copies the host characters verbatim, so decoding never fails and true is returned.
            outChars.append(myHost.getText(), rangeInsideHost.getStartOffset(), rangeInsideHost.getEndOffset());
            return result.get();
        }

        @Override
        public int getOffsetInHost(int offsetInDecoded, @NotNull TextRange rangeInsideHost) {
            int offsetInHost = rangeInsideHost.getStartOffset() + offsetInDecoded;
            // Offsets past the range are clamped to its end; for example, range [5,10) with
            // decoded offset 7 gives 12, which is returned as 10.
            return offsetInHost > rangeInsideHost.getEndOffset() ? rangeInsideHost.getEndOffset() : offsetInHost;
        }

        @Override
        public boolean isOneLine() {
            // Injected fragments may span several lines.
            return false;
        }
    }
}
