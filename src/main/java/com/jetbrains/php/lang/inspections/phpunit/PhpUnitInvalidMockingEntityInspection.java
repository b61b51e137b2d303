package com.jetbrains.php.lang.inspections.phpunit;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.SmartList;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpUnitMockMethodReferenceContributor;
import com.jetbrains.php.lang.PhpUnitMockMethodReferenceContributor.PhpUnitMockedMethodInBuilderReference;
import com.jetbrains.php.lang.PhpUnitMockMethodReferenceContributor.PhpUnitMockedMethodReference;
import com.jetbrains.php.lang.inspections.PhpDuplicateArrayKeysInspection;
import com.jetbrains.php.lang.inspections.PhpDuplicateArrayKeysInspection.KeyDescriptor;
import com.jetbrains.php.lang.inspections.PhpInvalidMockingEntityInspectionBase;
import com.jetbrains.php.lang.inspections.controlFlow.PhpNavigateToElementQuickFix;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.impl.ArrayCreationExpressionImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpUnitMockBuilderTP;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.phpunit.PhpUnitUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpUnitInvalidMockingEntityInspection extends PhpInvalidMockingEntityInspectionBase<PhpUnitMockMethodReferenceContributor.PhpUnitMockedMethodReference> {

  /**
   * The receiver types for which getMock/createMock calls count as PHPUnit mocking; calls on any
   * other receiver are ignored.
   */
  private static final @NotNull PhpType MOCK_CAPABLE_CLASS_REFERENCE =
      PhpType.from(PhpUnitUtil.PHPUNIT_TEST_CLASS_BASE_TYPE, PhpUnitMockMethodReferenceContributor.MOCK_OBJECT_BUILDER);

  /**
   * Each entry pairs a localized label, which is inserted into the problem message, with a test on
   * a class. One problem is registered for every label whose test holds.
   */
  @NotNull
  private static Map<@Nls String, Predicate<PhpClass>> getInvalidForMockingClassesPredicates() {
    return Map.of(PhpBundle.message("final"), PhpClass::isFinal,
                  PhpBundle.message("enum"), PhpClass::isEnum);
  }

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    // Built once and reused for every element passed to visitPhpElement below.
    PsiElementVisitor superVisitor = super.buildVisitor(holder, isOnTheFly);
    return new PhpElementVisitor() {

      @Override
      public void visitPhpElement(PhpPsiElement element) {
        // Forwarding keeps the base inspection's checks running alongside the overrides in this
        // visitor.
        element.accept(superVisitor);
      }

      @Override
      public void visitPhpMethodReference(MethodReference reference) {
        String name = reference.getName();
        if (name == null) {
          return;
        }
        // This is a prefix match, so any name starting with these words qualifies, e.g.
        // getMockBuilder.
        if (StringUtil.startsWith(name, "getMock") ||
            StringUtil.startsWith(name, "createMock")) {
          checkTargetMockClass(reference);
        }
        else if (PhpUnitMockMethodReferenceContributor.getTargetMockType(reference, reference) instanceof PhpUnitMockedMethodInBuilderReference) {
          checkDuplicateTargetMockMethods(reference);
        }
      }

      private void checkDuplicateTargetMockMethods(MethodReference reference) {
        // Only an array literal is inspected; a variable or any other expression passed as the
        // first argument is skipped.
        PsiElement parameter = reference.getParameter(0);
        if (parameter instanceof ArrayCreationExpression) {
          Map<KeyDescriptor, List<PhpPsiElement>> duplicateElements = getKeyValueToValueElementMap((ArrayCreationExpression)parameter);
          for (Map.Entry<KeyDescriptor, List<PhpPsiElement>> entry : duplicateElements.entrySet()) {
            highlightDuplicates(entry);
          }
        }
      }

      private void highlightDuplicates(Map.Entry<KeyDescriptor, List<PhpPsiElement>> entry) {
        List<PhpPsiElement> duplicates = entry.getValue();
        // A group with a single element is a name that occurs only once.
        if (duplicates.size() < 2) {
          return;
        }
        KeyDescriptor valueWithSignature = entry.getKey();
        // Groups whose key has neither a signature nor an actual value are not reported.
        if (valueWithSignature.getSignature() != null || valueWithSignature.getActualValue() != null) {
          for (int i = 0; i < duplicates.size(); i++) {
            // Every occurrence is reported, not just the later ones. For ['foo', 'bar', 'foo'],
            // both 'foo' elements are marked.
            holder.registerProblem(
              duplicates.get(i),
              PhpBundle.message("inspection.message.cannot.stub.or.mock.using.method.list.that.contains.duplicates"),
              getFixes(duplicates, i)
            );
          }
        }
      }

      private LocalQuickFix @NotNull [] getFixes(List<PhpPsiElement> duplicates, int i) {
        if (isOnTheFly) {
          // The modulo makes the navigation cycle through the group. With three duplicates, index
          // 2 points back to index 0. Navigation fixes are offered only in on-the-fly mode.
          PhpPsiElement nextElement = duplicates.get((i + 1) % duplicates.size());
          return new LocalQuickFix[]{
            new PhpNavigateToElementQuickFix(nextElement, PhpBundle.message("intention.family.name.navigate.to.duplicate.method.name"))
          };
        }
        return LocalQuickFix.EMPTY_ARRAY;
      }

      private void checkTargetMockClass(MethodReference reference) {
        // Unknown and mixed parts are removed from the receiver's type. If nothing remains, or the
        // rest cannot be converted to a test case or builder, the call is left alone.
        PhpType globalType = PhpType.global(reference.getClassReference()).filterUnknown().filter(PhpType.MIXED);
        if (globalType.isEmpty() ||
            !MOCK_CAPABLE_CLASS_REFERENCE.isConvertibleFrom(holder.getProject(), globalType)) {
          return;
        }
        PsiElement parameter = reference.getParameter(0);
        Collection<PhpClass> resolvedClasses = resolveClasses(parameter);
        // resolveClasses accepts a null parameter and returns an empty list for it, so the null
        // check can follow the call.
        if (parameter == null || resolvedClasses.isEmpty()) {
          return;
        }
        for (Map.Entry<String, Predicate<PhpClass>> entry : getInvalidForMockingClassesPredicates().entrySet()) {
          // allMatch requires every class found under the FQN to satisfy the test. If one of two
          // classes with the same name is not final, nothing is reported.
          if (resolvedClasses.stream().allMatch(entry.getValue())) {
            holder.registerProblem(parameter, PhpBundle.message("inspection.message.classes.cannot.be.doubled", entry.getKey()));
          }
        }
      }
    };
  }

  @Override
  protected Class<PhpUnitMockedMethodReference> getReferenceClass() {
    return PhpUnitMockedMethodReference.class;
  }

  @Override
  protected Collection<PhpMockProblemDescriptor> getInvalidForMockingMethodsDescriptors(PhpUnitMockedMethodReference reference) {
    return getPhpUnitInvalidForMockingMethodsDescriptors(reference);
  }

  /**
   * Builder references get an empty list, so no method checks apply to them. All other references
   * get three descriptors: private, final and static.
   */
  public static @NotNull Collection<@NotNull PhpMockProblemDescriptor> getPhpUnitInvalidForMockingMethodsDescriptors(PhpUnitMockedMethodReference reference) {
    if (reference instanceof PhpUnitMockedMethodInBuilderReference) {
      return Collections.emptyList();
    }
    return List.of(
      new PhpMethodVisibilityMockProblemDescriptor(PhpBundle.message("fields.default.visibility.private"), method -> method.getAccess().isPrivate()),
      new PhpMethodVisibilityMockProblemDescriptor(PhpBundle.message("final"), Method::isFinal),
      new PhpMethodVisibilityMockProblemDescriptor(PhpBundle.message("checkbox.static"), Method::isStatic)
    );
  }

  /**
   * Groups the array's plain value elements by their key descriptor. Entries of any other element
   * type are skipped, and so are values whose descriptor cannot be computed. Single-element groups
   * stay in the returned map, so callers must filter them out.
   */
  public static Map<KeyDescriptor, List<PhpPsiElement>> getKeyValueToValueElementMap(ArrayCreationExpression expression) {
    Map<KeyDescriptor, List<PhpPsiElement>> keyValueToKeyElement = new HashMap<>();
    for (PhpPsiElement element : ArrayCreationExpressionImpl.children(expression)) {
      if (PhpPsiUtil.isOfType(element, PhpElementTypes.ARRAY_VALUE)) {
        PhpPsiElement valueElement = element.getFirstPsiChild();
        KeyDescriptor keyValueWithSignature = valueElement != null ? PhpDuplicateArrayKeysInspection.getKeyValueWithSignature(valueElement, new HashMap<>()) : null;
        if (keyValueWithSignature != null) {
          keyValueToKeyElement.computeIfAbsent(keyValueWithSignature, key -> new SmartList<>()).add(valueElement);
        }
      }
    }
    return keyValueToKeyElement;
  }

  @NotNull
  private static Collection<PhpClass> resolveClasses(PsiElement parameter) {
    // PhpIndex can return several classes for one FQN; an unknown signature gives an empty
    // collection.
    String signature = parameter != null ? PhpUnitMockBuilderTP.getParameterSignature(parameter) : null;
    return signature != null ? PhpIndex.getInstance(parameter.getProject()).getAnyByFQN(signature) : Collections.emptyList();
  }
}
