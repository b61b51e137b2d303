package com.jetbrains.php.lang.inspections.deadcode.local;

import com.intellij.analysis.AnalysisBundle;
import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.codeInspection.InspectionProfile;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.ex.InspectionToolWrapper;
import com.intellij.codeInspection.ex.Tools;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ThreeState;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.deadcode.PhpUnusedDeclarationInspection;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.intellij.profile.codeInspection.InspectionProjectProfileManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The local side of the unused-declaration analysis (the global tool's shared local inspection, under the same
 * short name): it reports the classes, functions, methods, fields and constants of a file that nothing in the
 * project references and that no implicit-usage provider accepts.
 */
public class PhpUnusedSymbolsInspection extends PhpInspection {
  /** The declarations of a file that are checked, cached on the file until it changes. */
  public static final Key<CachedValue<Set<PsiElement>>> DEFINITIONS_TO_PROCESS_KEY = Key.create("php.unused.symbols.definitions");

  /** Deletes the unused declaration. */
  public static final LocalQuickFix QUICK_FIX = new PhpSafeDeleteUnusedQuickFix();

  @Override
  public @NotNull String getShortName() {
    // This must stay the global inspection's short name, because the profile lookups below find
    // the tool by this name.
    return PhpUnusedDeclarationInspection.SHORT_NAME;
  }

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFile(PhpFile file) {
        // The candidate set is recomputed only after the file changes, since the provider depends
        // on the file alone.
        Set<PsiElement> candidates = CachedValuesManager.getCachedValue(file, DEFINITIONS_TO_PROCESS_KEY, getCachedSet(file));
        // The problem is placed on the name identifier the filter hands over, not on the whole
        // declaration.
        PhpUnusedSymbolsFilterVisitor filter = new PhpUnusedSymbolsFilterVisitor((candidate, nameIdentifier) -> {
          if (!isUsed(candidate)) {
            String name = candidate instanceof PhpNamedElement ? ((PhpNamedElement)candidate).getName() : candidate.getText();
            holder.registerProblem(nameIdentifier, PhpBundle.message("inspection.php.unused.declaration.problem", name),
                                   ProblemHighlightType.LIKE_UNUSED_SYMBOL, QUICK_FIX);
          }
        });
        // The set keeps tree order, so problems are registered in the order they appear in the
        // file.
        for (PsiElement candidate : candidates) {
          candidate.accept(filter);
        }
      }
    };
  }

  private static boolean isUsed(@NotNull PsiElement candidate) {
    // Only an UNSURE answer falls through to the project-wide reference search. findFirst stops
    // that search at the first reference.
    ThreeState known = PhpUnusedSymbolsCache.isUsedImplicitlyOrFromCache(candidate);
    if (known != ThreeState.UNSURE) return known == ThreeState.YES;
    return ReferencesSearch.search(candidate).findFirst() != null;
  }

  /** Collects the declarations of the file: classes, functions (not closures), methods, fields and constants. */
  public static @NotNull CachedValueProvider<Set<PsiElement>> getCachedSet(@NotNull PsiFile file) {
    return () -> {
      // A LinkedHashSet keeps tree order and drops duplicates.
      Set<PsiElement> result = new LinkedHashSet<>();
      for (PhpNamedElement element : PsiTreeUtil.findChildrenOfType(file, PhpNamedElement.class)) {
        // && binds tighter than ||, so each exclusion (anonymous class, closure) applies only to
        // its own type.
        if (element instanceof PhpClass && !((PhpClass)element).isAnonymous() ||
            element instanceof Function && !((Function)element).isClosure() ||
            element instanceof Field || element instanceof Constant) {
          result.add(element);
        }
      }
      // The file is the only dependency, so any edit to it invalidates the cached set.
      return CachedValueProvider.Result.create(result, file);
    };
  }

  private static @Nullable InspectionProfile getProfile(@NotNull Project project) {
    return InspectionProjectProfileManager.getInstance(project).getCurrentProfile();
  }

  /** The global unused-declaration inspection as the profile holds it for the file, or null when it is off. */
  public static @Nullable PhpUnusedDeclarationInspection getPhpDeadCodeGlobalTool(@NotNull Project project, @NotNull PsiFile file) {
    InspectionProfile profile = getProfile(project);
    // A null at any step gives null, which is treated as the tool being off.
    Tools tools = profile != null ? profile.getTools(PhpUnusedDeclarationInspection.SHORT_NAME, project) : null;
    // getEnabledTool resolves the tool for the file's scope and is null when the tool is off
    // there.
    InspectionToolWrapper<?, ?> wrapper = tools != null ? tools.getEnabledTool(file) : null;
    // The result is null when the wrapped tool is not a PhpUnusedDeclarationInspection.
    return wrapper != null ? ObjectUtils.tryCast(wrapper.getTool(), PhpUnusedDeclarationInspection.class) : null;
  }

  public static boolean isDeadCodeEnabled(@NotNull Project project, @NotNull PsiFile file) {
    InspectionProfile profile = getProfile(project);
    // The key is null when no tool of that name is registered, and then dead code counts as
    // disabled.
    HighlightDisplayKey key = HighlightDisplayKey.find(PhpUnusedDeclarationInspection.SHORT_NAME);
    return profile != null && key != null && profile.isToolEnabled(key, file);
  }

  /** The severity the profile gives unused declarations in the file; a warning when the profile does not know the tool. */
  public static @NotNull HighlightSeverity getPhpDeadCodeSeverity(@NotNull Project project, @NotNull PsiElement file) {
    InspectionProfile profile = getProfile(project);
    HighlightDisplayKey key = HighlightDisplayKey.find(PhpUnusedDeclarationInspection.SHORT_NAME);
    // WARNING is the fallback when there is no profile or no registered key.
    return profile != null && key != null ? profile.getErrorLevel(key, file).getSeverity() : HighlightSeverity.WARNING;
  }

  private static final class PhpSafeDeleteUnusedQuickFix implements LocalQuickFix {
    @Override
    public @NotNull String getFamilyName() {
      return AnalysisBundle.message("inspection.dead.code.safe.delete.quickfix");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PsiElement element = descriptor.getPsiElement();
      // The problem may sit on the name identifier rather than the declaration. getParentOfType
      // skips the element itself, hence the instanceof test first.
      PhpNamedElement declaration = element instanceof PhpNamedElement ? (PhpNamedElement)element
                                                                      : PsiTreeUtil.getParentOfType(element, PhpNamedElement.class);
      // The declaration may have been deleted or invalidated after the problem was reported.
      if (declaration != null && declaration.isValid()) {
        declaration.delete();
      }
    }
  }
}
