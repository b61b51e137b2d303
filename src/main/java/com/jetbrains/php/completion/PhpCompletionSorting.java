package com.jetbrains.php.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionSorter;
import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementDecorator;
import com.intellij.codeInsight.lookup.LookupElementWeigher;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Method;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The order of PHP completion items: items that do not fit the place (a class of the wrong kind
 * after extends or implements) go after those that do; the rest follow the default order.
 */
public final class PhpCompletionSorting {
  private PhpCompletionSorting() {
  }

  public static @NotNull CompletionResultSet addPhpSorting(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
    // The "phpApplicable" weigher runs before the default "priority" weigher, so fitting the place
    // outranks priority. It returns a Boolean, and false sorts before true: inapplicable PHP items
    // go last. Any item that is not a PhpLookupElement weighs false and ranks with the applicable
    // ones.
    CompletionSorter sorter = CompletionSorter.defaultSorter(parameters, result.getPrefixMatcher())
      .weighBefore("priority", new LookupElementWeigher("phpApplicable") {
        @Override
        public Comparable weigh(@NotNull LookupElement element) {
          // Judging the wrapped item keeps decorated or prioritized items in the same place as
          // their plain form.
          LookupElement unwrapped = unwrapLookupElement(element);
          return unwrapped instanceof PhpLookupElement && !((PhpLookupElement)unwrapped).isApplicable();
        }
      });
    return result.withRelevanceSorter(sorter);
  }

  /** The item a decorated or prioritized item stands for. */
  public static @NotNull LookupElement unwrapLookupElement(@NotNull LookupElement element) {
    LookupElement current = element;
    // Decorators can be nested, so this unwraps until it reaches an item that is not a decorator;
    // such an item is returned as it is.
    while (current instanceof LookupElementDecorator) {
      current = ((LookupElementDecorator<?>)current).getDelegate();
    }
    return current;
  }

  public static @NotNull CompletionResultSetWrapper wrapResult(@NotNull CompletionParameters parameters,
                                                               @NotNull ProcessingContext context,
                                                               @NotNull CompletionResultSet result) {
    // No name sets, so addElement records nothing.
    return new Wrapper(addPhpSorting(parameters, result), null, null);
  }

  /**
   * Like {@link #wrapResult}, and records the names of the fields and methods added, so that names found
   * otherwise are not listed twice.
   */
  public static @NotNull CompletionResultSetWrapper wrapMemorableResult(@NotNull CompletionParameters parameters,
                                                                        @NotNull ProcessingContext context,
                                                                        @NotNull CompletionResultSet result,
                                                                        @NotNull Set<String> addedFieldNames,
                                                                        @NotNull Set<String> addedMethodNames) {
    return new Wrapper(addPhpSorting(parameters, result), addedFieldNames, addedMethodNames);
  }

  private static final class Wrapper implements CompletionResultSetWrapper {
    private final CompletionResultSet myResult;
    private final Set<String> myFieldNames;
    private final Set<String> myMethodNames;

    private Wrapper(@NotNull CompletionResultSet result, Set<String> fieldNames, Set<String> methodNames) {
      myResult = result;
      myFieldNames = fieldNames;
      myMethodNames = methodNames;
    }

    @Override
    public void addElement(@NotNull LookupElement element) {
      // Both sets are given together by wrapMemorableResult, or neither is, so checking one of
      // them is enough.
      if (myFieldNames != null) {
        PsiElement psi = unwrapLookupElement(element).getPsiElement();
        // The name is recorded before the element reaches the result; a name added twice stays in
        // the set once.
        if (psi instanceof Field) myFieldNames.add(((Field)psi).getName());
        else if (psi instanceof Method) myMethodNames.add(((Method)psi).getName());
      }
      myResult.addElement(element);
    }

    @Override
    public void addAllElements(@NotNull Iterable<? extends LookupElement> elements) {
      // Each element goes through addElement so that its name is recorded; handing the whole batch
      // to the result would skip that.
      for (LookupElement element : elements) addElement(element);
    }

    @Override
    public @NotNull PrefixMatcher getPrefixMatcher() {
      // The matcher of the sorted result, which is the one the elements are added to.
      return myResult.getPrefixMatcher();
    }

    @Override
    public @NotNull CompletionResultSet getResult() {
      return myResult;
    }
  }
}
