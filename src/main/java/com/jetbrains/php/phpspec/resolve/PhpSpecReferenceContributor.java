/*
 * Adds references for string arguments of certain PhpSpec method calls. registerReferenceProviders
 * matches a STRING whose parent is the PARAMETER_LIST of a METHOD_REFERENCE with a given name.
 * Type-assertion calls such as shouldHaveType get a class reference through
 * PhpCallbackReferenceBase. For beConstructedThrough, the string becomes a method-name reference,
 * resolved against the classes found for the FQN that PhpSpecUtil maps from the enclosing spec
 * class. Both providers check the PhpSpec setting for each element, so they return no references
 * while the setting is disabled.
 */
package com.jetbrains.php.phpspec.resolve;

import com.intellij.openapi.project.Project;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.patterns.PsiNamePatternCondition;
import com.intellij.patterns.StandardPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.util.ProcessingContext;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpCallbackReferenceBase;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.phpspec.PhpSpecSettingsManager;
import com.jetbrains.php.phpspec.PhpSpecUtil;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class PhpSpecReferenceContributor extends PsiReferenceContributor {

  /**
   * Serves the type-assertion calls: for a string such as 'App\\Foo' it wraps the class reference
   * built by createClassReference, or returns none when that call gives null.
   */
  private static class PhpSpecCallbackReferenceProvider extends PsiReferenceProvider {
    @Override
    public PsiReference @NotNull [] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
      if (PhpSpecSettingsManager.getInstance(element.getProject()).isEnabled()) {
        final PhpCallbackReferenceBase callbackReference = PhpCallbackReferenceBase.createClassReference(element, true);
        if (callbackReference != null) {
          return new PsiReference[]{callbackReference};
        }
      }

      return PsiReference.EMPTY_ARRAY;
    }
  }

  /**
   * Serves beConstructedThrough. It applies only when the string is inside a method of a class
   * that PhpSpecUtil treats as a spec class.
   */
  private static class PhpSpecFactoryReferenceProvider extends PsiReferenceProvider {
    @Override
    public PsiReference @NotNull [] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
      final Project project = element.getProject();
      if (!PhpSpecSettingsManager.getInstance(project).isEnabled()) {
        return PsiReference.EMPTY_ARRAY;
      }
      if (!PhpPsiUtil.isOfType(element, PhpElementTypes.STRING)) {
        return PsiReference.EMPTY_ARRAY;
      }

      // With strict set to true the search starts at the parent, so the string itself is never
      // taken as the method. A call outside any method gets no reference.
      final Method method = PhpPsiUtil.getParentByCondition(element, true, Method.INSTANCEOF);
      if (method == null) {
        return PsiReference.EMPTY_ARRAY;
      }

      PhpClass specClass = method.getContainingClass();
      // The reference stores the spec class FQN, not the target class; the mapping to the class
      // under spec happens at resolve time.
      if (specClass != null && PhpSpecUtil.isSpecTestClass(project, specClass.getFQN())) {
        return new PsiReference[] {new PhpSpecClassMemberCallbackReference(specClass.getFQN(), element, true)};
      }

      return PsiReference.EMPTY_ARRAY;
    }
  }

  /**
   * Resolves the method name passed to <b>$this->beConstructedThrough('x');</b> against the class under spec.
   */
  private static class PhpSpecClassMemberCallbackReference extends PhpCallbackReferenceBase.PhpClassMemberCallbackReferenceBase {
    /**
     * FQN of the enclosing spec class; it is converted to the described class on each resolve.
     */
    private final String mySpecClassFqn;

    PhpSpecClassMemberCallbackReference(@NotNull String specFqn, @NotNull PsiElement memberRef, boolean isMethod) {
      super(memberRef, isMethod);
      mySpecClassFqn = specFqn;
    }

    @Override
    public @NotNull Collection<PhpClass> resolveClassReference() {
      final Project project = myElement.getProject();
      // The index may return several classes sharing the mapped FQN, or an empty collection.
      return PhpIndex.getInstance(project).getAnyByFQN(PhpSpecUtil.toMockedClass(project, mySpecClassFqn));
    }
  }

  /**
   * Nested static fields are initialized on first access, so both patterns are built when
   * registerReferenceProviders first reads them.
   */
  private static class Holder {
    private static final PsiNamePatternCondition<PsiElement> ourFactoryMethodPattern =
      getNamedMethodPattern("beConstructedThrough");

    private static final PsiNamePatternCondition<PsiElement> ourTypeMethodPattern =
      getNamedMethodPattern("shouldHaveType", "shouldReturnAnInstanceOf", "shouldBeAnInstanceOf", "shouldImplement", "beADoubleOf");
  }

  /**
   * Matches a MethodReference whose name equals any entry of names. With "beConstructedThrough" it
   * accepts $this->beConstructedThrough(...) and rejects $this->shouldHaveType(...).
   */
  private static @NotNull PsiNamePatternCondition<PsiElement> getNamedMethodPattern(@NotNull String @NotNull ... names) {
    return new PsiNamePatternCondition<PsiElement>("withMethodName", StandardPatterns.string().oneOf(names)) {
      @Override
      public String getPropertyValue(final @NotNull Object o) {
        return o instanceof MethodReference ? ((MethodReference)o).getName() : null;
      }
    };
  }

  @Override
  public void registerReferenceProviders(@NotNull final PsiReferenceRegistrar registrar) {
    // withParent means the direct parent. A string nested in an array or a concatenation inside
    // the argument list is therefore not matched.
    final PsiElementPattern.Capture<PsiElement> typeMethodParameterList = PlatformPatterns
      .psiElement()
      .withElementType (PhpElementTypes.PARAMETER_LIST)
      .withParent(PlatformPatterns
                    .psiElement()
                    .withElementType(PhpElementTypes.METHOD_REFERENCE)
                    .with(Holder.ourTypeMethodPattern));

    // For example, the string in $this->shouldHaveType('App\\Foo') matches here and gets a class
    // reference.
    registrar.registerReferenceProvider(PlatformPatterns
                                         .psiElement()
                                         .withElementType(PhpElementTypes.STRING)
                                         .withParent(typeMethodParameterList),
                                       new PhpSpecCallbackReferenceProvider());

    // Same shape as above but for beConstructedThrough, so in
    // $this->beConstructedThrough('create') the string 'create' names a method.
    final PsiElementPattern.Capture<PsiElement> factoryParameterList = PlatformPatterns
      .psiElement()
      .withElementType(PhpElementTypes.PARAMETER_LIST)
      .withParent(PlatformPatterns
                    .psiElement()
                    .withElementType(PhpElementTypes.METHOD_REFERENCE)
                    .with(Holder.ourFactoryMethodPattern));

    // This provider's target comes from the enclosing spec class rather than from the string's own
    // text.
    registrar.registerReferenceProvider(PlatformPatterns
                                          .psiElement()
                                          .withElementType(PhpElementTypes.STRING)
                                          .withParent(factoryParameterList),
                                        new PhpSpecFactoryReferenceProvider());
  }
}
