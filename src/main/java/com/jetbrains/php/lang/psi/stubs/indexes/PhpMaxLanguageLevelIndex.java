package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.EnumeratorIntegerDescriptor;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.inspections.PhpLanguageFeatureUsageVisitor;
import com.jetbrains.php.lang.psi.PhpFile;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stores for each PHP file the lowest language level that has every language feature the file uses (as the ordinal
 * of the level); files using no versioned feature store null.
 */
public class PhpMaxLanguageLevelIndex extends PhpFlatCollectionIndexBase<Integer> {
  @NonNls
  public static final ID<Boolean, Integer> KEY = ID.create("php.max.language.level");

  @Override
  protected Integer collectValues(@NotNull PhpFile file) {
    // A one-element array lets the anonymous visitor update it. -1 means no versioned feature has
    // been seen, and it is below every ordinal.
    int[] max = {-1};
    PhpLanguageFeatureUsageVisitor featureVisitor = new PhpLanguageFeatureUsageVisitor() {
      @Override
      protected void checkFeature(@NotNull PhpLanguageFeature languageFeature,
                                  @NotNull String errorMessage,
                                  @NotNull PsiElement psiElement,
                                  @Nullable TextRange rangeInElement) {
        PhpLanguageLevel level = getMinimumLevel(languageFeature);
        // A feature that no level has is skipped rather than raising the level.
        if (level != null) max[0] = Math.max(max[0], level.ordinal());
      }
    };
    file.accept(new PsiRecursiveElementWalkingVisitor() {
      @Override
      public void visitElement(@NotNull PsiElement element) {
        // The feature visitor sees only the element it is given, so the walking visitor hands it
        // every element of the tree.
        element.accept(featureVisitor);
        super.visitElement(element);
      }
    });
    // Files without versioned features store null rather than -1.
    return max[0] < 0 ? null : max[0];
  }

  /** The first language level having the feature, or null when no level has it. */
  public static @Nullable PhpLanguageLevel getMinimumLevel(@NotNull PhpLanguageFeature feature) {
    // The first match is the minimum only while values() lists levels from lowest to highest,
    // which the max-by-ordinal logic also assumes.
    for (PhpLanguageLevel level : PhpLanguageLevel.values()) {
      if (level.hasFeature(feature)) return level;
    }
    return null;
  }

  /** The highest of the levels the project's files need, or null when no file needs a particular level. */
  public static @Nullable PhpLanguageLevel getMaxUsedLanguageLevel(@NotNull Project project) {
    int max = -1;
    for (Integer ordinal : FileBasedIndex.getInstance().getValues(KEY, Boolean.TRUE, GlobalSearchScope.projectScope(project))) {
      if (ordinal != null) max = Math.max(max, ordinal);
    }
    // The stored ordinals follow the declaration order of PhpLanguageLevel. Reordering it changes
    // which level a stored number maps back to.
    return max < 0 ? null : PhpLanguageLevel.values()[max];
  }

  @Override
  public @NotNull ID<Boolean, Integer> getName() {
    return KEY;
  }

  @Override
  public @NotNull DataExternalizer<Integer> getValueExternalizer() {
    return EnumeratorIntegerDescriptor.INSTANCE;
  }
}
