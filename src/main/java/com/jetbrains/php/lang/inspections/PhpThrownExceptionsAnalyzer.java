/*
 * Collects the exception types thrown within a PHP scope. Raw thrown items come from
 * PhpExceptionAnalysisService. Each item's type is expanded to global FQNs and kept only if
 * isException accepts it. Names that extend a configured unchecked exception are optionally
 * dropped, and the generic PhpType.EXCEPTION entry is removed once more than one result exists.
 * The range overloads feed this core and map items to PhpType sets, and getDistinctExceptionNames
 * renders those sets as sorted, scope-relative names.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.config.PhpAnalysisConfiguration;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.inspections.exception.PhpExceptionAnalysisService;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import gnu.trove.THashSet;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpThrownExceptionsAnalyzer {

  private PhpThrownExceptionsAnalyzer() {
  }

  @NotNull
  public static Collection<String> filterNonThrowable(@NotNull Set<String> exceptions, @NotNull Project project) {
    // Keeps the input set's iteration order and only the names isException accepts.
    List<String> types = new SmartList<>();
    PhpIndex index = PhpIndex.getInstance(project);
    for (String type : exceptions) {
      if (isException(type, index)) {
        types.add(type);
      }
    }
    return types;
  }

  @NotNull
  public static Collection<String> filterNonThrowable(@NotNull PhpType exceptions, @NotNull Project project) {
    // Types are converted to their global form first so that index lookups use fully qualified
    // names.
    return filterNonThrowable(exceptions.global(project).getTypes(), project);
  }

  public static boolean isException(@NotNull String fqn, @NotNull PhpIndex index) {
    // Null, primitive, resource and number types are rejected. Because && binds tighter than ||, a
    // name ending in "Exception" passes only if the index finds something under that FQN. Any
    // other name passes if \Throwable is found as its supertype.
    return !PhpType.isNull(fqn) &&
           !PhpType.isPrimitiveType(fqn) &&
           !PhpType.isResourceOrNumberType(fqn) &&
           (fqn.endsWith("Exception") && !index.getAnyByFQN(fqn).isEmpty() ||
            PhpType.findSuper("\\Throwable", fqn, index));
  }

  @NotNull
  public static Set<PhpType> getExceptionClasses(@NotNull PhpScopeHolder scopeHolder) {
    // Passes a null range and, through the next overload, ignoreExceptions true, so unchecked
    // exceptions are dropped.
    return getExceptionClasses(scopeHolder, null);
  }

  @NotNull
  public static Set<PhpType> getExceptionClasses(@NotNull PhpScopeHolder scopeHolder, @Nullable TextRange thrownRange) {
    // The same range is used as both the thrown and the caught range, with non-strict range
    // comparison.
    return ContainerUtil.map2Set(getExceptionClasses(scopeHolder, thrownRange, thrownRange, true, false),
                                 PhpExceptionAnalysisService.PhpThrownExceptionItem::getException);
  }

  @NotNull
  public static Set<PhpType> getExceptionClasses(@NotNull PhpScopeHolder scopeHolder, @Nullable TextRange thrownRange, boolean ignoreExceptions) {
    return ContainerUtil.map2Set(getExceptionClasses(scopeHolder, thrownRange, thrownRange, ignoreExceptions, false),
                                 PhpExceptionAnalysisService.PhpThrownExceptionItem::getException);
  }

  @NotNull
  public static Set<PhpExceptionAnalysisService.PhpThrownExceptionItem> getExceptionClasses(@NotNull PhpScopeHolder scopeHolder,
                                                                                            @Nullable TextRange thrownRange,
                                                                                            @Nullable TextRange coughRange,
                                                                                            boolean ignoreExceptions,
                                                                                            boolean strictThrownRangeComparison) {
    Set<PhpExceptionAnalysisService.PhpThrownExceptionItem> thrownExceptions = PhpExceptionAnalysisService.getThrownExceptions(scopeHolder,
                                                                                                                                thrownRange,
                                                                                                                                coughRange,
                                                                                                                                strictThrownRangeComparison);

    return getExceptionClasses(scopeHolder, ignoreExceptions, thrownExceptions);
  }

  @NotNull
  public static Set<PhpExceptionAnalysisService.PhpThrownExceptionItem> getExceptionClasses(@NotNull PhpScopeHolder scopeHolder,
                                                                                      boolean ignoreExceptions,
                                                                                      Set<PhpExceptionAnalysisService.PhpThrownExceptionItem> thrownExceptions) {
    // Items are deduplicated by item equality, so the same exception thrown at two ranges can
    // appear twice.
    Set<PhpExceptionAnalysisService.PhpThrownExceptionItem> results = new THashSet<>();
    Project project = scopeHolder.getProject();
    Collection<String> uncheckedExceptions = PhpAnalysisConfiguration.getInstance(project).getUncheckedExceptions();
    PhpIndex index = PhpIndex.getInstance(project);

    for (PhpExceptionAnalysisService.PhpThrownExceptionItem thrownException : thrownExceptions) {
      for (String exception : filterNonThrowable(thrownException.getException(), project)) {
        // The double negation skips the name when ignoreExceptions is set and any configured
        // unchecked exception is found as its supertype. For example, if X is configured and Y
        // extends X, Y is dropped.
        if (ignoreExceptions && !uncheckedExceptions.stream().noneMatch(uncheckedException -> PhpType.findSuper(uncheckedException, exception, index))) {
          continue;
        }
        results.add(new PhpExceptionAnalysisService.PhpThrownExceptionItem(exception, thrownException.getThrownRange()));
      }
      // This check runs after each thrown item, not once at the end. For items [A, Exception] or
      // [Exception, A], the generic entry is removed once the set holds two elements, while an
      // Exception-only result keeps it. Only one matching entry is removed per pass.
      if (results.size() > 1) {
        PhpExceptionAnalysisService.PhpThrownExceptionItem exception = ContainerUtil.find(results, item -> item.getException().equals(PhpType.EXCEPTION));
        if (exception != null) {
          results.remove(exception);
        }
      }
    }

    return results;
  }

  public static Set<String> getDistinctExceptionNames(@NotNull PhpScopeHolder function, @NotNull Project project) {
    // A TreeSet sorts the names and merges types that render to the same text.
    Set<String> exceptionNames = new TreeSet<>();
    for (PhpType rawType : getExceptionClasses(function)) {
      for (String typeName : rawType.getTypesSorted()) {
        // The use-operator scope of the function lets getTypePresentation render each name
        // relative to that scope rather than always fully qualified.
        PhpPsiElement nsScope = PhpCodeInsightUtil.findScopeForUseOperator(function);
        String exceptionName = PhpDocUtil.getTypePresentation(project, new PhpType().add(typeName), nsScope);

        exceptionNames.add(exceptionName);
      }
    }
    return exceptionNames;
  }
}
