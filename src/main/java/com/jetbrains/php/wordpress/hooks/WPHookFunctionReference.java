/*
 * Builds PSI references for callback names written as string literals in hook calls. The abstract
 * base stores an optional target that resolve returns unchanged; a null target marks an unresolved
 * reference. The three subclasses differ only in their completion variants: every function in the
 * PHP index, every class, or the methods of one class. Factory methods create one reference per
 * candidate function or class, or a single target-less reference when there are no candidates, so
 * completion still works there. The lookup elements add no insert handling, and namespaced names
 * can also be matched with doubled backslashes.
 */
package com.jetbrains.php.wordpress.hooks;

import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.completion.PhpCompletionUtil;
import com.jetbrains.php.completion.PhpLookupElement;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The reference is created with soft set to false.
 */
abstract class WPHookFunctionReference extends PsiReferenceBase<PsiElement> {

  private final PsiElement myOriginalElement;

  private WPHookFunctionReference(PsiElement element, @Nullable PsiElement originalElement) {
    super(element, false);
    myOriginalElement = originalElement;
  }

  @Nullable
  @Override
  public PsiElement resolve() {
    // Returns the stored target, or null when the reference was created without a candidate.
    return myOriginalElement;
  }

  /**
   * Multiple candidates become multiple references rather than one multi-resolving reference. For
   * example, two functions found for the same name give two references on the same literal.
   */
  static WPHookFunctionReference[] getFunctionReferences(Collection<? extends Function> functions, StringLiteralExpression literal) {
    if (functions.isEmpty()) {
      return new WPHookFunctionReference[]{new FunctionHookFunctionReference(literal, null)};
    }
    // The platform's function interface is fully qualified here because Function already names the
    // PHP element type.
    com.intellij.util.Function<Function, WPHookFunctionReference> functionReferenceCreator = new com.intellij.util.Function<Function, WPHookFunctionReference>() {
      @Override
      public WPHookFunctionReference fun(Function function) {
        return new FunctionHookFunctionReference(literal, function);
      }
    };
    return ContainerUtil.map2Array(functions, WPHookFunctionReference.class, functionReferenceCreator);
  }

  static WPHookFunctionReference[] getClassReferences(Collection<? extends PhpClass> classes, StringLiteralExpression literal) {
    if (classes.isEmpty()) {
      return new WPHookFunctionReference[]{new ClassHookFunctionReference(literal, null)};
    }
    com.intellij.util.Function<PhpClass, WPHookFunctionReference> classReferenceCreator = new com.intellij.util.Function<PhpClass, WPHookFunctionReference>() {
      @Override
      public WPHookFunctionReference fun(PhpClass phpClass) {
        return new ClassHookFunctionReference(literal, phpClass);
      }
    };
    return ContainerUtil.map2Array(classes, WPHookFunctionReference.class, classReferenceCreator);
  }

  /**
   * The only factory for method callbacks. The caller supplies the class whose methods are offered
   * and whether only static ones are wanted.
   */
  static WPHookFunctionReference createReference(@NotNull StringLiteralExpression element, @Nullable Method originalElement,
                                                 @NotNull PhpClass phpClass, boolean isStatic) {
    return new MethodHookFunctionReference(element, originalElement, phpClass, isStatic);
  }

  private static final class FunctionHookFunctionReference extends WPHookFunctionReference {
    private FunctionHookFunctionReference(@NotNull StringLiteralExpression element, @Nullable Function originalElement) {
      super(element, originalElement);
    }

    @Override
    public Object @NotNull [] getVariants() {
      List<LookupElement> variants = new ArrayList<LookupElement>();
      PhpIndex phpIndex = PhpIndex.getInstance(getElement().getProject());
      // Walks every function name in the index and every definition of each name. A name defined
      // in several places therefore gives several variants.
      for (String functionName : phpIndex.getAllFunctionNames(null)) {
        for (Function function : phpIndex.getFunctionsByName(functionName)) {
          variants.add(new HookActionLookupElement(function));
        }
      }
      return variants.toArray();
    }
  }

  private static final class ClassHookFunctionReference extends WPHookFunctionReference {
    private ClassHookFunctionReference(@NotNull StringLiteralExpression element, @Nullable PhpClass originalElement) {
      super(element, originalElement);
    }

    @Override
    public Object @NotNull [] getVariants() {
      // The result of getAllClasses is put into a HashSet to drop repeated class objects before
      // lookup elements are built.
      Collection<PhpClass> variants = new HashSet<PhpClass>(PhpCompletionUtil.getAllClasses(null, PhpIndex.getInstance(getElement().getProject())));
      List<LookupElement> elements = new ArrayList<LookupElement>();
      for (PhpClass phpClass : variants) {
        elements.add(new HookActionLookupElement(phpClass));
      }
      return elements.toArray();
    }
  }

  private static final class MethodHookFunctionReference extends WPHookFunctionReference {

    private final PhpClass myClass;
    private final boolean myIsStatic;

    private MethodHookFunctionReference(@NotNull StringLiteralExpression element, @Nullable Method originalElement, @NotNull PhpClass phpClass,
                                        boolean isStatic) {
      super(element, originalElement);
      myClass = phpClass;
      myIsStatic = isStatic;
    }

    @Override
    public Object @NotNull [] getVariants() {
      List<HookActionLookupElement> variants = new ArrayList<HookActionLookupElement>();
      for (Method method : myClass.getMethods()) {
        // In a static context only static methods are offered. Otherwise every method of the class
        // is offered, static or not.
        if (!myIsStatic || method.isStatic()) {
          variants.add(new HookActionLookupElement(method));
        }
      }
      return variants.toArray();
    }
  }

  private static final class HookActionLookupElement extends PhpLookupElement {

    private HookActionLookupElement(Function function) {
      this(function, getLookupString(function));
    }

    /**
     * Methods use their bare name, with no namespace prefix.
     */
    private HookActionLookupElement(Method method) {
      this(method, method.getName());
    }

    private HookActionLookupElement(PhpClass phpClass) {
      this(phpClass, getLookupString(phpClass));
    }

    /**
     * A namespace name equal to the empty string gives the bare name. Otherwise the first
     * character of the namespace name is dropped and the element name is appended.
     */
    private static String getLookupString(PhpNamedElement namedElement) {
      String namespace = namedElement.getNamespaceName();
      if ("".equals(namespace)) {
        return namedElement.getName();
      }
      return namedElement.getNamespaceName().substring(1) + namedElement.getName();
    }

    private HookActionLookupElement(PhpNamedElement element, String lookupString) {
      super(element);
      // The lookupString field is inherited from PhpLookupElement and is overwritten after the
      // parent constructor has run.
      this.lookupString = lookupString;
    }

    /**
     * Left empty, so choosing an item leaves only the lookup string in the literal and none of the
     * parent's insert handling runs.
     */
    @Override
    public void handleInsert(@NotNull InsertionContext context) {
    }

    @Override
    public Set<String> getAllLookupStrings() {
      // For a name containing a backslash, a variant with every backslash doubled is also
      // matchable, as it would be typed escaped inside a PHP string. The parent's set is copied
      // before the extra string is added. For example, Foo\bar also matches as Foo\\bar.
      Set<String> lookupStrings = super.getAllLookupStrings();
      String doubleSeparator = null;
      if (lookupString.contains("\\")) {
        doubleSeparator = StringUtil.replace(lookupString, "\\", "\\\\");
        lookupStrings = new HashSet<String>(lookupStrings);
        lookupStrings.add(doubleSeparator);
      }
      return lookupStrings;
    }
  }
}
