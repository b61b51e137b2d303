package com.jetbrains.php.lang;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiPolyVariantReferenceBase;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A reference from a callback written as data (a string such as 'strlen' or 'Foo::bar', or the parts of an array
 * such as [$obj, 'bar']) to the class, function, method, field or variable it names.
 */
public abstract class PhpCallbackReferenceBase extends PsiPolyVariantReferenceBase<PsiElement> {

  protected PhpCallbackReferenceBase(@NotNull PsiElement element, boolean soft) {
    super(element, soft);
  }

  /** The value of a string literal (between its quotes), or the whole element for anything else. */
  @Override
  public @NotNull TextRange getRangeInElement() {
    // The range excludes the quotes, so rename and highlighting cover only the value.
    if (myElement instanceof StringLiteralExpression) {
      return ((StringLiteralExpression)myElement).getValueRange();
    }
    return TextRange.from(0, myElement.getTextLength());
  }

  /** The name the callback gives, with doubled backslashes collapsed; null for a string with embedded expressions. */
  protected @Nullable String getCallbackName() {
    return PhpCallbackFunctionUtil.getCallbackString(myElement);
  }

  @Override
  public Object @NotNull [] getVariants() {
    // Completion offers nothing through these references.
    return EMPTY_ARRAY;
  }

  private static final Object[] EMPTY_ARRAY = new Object[0];

  /** A reference to the class named by the element, or null if the element names nothing. */
  public static @Nullable PhpCallbackReferenceBase createClassReference(@NotNull PsiElement element, boolean soft) {
    if (!(element instanceof StringLiteralExpression)) return null;
    // Only string literals get a class reference. Any other element gives null.
    return new PhpClassCallbackReference(element, soft);
  }

  /** A reference from the member element to a method (or field) of the class the class element names. */
  public static @NotNull PhpCallbackReferenceBase createMemberReference(@NotNull PsiElement classElement, @NotNull PsiElement memberElement,
                                                                        boolean isMethod) {
    return new PhpClassMemberCallbackReference(classElement, memberElement, isMethod);
  }

  /** A reference from a string naming a function (such as 'strlen') to that function. */
  public static @NotNull PhpCallbackReferenceBase createFunctionReference(@NotNull PsiElement element) {
    return new PhpFunctionCallbackReference(element);
  }

  /** A reference from a string naming a variable (an argument of compact()) to the variable's assignments in its scope. */
  public static @Nullable PhpCallbackReferenceBase createVariableReference(@Nullable PsiElement element) {
    if (!(element instanceof StringLiteralExpression)) return null;
    return new PhpVariableCallbackReference(element);
  }

  private static ResolveResult @NotNull [] toResults(@NotNull Collection<? extends PsiElement> elements) {
    return PsiElementResolveResult.createResults(elements);
  }

  /** A class named by a string such as 'Foo\Bar', 'self' or 'parent'. */
  public static class PhpClassCallbackReference extends PhpCallbackReferenceBase {
    public PhpClassCallbackReference(@NotNull PsiElement element, boolean soft) {
      super(element, soft);
    }

    @Override
    public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
      String name = getCallbackName();
      if (name == null) return ResolveResult.EMPTY_ARRAY;
      // Special names are resolved here, so 'self', 'static' and 'parent' work in class callbacks.
      return toResults(resolveClassByName(name, true, myElement));
    }

