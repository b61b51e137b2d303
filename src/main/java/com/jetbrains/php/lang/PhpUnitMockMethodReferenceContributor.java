/*
 * Gives string literals that name methods in PHPUnit mock calls a reference to the mocked class's
 * method. Two patterns match such a string: a direct call argument, or an element of an array
 * argument. The provider walks up to the enclosing MethodReference and asks getTargetMockType for
 * a reference. For ->method(...), the receiver type must convert to Stub or MockObject; for
 * setMethods, onlyMethods or addMethods, the receiver must be a MockBuilder. Resolution later
 * looks up the stored type's classes in PhpIndex, leaving out the mock types themselves.
 */
package com.jetbrains.php.lang;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpUnitMockBuilderTP;

import java.util.Collection;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.patterns.PlatformPatterns.psiElement;
import static com.intellij.util.ObjectUtils.notNull;
import static com.jetbrains.php.lang.PhpLangUtil.equalsMethodNames;
import static com.jetbrains.php.lang.psi.resolve.types.PhpType.from;
import static com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey.METHOD;

public class PhpUnitMockMethodReferenceContributor extends PsiReferenceContributor {

  public static final String MOCK_OBJECT = "\\PHPUnit\\Framework\\MockObject\\MockObject";
  /**
   * Stub and MockObject are joined in one type, so isConvertibleToMockObject accepts a receiver of
   * either kind.
   */
  private static final PhpType STUB_OBJECT = PhpType.from("\\PHPUnit\\Framework\\MockObject\\Stub", MOCK_OBJECT);
  public static final PhpType MOCK_OBJECT_BUILDER = PhpType.from("\\PHPUnit\\Framework\\MockObject\\MockBuilder");

  public static abstract class PhpMockMethodReferenceProvider extends PsiReferenceProvider {

    @Override
    public PsiReference @NotNull [] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
      // The nearest enclosing MethodReference is the call that takes this string, or the array
      // holding it, as an argument.
      if (element instanceof StringLiteralExpression) {
        final MethodReference methodReference = PsiTreeUtil.getParentOfType(element, MethodReference.class);
        if (methodReference != null) {
          PsiReference ref = getTargetMockReference(methodReference, (StringLiteralExpression)element);
          if (ref != null) {
            final PsiReference[] references = {ref};
            return references;
          }
        }
      }

      return PsiReference.EMPTY_ARRAY;
    }

