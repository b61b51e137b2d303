/*
 * Ranks completion items by one weight. In files whose base language is Blade, items carrying the
 * directive marker get -1 and all others get 0, so directive lookups sort apart from the rest. In
 * any other file every item gets 0, so this weigher leaves the order unchanged.
 */
package com.jetbrains.php.blade.completion;

import com.intellij.codeInsight.completion.CompletionLocation;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionWeigher;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.blade.BladeLanguage;

import org.jetbrains.annotations.NotNull;

public class BladeCompletionWeigher extends CompletionWeigher {
    @Override
    public Comparable weigh(@NotNull LookupElement element, @NotNull CompletionLocation location) {
        final CompletionParameters completionParameters = location.getCompletionParameters();
        final PsiFile originalFile = completionParameters.getOriginalFile();
        if (originalFile.getViewProvider().getBaseLanguage() != BladeLanguage.INSTANCE) {
            return 0;
        }
        return element.getUserData(BladeCompletionContributor.DIRECTIVE_LOOKUP_USER_DATA_MARKER_KEY) != null ? -1 : 0;
    }
}
