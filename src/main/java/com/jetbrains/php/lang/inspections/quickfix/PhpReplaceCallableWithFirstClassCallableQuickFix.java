/*
 * Rewrites a call that takes a callable as its first argument into PHP first-class callable
 * syntax, `expr(...)`, and replaces the whole call with the result. An array argument goes through
 * `PhpClassMemberCallbackReference`, which yields a class part, an operator (`::` when the
 * reference is static, `->` otherwise) and a member name. Any other expression uses its callback
 * string or its source text. The helpers decide when to add parentheses around the class part or
 * braces around the member name. The new text is parsed by `PhpPsiElementFactory` into a
 * `PhpCallableFunction`. Nothing changes when the flagged element is not a call, the call has no
 * first argument, or the array does not have exactly two entries.
 */
package com.jetbrains.php.lang.inspections.quickfix;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.actions.copyPaste.PhpReplaceUnnecessaryDoubleQuotesPasteProcessor;
import com.jetbrains.php.lang.PhpCallbackFunctionUtil;
import com.jetbrains.php.lang.PhpCallbackReferenceBase;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpCallableFunction;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.ArrayCreationExpressionImpl;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpReplaceCallableWithFirstClassCallableQuickFix extends PhpQuickFixBase {
  /**
   * Shown in the fix title in the form `name(...)`.
   */
  private final String myName;

  public PhpReplaceCallableWithFirstClassCallableQuickFix(@NotNull String name) {
    myName = name;
  }

  @Override
  public @NotNull String getName() {
    return PhpBundle.message("php.replace.with", String.format("%s(...)", myName));
  }

  @Override
  public @NotNull String getFamilyName() {
    return PhpBundle.message("replace.with.first.class.callable.family.name");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    // Any element that is not a function call is ignored without error.
    FunctionReference call = ObjectUtils.tryCast(descriptor.getPsiElement(), FunctionReference.class);
    if (call == null) return;
    // Only argument 0 is read; later arguments play no part in the result.
    PsiElement parameter = call.getParameter(0);
    if (parameter == null) return;
    replaceCallableWithFirstClassCallable(call, parameter);
  }

  private static void replaceCallableWithFirstClassCallable(@NotNull FunctionReference call, @NotNull PsiElement parameter) {
    PhpCallableFunction callableFunction = createFirstClassCallableFrom(parameter);
    if (callableFunction != null) {
      // The whole call is replaced, not just its argument, so the outer call is gone after the
      // fix.
      call.replace(callableFunction);
    }
  }

  private static @Nullable PhpCallableFunction createFirstClassCallableFrom(@NotNull PsiElement element) {
    Project project = element.getProject();
    // The array check comes first, so arrays never reach the plain-expression branch; elements
    // that are not expressions yield null.
    if (element instanceof ArrayCreationExpression) {
      return createCallableFromArray(project, ((ArrayCreationExpression)element));
    }
    else if (element instanceof PhpExpression) {
      return createCallableFromStringLiteral(project,((PhpExpression)element));
    }
    return null;
  }

  @NotNull
  private static PhpCallableFunction createCallableFromStringLiteral(Project project, PhpExpression expression) {
    String callback = PhpCallbackFunctionUtil.getCallbackString(expression);
    // Falls back to the expression's own source text when no callback string can be taken from it.
    callback = callback == null ? expression.getText() : callback;
    // An expression of a kind not excluded by `isNeedToParenthesize` is wrapped, so `(...)`
    // applies to the whole expression and not only to its last part.
    if (isNeedToParenthesize(expression)) {
      callback = "(" + callback + ")";
    }
    // The trailing semicolon makes the text a complete statement for the factory to parse before
    // the `PhpCallableFunction` is taken out of it.
    String content = String.format("%s(...);", callback);
    return PhpPsiElementFactory.createPhpPsiFromText(project, PhpCallableFunction.class, content);
  }

  private static @Nullable PhpCallableFunction createCallableFromArray(Project project, ArrayCreationExpression array) {
    // Each array entry is mapped to its first PSI child. The limit of 3 means any longer array
    // still shows up as size 3, without mapping all its entries.
    List<PsiElement> elements = ContainerUtil.map(
      ArrayCreationExpressionImpl.children(array).limit(3),
      child -> child.getFirstPsiChild()
    );

    if (elements.size() != 2) {
      // only a two-element array forms a class member callable
      return null;
    }

    PsiElement firstElement = elements.get(0);
    PsiElement secondElement = elements.get(1);

    PhpCallbackReferenceBase.PhpClassMemberCallbackReference callbackReference = new PhpCallbackReferenceBase.PhpClassMemberCallbackReference(
      firstElement,
      secondElement,
      true
    );
    String classRef = getClassRefText(callbackReference);
    // The choice is made on the original first entry, not on the class text built from it.
    if (isNeedToParenthesize(firstElement)) {
      classRef = "(" + classRef + ")";
    }
    // Example: a non-static reference whose class text is `$this` and whose member name is `run`
    // gives the content `$this->run(...);`.
    String operator = callbackReference.isStaticRef() ? "::" : "->";
    String classMember = getClassMemberText(callbackReference);
    // Braces turn a dynamic member name, such as an interpolated string or a compound expression,
    // into the `{expr}` member syntax.
    if (isNeedToWrapWithCurlyBraces(secondElement)) {
      classMember = "{" + classMember + "}";
    }

    String content = classRef + operator + classMember + "(...);";
    return PhpPsiElementFactory.createPhpPsiFromText(project, PhpCallableFunction.class, content);
  }

  public static boolean isNeedToWrapWithCurlyBraces(PsiElement element) {
    // True for an interpolated string literal or for any element `isNeedToParenthesize` accepts;
    // false for plain string literals, variables and calls.
    StringLiteralExpression stringLiteral = ObjectUtils.tryCast(element, StringLiteralExpression.class);
    return stringLiteral != null && PhpReplaceUnnecessaryDoubleQuotesPasteProcessor.isInterpolatedString(stringLiteral) ||
           isNeedToParenthesize(element);
  }

  private static @Nullable String getClassMemberText(PhpCallbackReferenceBase.PhpClassMemberCallbackReference callbackReference) {
    String classMemberName = callbackReference.getClassMemberName();
    // Uses the reference's member name when it gives one, else the source text of the reference's
    // element.
    if (classMemberName != null) {
      return classMemberName;
    }
    return callbackReference.getElement().getText();
  }

  /**
   * Tries, in order: special names kept as written, the first resolved class's FQN for static
   * references, other string contents, the class part of a class constant reference such as `Foo`
   * in `Foo::class`, and finally the raw text.
   */
  private static String getClassRefText(PhpCallbackReferenceBase.PhpClassMemberCallbackReference callbackReference) {
    PsiElement ref = callbackReference.getClassRef();
    StringLiteralExpression stringRef = ObjectUtils.tryCast(ref, StringLiteralExpression.class);

    // Checked before resolution, so `self`, `parent` and `static` stay as keywords and are not
    // replaced by a resolved class name.
    if (stringRef != null && isSpecialClassName(stringRef)) {
      return ((StringLiteralExpression)ref).getContents();
    }
    if (callbackReference.isStaticRef()) {
      Iterator<PhpClass> phpClasses = callbackReference.resolveClassReference().iterator();
      // When several classes resolve, only the first one found is used.
      if (phpClasses.hasNext()) {
        return phpClasses.next().getFQN();
      }
    }

    if (stringRef != null) {
      return ((StringLiteralExpression)ref).getContents();
    }
    if (ref instanceof ClassConstantReference) {
      PhpExpression classReference = ((ClassConstantReference)ref).getClassReference();
      if (classReference != null) {
        return classReference.getText();
      }
    }

    return ref.getText();
  }

  private static boolean isSpecialClassName(@NotNull StringLiteralExpression classRef) {
    final String className = classRef.getContents();
    // The comparison ignores case, so `Self` or `STATIC` also count.
    return "parent".equalsIgnoreCase(className) || "self".equalsIgnoreCase(className) || "static".equalsIgnoreCase(className);
  }

  /**
   * Variables, parenthesized expressions, string literals, function calls and member references
   * are used as they are. Any other `PhpExpression` needs parentheses, and elements that are not
   * expressions return false.
   */
  public static boolean isNeedToParenthesize(PsiElement firstElement) {
    if ((firstElement instanceof Variable || firstElement instanceof ParenthesizedExpression)) {
      return false;
    }
    if (firstElement instanceof StringLiteralExpression) {
      return false;
    }
    if (firstElement instanceof FunctionReference || firstElement instanceof MemberReference) {
      return false;
    }
    return firstElement instanceof PhpExpression;
  }
}
