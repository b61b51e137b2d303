/*
 * Completes method names inside string literals that name mocked methods for PHPUnit or Mockery.
 * addCompletions finds the string literal around the caret and takes its mock method references.
 * For each reference it resolves the mocked classes, drops any method that one of the framework's
 * invalid-mocking descriptors matches, and adds one lookup element per method name, recording the
 * names it added. It then adds names from getMethodsNamesFromDfa for each reference's class
 * reference and passes that set of recorded names along.
 */
package com.jetbrains.php.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.PhpUnitMockMethodReferenceContributor.PhpMockedMethodReference;
import com.jetbrains.php.lang.PhpUnitMockMethodReferenceContributor.PhpUnitMockedMethodReference;
import com.jetbrains.php.lang.inspections.PhpInvalidMockingEntityInspectionBase;
import com.jetbrains.php.lang.inspections.PhpMockeryInvalidMockingMethodInspection;
import com.jetbrains.php.lang.inspections.phpunit.PhpUnitInvalidMockingEntityInspection;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.mockery.PhpMockeryExpectedMethodReferenceContributor.PhpMockeryExpectedMethodReference;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

public class PhpTestMockMethodCompletionProvider extends CompletionProvider<CompletionParameters> {

  @Override
  protected void addCompletions(@NotNull CompletionParameters parameters,
                                @NotNull ProcessingContext context,
                                @NotNull CompletionResultSet result) {
    // Walks up from the caret position to the nearest string literal; outside a literal nothing is
    // offered.
    final StringLiteralExpression stringLiteral =
      (StringLiteralExpression)PhpPsiUtil.getParentByCondition(parameters.getPosition(), StringLiteralExpression.class::isInstance);
    if (stringLiteral != null) {
      final List<PhpMockedMethodReference> phpUnitMockReferences =
        StreamEx.of(stringLiteral.getReferences()).select(PhpMockedMethodReference.class).collect(Collectors.toList());
      final Collection<String> visitedMethodNames = new HashSet<>();
      // distinct keeps only the first method met for each name, so overloads inherited from
      // several resolved classes give one entry.
      StreamEx.of(phpUnitMockReferences)
              .flatMap(PhpTestMockMethodCompletionProvider::methodValidForMocking)
              .distinct(PhpNamedElement::getName)
              .map(PhpClassAndMethodNamesInStringLiteralCompletionProvider::createLookupElementWithoutHandler)
              .forEach(r -> {
                result.addElement(r);
                final PhpNamedElement element = r.getNamedElement();
                // Only names of elements that are not null are recorded, so an element without a
                // named element is never passed to the DFA step below.
                if (element != null) {
                  visitedMethodNames.add(element.getName());
                }
              });
      // Runs after the first pass because it needs the completed set of visited names.
      phpUnitMockReferences
        .stream()
        .flatMap(r -> PhpCompletionContributor.getMethodsNamesFromDfa(r.getClassReference(), visitedMethodNames).stream())
        .forEach(result::addElement);
    }
  }

  @NotNull
  private static Stream<Method> methodValidForMocking(PhpMockedMethodReference ref) {
    // A reference whose class reference resolves to several classes contributes methods from each
    // of them.
    return ref.resolveClassReference()
      .stream()
      .flatMap(e -> e.getMethods().stream())
      .filter(m -> isValidForMocking(ref, m));
  }

  private static boolean isValidForMocking(PhpMockedMethodReference ref,
                                           Method m) {
    // A method is valid unless at least one descriptor's predicate matches it; with no descriptors
    // every method passes.
    return !ContainerUtil.exists(getInvalidForMockingMethodsPredicates(ref),
                                 descriptor -> descriptor.getMethodPredicate().test(m));
  }

  private static Collection<PhpInvalidMockingEntityInspectionBase.PhpMockProblemDescriptor> getInvalidForMockingMethodsPredicates(
    PhpMockedMethodReference reference
  ) {
    // Reference types other than PHPUnit and Mockery get no descriptors, so all of their methods
    // count as valid.
    if (reference instanceof PhpUnitMockedMethodReference) {
      return PhpUnitInvalidMockingEntityInspection.getPhpUnitInvalidForMockingMethodsDescriptors((PhpUnitMockedMethodReference)reference);
    }
    else if (reference instanceof PhpMockeryExpectedMethodReference) {
      return PhpMockeryInvalidMockingMethodInspection.getMockeryInvalidForMockingMethodsDescriptors((PhpMockeryExpectedMethodReference)reference);
    }
    return Collections.emptyList();
  }
}