    /** Renames the last part of the class name only, keeping the namespace as written. */
    @Override
    public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
      TextRange range = getRangeInElement();
      // For 'App\Models\User' the last backslash is at index 10 of the value, so only "User" is
      // replaced. A value with no backslash is replaced whole.
      String value = range.substring(myElement.getText());
      int separator = value.lastIndexOf('\\');
      TextRange nameRange = separator < 0 ? range : new TextRange(range.getStartOffset() + separator + 1, range.getEndOffset());
      // Without a manipulator for the element, the element is returned unchanged.
      return com.intellij.psi.ElementManipulators.getManipulator(myElement) == null
             ? myElement
             : com.intellij.psi.ElementManipulators.getManipulator(myElement).handleContentChange(myElement, nameRange, newElementName);
    }

    /**
     * The classes a name in a callback string stands for. Names in strings are always fully qualified; with
     * resolveSpecialNames, 'self', 'static' and 'parent' stand for the class around the context (or its parent).
     */
    public static @NotNull Collection<PhpClass> resolveClassByName(@Nullable String name, boolean resolveSpecialNames, @NotNull PsiElement context) {
      if (name == null || name.isEmpty()) return Collections.emptyList();
      if (resolveSpecialNames) {
        // 'self' and 'static' both give the enclosing class itself. No subclass is substituted for
        // 'static'.
        if (name.equalsIgnoreCase("self") || name.equalsIgnoreCase("static")) {
          PhpClass containingClass = PhpPsiUtil.getParentByCondition(context, PhpClass.INSTANCEOF);
          return containingClass == null ? Collections.emptyList() : Collections.singletonList(containingClass);
        }
        if (name.equalsIgnoreCase("parent")) {
          // 'parent' gives nothing outside a class or in a class without a superclass.
          PhpClass containingClass = PhpPsiUtil.getParentByCondition(context, PhpClass.INSTANCEOF);
          PhpClass superClass = containingClass == null ? null : containingClass.getSuperClass();
          return superClass == null ? Collections.emptyList() : Collections.singletonList(superClass);
        }
      }
      return PhpIndex.getInstance(context.getProject()).getAnyByFQN(PhpLangUtil.toFQN(name));
    }
  }

  /** A method or field of the classes that {@link #resolveClassReference()} gives, named by the element. */
  public abstract static class PhpClassMemberCallbackReferenceBase extends PhpCallbackReferenceBase {
    protected final boolean myIsMethod;

    protected PhpClassMemberCallbackReferenceBase(@NotNull PsiElement memberElement, boolean isMethod) {
      // Member references are always soft, so an unresolved member name is not reported as an
      // error.
      super(memberElement, true);
      myIsMethod = isMethod;
    }

    public abstract @NotNull Collection<PhpClass> resolveClassReference();

    /** The member name the element gives, or null when it is not a constant string. */
    public @Nullable String getClassMemberName() {
      return getCallbackName();
    }

    public boolean isMethod() {
      return myIsMethod;
    }

    @Override
    public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
      String name = getClassMemberName();
      if (name == null || name.isEmpty()) return ResolveResult.EMPTY_ARRAY;
      // The set drops a member reached through several of the classes and keeps the order of the
      // classes.
      Set<PsiElement> members = new LinkedHashSet<>();
      for (PhpClass phpClass : resolveClassReference()) {
        if (myIsMethod) {
          Method method = phpClass.findMethodByName(name);
          if (method != null) members.add(method);
        }
        else {
          // A leading $ is stripped, so '$count' and 'count' find the same field.
          Field field = phpClass.findFieldByName(name.startsWith("$") ? name.substring(1) : name, false);
          if (field != null) members.add(field);
        }
      }
      return toResults(members);
    }
  }

  /** A member named by the second part of an array callback or a *_exists() call, the class given by the first. */
  public static class PhpClassMemberCallbackReference extends PhpClassMemberCallbackReferenceBase {
    private final PsiElement myClassRef;

    public PhpClassMemberCallbackReference(@NotNull PsiElement classRef, @NotNull PsiElement memberElement, boolean isMethod) {
      super(memberElement, isMethod);
      myClassRef = classRef;
    }

    public @NotNull PsiElement getClassRef() {
      return myClassRef;
    }

    /** A class given by name (a string or Foo::class) is called statically; an object is called on the instance. */
    public boolean isStaticRef() {
      // A string always counts as static. Of class constant references, only Foo::class does.
      if (myClassRef instanceof StringLiteralExpression) return true;
      return myClassRef instanceof com.jetbrains.php.lang.psi.elements.ClassConstantReference &&
             PhpLangUtil.equalsClassConstantNames(((com.jetbrains.php.lang.psi.elements.ClassConstantReference)myClassRef).getName(), "class");
    }

    @Override
    public @NotNull Collection<PhpClass> resolveClassReference() {
      if (myClassRef instanceof StringLiteralExpression) {
        // Special names in the string resolve relative to where the string stands.
        return PhpClassCallbackReference.resolveClassByName(PhpCallbackFunctionUtil.getCallbackString(myClassRef), true, myClassRef);
      }
      PhpType type = PhpCallbackFunctionUtil.getClassReferenceType(myClassRef);
      // When the type of the expression is unknown, no class and so no member is found.
      if (type == null) return Collections.emptyList();
      PhpIndex index = PhpIndex.getInstance(myClassRef.getProject());
      Set<PhpClass> classes = new LinkedHashSet<>();
      for (String fqn : type.getTypes()) {
        // Primitive types such as int or string are skipped; only class names are looked up in the
        // index.
        if (PhpType.isPrimitiveType(fqn)) continue;
        classes.addAll(index.getAnyByFQN(fqn));
      }
      return classes;
    }
  }

  /** A function named by a string, such as the callback argument of array_map(). */
  public static class PhpFunctionCallbackReference extends PhpCallbackReferenceBase {
    public PhpFunctionCallbackReference(@NotNull PsiElement element) {
      // Function callback references are soft, so an unknown function name is not an error.
      super(element, true);
    }

    @Override
    public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
      String name = getCallbackName();
      if (name == null || name.isEmpty()) return ResolveResult.EMPTY_ARRAY;
      // The name is made fully qualified, so 'strlen' and '\strlen' find the same functions.
      Collection<Function> functions = PhpIndex.getInstance(myElement.getProject()).getFunctionsByFQN(PhpLangUtil.toFQN(name));
      return toResults(functions);
    }

    /** Renames the last part of the function name only, keeping the namespace as written (as the class reference does). */
    @Override
    public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
      return new PhpClassCallbackReference(myElement, true).handleElementRename(newElementName);
    }
  }

  /** A variable named by a string argument of compact(): the variables of that name written earlier in the same scope. */
  public static class PhpVariableCallbackReference extends PhpCallbackReferenceBase {
    public PhpVariableCallbackReference(@NotNull PsiElement element) {
      super(element, true);
    }

    @Override
    public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
      String name = getCallbackName();
      if (name == null || name.isEmpty()) return ResolveResult.EMPTY_ARRAY;
      PsiElement scope = PhpPsiUtil.getParentByCondition(myElement, Function.INSTANCEOF);
      // Outside any function the whole file is the scope.
      if (scope == null) scope = myElement.getContainingFile();
      if (scope == null) return ResolveResult.EMPTY_ARRAY;
      // Only variables that start before the string count.
      int offset = myElement.getTextRange().getStartOffset();
      List<PsiElement> declarations = new ArrayList<>();
      for (Variable variable : PsiTreeUtil.findChildrenOfType(scope, Variable.class)) {
        if (name.equals(variable.getName()) && variable.getTextRange().getStartOffset() < offset &&
            PhpPsiUtil.getParentByCondition(variable, Function.INSTANCEOF) == (scope instanceof Function ? scope : null)) {
          declarations.add(variable);
          // Stops at the first match found, so at most one variable is returned.
          break;
        }
      }
      return toResults(declarations);
    }
  }
}
