/*
 * Gives `true` to completion candidates that live in the same top-level PHP file as the completion
 * position, and `false` to all others. Injected fragments are mapped to their host file on both
 * sides, so code inside an injection compares against its host. The host file of the position is
 * cached per location.
 */
package com.jetbrains.php.completion.weigher;

import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.util.NullableLazyKey;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.ProximityLocation;
import com.intellij.psi.util.proximity.ProximityWeigher;
import com.jetbrains.php.lang.psi.PhpFile;

import org.jetbrains.annotations.NotNull;

public class PhpSameFileWeigher extends ProximityWeigher {
  @SuppressWarnings("NullableProblems")
  private final static NullableLazyKey<PsiFile, ProximityLocation> PLACE_PHP_FILE =
    NullableLazyKey.create("placePhpFile",
                           location -> {
                             PsiElement position = location.getPosition();
                             // Resolves injected fragments to the host file. `getOriginalFile`
                             // maps a completion copy back to the real file, so it can equal the
                             // candidate's file.
                             PsiFile topLevelFile = InjectedLanguageManager.getInstance(position.getProject()).getTopLevelFile(position);
                             // A non-PHP host gives null, which makes every candidate score
                             // `false`.
                             return (topLevelFile instanceof PhpFile) ? topLevelFile.getOriginalFile() : null;
                           });


  @Override
  public Boolean weigh(@NotNull PsiElement element, @NotNull ProximityLocation location) {
    if (location.getPosition() == null) {
      // Without a position every candidate gets `true`, so none is preferred.
      return true;
    }
    final PsiFile placePhpFile = PLACE_PHP_FILE.getValue(location);
    //noinspection ConstantConditions
    return (null != placePhpFile) &&
           placePhpFile.equals(InjectedLanguageManager.getInstance(element.getProject()).getTopLevelFile(element));
  }
}