    @Nullable
    protected abstract PhpMockedMethodReference getTargetMockReference(@NotNull MethodReference methodReference, StringLiteralExpression methodName);
  }

  private static class PhpUnitMockMethodReferenceProvider extends PhpMockMethodReferenceProvider {

    @Override
    @Nullable
    protected PhpMockedMethodReference getTargetMockReference(@NotNull MethodReference reference, StringLiteralExpression methodName) {
      // The cast holds because getTargetMockType only returns PhpUnitMockedMethodReference
      // instances or null, and null passes through unchanged.
      return (PhpMockedMethodReference)getTargetMockType(reference, methodName);
    }
  }

  @Override
  public void registerReferenceProviders(final @NotNull PsiReferenceRegistrar registrar) {
    final PsiReferenceProvider provider = new PhpUnitMockMethodReferenceProvider();
    // The string's grandparent is the call, which covers a direct argument such as method('foo').
    registrar.registerReferenceProvider(
      psiElement(StringLiteralExpression.class)
        .withSuperParent(2, psiElement(MethodReference.class)),
      provider);
    // The string sits in an array element whose third ancestor is the call, which covers an array
    // argument such as onlyMethods(['foo']).
    registrar.registerReferenceProvider(
      psiElement(StringLiteralExpression.class)
        .withParent(psiElement(PhpElementTypes.ARRAY_VALUE)
                      .withSuperParent(3, psiElement(MethodReference.class))),
      provider);
  }

  @Nullable
  public static PhpUnitMockedMethodReference getTargetMockType(@NotNull MethodReference methodReference, @Nullable PsiElement element) {
    final Project project = methodReference.getProject();
    if (equalsMethodNames(methodReference.getName(), "method")) {
      final PhpExpression classReference = methodReference.getClassReference();
      if (classReference != null) {
        final PhpType type = getClassReferenceMockType(classReference);
        if (isConvertibleToMockObject(type, PhpIndex.getInstance(project))) {
          // notNull falls back to the call itself when no element is passed, so the reference
          // always has a non-null anchor.
          return new PhpUnitMockedMethodReference(type, classReference, notNull(element, methodReference));
        }
      }
    }
    else if (equalsMethodNames(methodReference.getName(), "setMethods") ||
             equalsMethodNames(methodReference.getName(), "onlyMethods") ||
             equalsMethodNames(methodReference.getName(), "addMethods")) {
      final PhpExpression classReference = methodReference.getClassReference();
      if (classReference != null) {
        PhpType localClassReferenceType = from(classReference);
        if (isMockBuilder(project, localClassReferenceType)) {
          // Only builder signatures are kept, each cut to the text after its last '.'; for example
          // "a.b" becomes "b", and any other entry maps to null.
          PhpType type =
            localClassReferenceType.map(s -> PhpUnitMockBuilderTP.isBuilderType(s) ? s.substring(s.lastIndexOf('.') + 1) : null);
          return new PhpUnitMockedMethodInBuilderReference(type, classReference, notNull(element, methodReference));
        }
      }
    }
    return null;
  }

  public static boolean isMockBuilder(Project project, PhpType localClassReferenceType) {
    // After global resolution, unknown and mixed entries are dropped; if nothing is left, the
    // method returns false instead of testing an unresolved type.
    PhpType global = localClassReferenceType.global(project).filterUnknown().filter(PhpType.MIXED);
    return !global.isEmpty() &&
           MOCK_OBJECT_BUILDER.isConvertibleFrom(project, global);
  }

  private static PhpType getClassReferenceMockType(@NotNull PhpExpression classReference) {
    return from(classReference)
      .map(PhpUnitMockMethodReferenceContributor::unwrapExpectsCall)
      .global(classReference.getProject())
      .filterUnknown()
      .filter(PhpType.MIXED);
  }

  // Strips the trailing "expects" call from a signed method signature, leaving the receiver's signature
  private static @NotNull String unwrapExpectsCall(String s) {
    // Only method signatures ending in ".expects" are rewritten; substring(2, ...) drops the
    // two-character signature prefix and the suffix. This way $mock->expects(...)->method('foo')
    // is checked against $mock's type.
    return (METHOD.isSigned(s) && s.endsWith(".expects"))
           ? s.substring(2, s.lastIndexOf('.'))
           : s;
  }

  public static abstract class PhpMockedMethodReference extends PhpCallbackReferenceBase.PhpClassMemberCallbackReferenceBase {

    protected final PhpType myClassReferenceType;
    private final PhpExpression myClassReference;

    public PhpMockedMethodReference(@NotNull PsiElement memberRef, PhpType classReferenceType, PhpExpression classReference) {
      super(memberRef, true);
      myClassReferenceType = classReferenceType;
      myClassReference = classReference;
    }

    @Override
    public @NotNull Collection<PhpClass> resolveClassReference() {
      PhpIndex phpIndex = PhpIndex.getInstance(myElement.getProject());
      // Each FQN of the mocked type is looked up with getAnyByFQN, and the results go into a set,
      // so a class reached through several types appears once.
      Collection<PhpClass> targetClasses =
        getMockedType(myClassReferenceType).types().flatMap(fqn -> phpIndex.getAnyByFQN(fqn).stream()).collect(Collectors.toSet());
      return targetClasses;
    }

    protected abstract PhpType getMockedType(PhpType type);

    public PhpExpression getClassReference() {
      return myClassReference;
    }
  }

  public static class PhpUnitMockedMethodReference extends PhpMockedMethodReference {

    private PhpUnitMockedMethodReference(PhpType classReferenceType,
                                         PhpExpression classReference,
                                         @NotNull PsiElement methodNameRef) {
      super(methodNameRef, classReferenceType, classReference);
    }

    @Override
    protected @NotNull PhpType getMockedType(PhpType type) {
      Project project = myElement.getProject();
      PhpIndex phpIndex = PhpIndex.getInstance(project);
      // The intersection groups are flattened and deduplicated, and every part that itself
      // converts to Stub or MockObject is removed. A receiver typed Foo&MockObject therefore
      // yields just Foo, whose methods are the targets.
      PhpType parsedTypes = type.getTypesIntersections()
        .stream()
        .flatMap(Collection::stream)
        .distinct()
        .filter(t -> !isConvertibleToMockObject(from(t), phpIndex))
        .map(t -> from(t))
        .reduce(new PhpType(), PhpType::add);
      return parsedTypes;
    }
  }

  /**
   * No behaviour is added here; the separate class only lets callers tell builder-method
   * references apart from ->method(...) references by type.
   */
  public static class PhpUnitMockedMethodInBuilderReference extends PhpUnitMockedMethodReference {

    private PhpUnitMockedMethodInBuilderReference(PhpType classReferenceType,
                                                  PhpExpression classReference,
                                                  @NotNull PsiElement methodNameRef) {
      super(classReferenceType, classReference, methodNameRef);
    }
  }

  private static boolean isConvertibleToMockObject(PhpType type, PhpIndex index) {
    // An empty type is rejected before the convertibility check, so an unresolved receiver never
    // counts as a mock.
    return !type.isEmpty() && STUB_OBJECT.isConvertibleFrom(type, index);
  }
}
