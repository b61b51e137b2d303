package com.jetbrains.php.lang.inspections.deadcode.coreDeclaration;

import com.google.common.base.Predicates;
import com.intellij.codeInspection.reference.RefManager;
import com.intellij.codeInspection.reference.RefManagerImpl;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.deadcode.magicDeclaration.PhpMagicContext;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefClass;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefFunctionImpl;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefUtil;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.Collection;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

public class PhpCoreHandlerAnnotator {
  public static final TokenSet classExpressionContextToken = TokenSet.orSet(
    PhpElementTypes.UNARY_EXPRESSIONS,
    TokenSet.create(
      PhpElementTypes.NEW_EXPRESSION,
      PhpElementTypes.FUNCTION_CALL,
      PhpElementTypes.ASSIGNMENT_EXPRESSION,
      PhpElementTypes.SELF_ASSIGNMENT_EXPRESSION,
      PhpElementTypes.PRINT_EXPRESSION,
      PhpElementTypes.ECHO,
      PhpElementTypes.CAST_EXPRESSION,
      PhpElementTypes.USE_LIST,
      PhpElementTypes.UNSET,
      PhpElementTypes.ISSET_EXPRESSION,

      PhpElementTypes.IF,
      PhpElementTypes.ELSE_IF,
      PhpElementTypes.FOREACH,
      PhpElementTypes.FOR,
      PhpElementTypes.SWITCH,
      PhpElementTypes.WHILE,
      PhpElementTypes.TRY,
      PhpElementTypes.CATCH,

      PhpElementTypes.RETURN,
      PhpElementTypes.YIELD,
      PhpElementTypes.ARRAY_ACCESS_EXPRESSION,
      PhpElementTypes.EMPTY_EXPRESSION
    ));

  /**
   * Fill refClasses references with corresponding core methods referenced flag.
   * Provides the index lookup by the phpExpression type.
   *
   * @param phpExpression is based on a magic context and is responsible to choose the class contained types matched by {@link PhpIndex#getAnyByFQN}
   */
  public static void markMagicDeclarations(int coreHash, @NotNull PhpExpression phpExpression, @NotNull RefManager refManager) {
    final Project project = phpExpression.getProject();
    final PhpIndex phpIndex = PhpIndex.getInstance(project);

    // Only non-primitive, non-plural, fully qualified types are looked up; each may resolve to
    // several classes, and each gets the same flags.
    StreamEx.of(phpExpression.getGlobalType().getTypes())
      .filter(Predicates.not(PhpType::isPrimitiveType))
      .filter(Predicates.not(PhpType::isPluralType))
      .filter(PhpLangUtil::isFqn)
      .flatMap(fqn -> StreamEx.of(phpIndex.getAnyByFQN(fqn)))
      .select(PhpClass.class)
      .map(phpClass -> PhpRefUtil.getReferenceEx(phpClass, (RefManagerImpl)refManager))
      .select(PhpRefClass.class)
      .forEach(refClass -> refClass.setCoreMethodReferenced(coreHash));
  }

  /**
   * Marks the functions named by the first string literal argument of the given reference as implicitly used.
   *
   * @param functionReference is a call whose first argument holds the name (or FQN) of the function to mark
   */
  public static void markMagicFunctions(int coreHash, @NotNull FunctionReference functionReference, @NotNull RefManager refManager) {
    // Only a string literal first argument is handled; a variable or a missing argument leaves
    // nothing marked.
    final PsiElement psiElement = functionReference.getParameter(0);
    if (psiElement instanceof final StringLiteralExpression literalExpression) {
      final String functionName = literalExpression.getContents();

      // A fully qualified name resolves exactly; a bare name matches functions of that name in
      // every namespace.
      final Collection<Function> phpFunctions = PhpLangUtil.isFqn(functionName)
        ? PhpIndex.getInstance(functionReference.getProject()).getFunctionsByFQN(functionName)
        : PhpIndex.getInstance(functionReference.getProject()).getFunctionsByName(functionName);

      StreamEx.of(phpFunctions)
        .map(function -> PhpRefUtil.getReferenceEx(function, (RefManagerImpl)refManager))
        .select(PhpRefFunctionImpl.class)
        .forEach(function -> function.setImplicitlyUsed(coreHash));
    }
  }

  /**
   * @param classExpression is the container element that will be covered by the magic context, looked up using
   *                        {@link PhpCoreHandlerAnnotator#classExpressionContextToken}
   * @return a magic context element which can describe the ready context based on the given `classExpression`
   */
  public static PhpPsiElement getMagicMethodContext(@NotNull PhpPsiElement classExpression) {
    return PhpMagicContext.getMagicMethodContext(classExpression, classExpressionContextToken);
  }
}
