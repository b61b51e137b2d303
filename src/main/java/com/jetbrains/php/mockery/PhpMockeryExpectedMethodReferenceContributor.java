package com.jetbrains.php.mockery;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.util.ProcessingContext;
import com.jetbrains.php.lang.PhpUnitMockMethodReferenceContributor;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Locale;
import java.util.Set;

import static com.intellij.patterns.PlatformPatterns.psiElement;

/**
 * Gives the method names passed to a Mockery mock's expectation calls, as in
 * <b>$mock->shouldReceive('save')</b> or <b>$mock->allows(['save' => true])</b>, a reference to the method of the mocked class.
 */
public class PhpMockeryExpectedMethodReferenceContributor extends PsiReferenceContributor {
  /** The mock's calls whose arguments name methods of the mocked class (compared lower-cased). */
  private static final Set<String> EXPECTATION_METHODS =
    Set.of("shouldreceive", "shouldnotreceive", "shouldhavereceived", "shouldnothavereceived", "allows", "expects");

  @Override
  public void registerReferenceProviders(@NotNull PsiReferenceRegistrar registrar) {
    PsiReferenceProvider provider = new PsiReferenceProvider() {
      @Override
      public PsiReference @NotNull [] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
        PsiReference reference = createReference(element);
        return reference == null ? PsiReference.EMPTY_ARRAY : new PsiReference[]{reference};
      }
    };
    // A name passed straight to the call: shouldReceive('save', 'load').
    registrar.registerReferenceProvider(psiElement(StringLiteralExpression.class).withSuperParent(2, psiElement(MethodReference.class)), provider);
    // A name given as a key or value of an array argument: allows(['save' => true]) or shouldReceive(['save', 'load']).
    registrar.registerReferenceProvider(psiElement(StringLiteralExpression.class)
                                          .withParent(psiElement().withSuperParent(3, psiElement(MethodReference.class))), provider);
    registrar.registerReferenceProvider(psiElement(StringLiteralExpression.class)
                                          .withParent(psiElement(PhpElementTypes.ARRAY_KEY).withSuperParent(4, psiElement(MethodReference.class))), provider);
  }

  private static @Nullable PhpMockeryExpectedMethodReference createReference(@NotNull PsiElement element) {
    if (!(element instanceof StringLiteralExpression)) return null;
    MethodReference call = findCall(element);
    if (call == null) return null;
    String name = call.getName();
    if (name == null || !EXPECTATION_METHODS.contains(name.toLowerCase(Locale.ROOT))) return null;
    PhpExpression classReference = call.getClassReference();
    if (classReference == null) return null;
    PhpType type = classReference.getGlobalType();
    if (type.types().noneMatch(PhpMockeryTypeInferenceUtil::isMockeryNamespace)) return null;
    return new PhpMockeryExpectedMethodReference(type, classReference, element);
  }

  /** The call the literal is an argument of, directly or as an array key or value. */
  private static @Nullable MethodReference findCall(@NotNull PsiElement literal) {
    PsiElement parent = literal.getParent();
    if (parent != null && parent.getParent() instanceof MethodReference) return (MethodReference)parent.getParent();
    // literal -> array key/value -> hash element (for keys) -> array -> argument list -> call
    PsiElement e = parent;
    for (int i = 0; i < 5 && e != null; i++) {
      if (e instanceof MethodReference) {
        return isArrayEntry(parent) ? (MethodReference)e : null;
      }
      e = e.getParent();
    }
    return null;
  }

  private static boolean isArrayEntry(@Nullable PsiElement element) {
    if (element == null || element.getNode() == null) return false;
    return element.getNode().getElementType() == PhpElementTypes.ARRAY_VALUE || element.getNode().getElementType() == PhpElementTypes.ARRAY_KEY;
  }

  /** A method name given to a Mockery expectation; it resolves in the mocked classes, the mock's type without Mockery's own. */
  public static class PhpMockeryExpectedMethodReference extends PhpUnitMockMethodReferenceContributor.PhpMockedMethodReference {
    public PhpMockeryExpectedMethodReference(@NotNull PhpType classReferenceType, @NotNull PhpExpression classReference, @NotNull PsiElement methodName) {
      super(methodName, classReferenceType, classReference);
    }

    @Override
    protected PhpType getMockedType(PhpType type) {
      PhpType mocked = new PhpType();
      type.types()
        .filter(t -> !PhpMockeryTypeInferenceUtil.isMockeryNamespace(t) && !PhpType.isPrimitiveType(t))
        .forEach(mocked::add);
      return mocked;
    }
  }
}
