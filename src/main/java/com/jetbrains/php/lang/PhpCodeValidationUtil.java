/*
 * Decides whether a PHP PSI expression may appear where the language needs a compile-time value: a
 * field default, a class constant, a static variable initializer or a parameter default. The field
 * check walks the tree with a PhpElementVisitor that clears a shared flag on any node it does not
 * accept. The other checks go through checkStaticAllowedExpression, which walks every descendant
 * and rejects any PHP element whose type is outside a given TokenSet. The static block builds
 * those sets, narrower before wider, and whether the project's language level has constant scalar
 * expressions decides which set a constant is checked against.
 */
package com.jetbrains.php.lang;

import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocElementType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.inspections.PhpLanguageLevelInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.ParameterListOwner;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.refactoring.PhpRefactoringUtil;

import org.jetbrains.annotations.NotNull;

import static com.jetbrains.php.lang.parser.PhpElementTypes.*;

public final class PhpCodeValidationUtil {
  private PhpCodeValidationUtil() {
  }

  /**
   * Valid code:
   * <pre><code>
   *   class Foo {
   *     public $foo = array(1, "2" => 3);
   *     /**
   *      * @var int
   *      *\/
   *     public $bar = 3;
   *   }
   * </code></pre>
   * <p/>
   *
   * Invalid code:
   * <pre><code>
   *   class Foo {
   *     public $foo = array(1, "2" => $bar[\"bar\"]);
   *     public $bar = 3 + Foo::$foo;
   *   }
   * </code></pre>
   * <p/>
   *
   * @param expression expression to validate
   * @return {@code false} only if expression isn't valid as field default value
   */
  public static boolean isAllowedAsFieldDefaultValue(@NotNull PsiElement expression) {
    // The project's configured language level decides below whether unary, binary, ternary, array
    // access and parenthesized forms are accepted.
    final PhpLanguageLevel level = PhpProjectConfigurationFacade.getInstance(expression.getProject()).getLanguageLevel();

    // Starts true and is only ever set to false, so one rejected node anywhere makes the whole
    // result false; the Ref lets the anonymous visitor write it.
    final Ref<Boolean> isAllowed = new Ref<>(true);

    expression.accept(new PhpElementVisitor() {
      // Constant and class constant references are accepted as they are, and their children are
      // not visited.
      @Override
      public void visitPhpConstantReference(ConstantReference reference) {

      }

      @Override
      public void visitPhpClassConstantReference(ClassConstantReference constantReference) {

      }

      @Override
      public void visitPhpStringLiteralExpression(StringLiteralExpression expression) {
        // Any child PSI in a string literal is taken as interpolation, so a literal with no
        // children passes and one with children is rejected.
        if (expression.getChildren().length != 0) { //interpolated string, with naive '$' detection
          isAllowed.set(false);
        }
      }

      @Override
      public void visitPhpArrayCreationExpression(ArrayCreationExpression expression) {
        // The array itself is accepted; each of its elements is judged by this same visitor.
        expression.acceptChildren(this);
      }

      @Override
      public void visitPhpExpression(PhpExpression expression) {
        final IElementType expressionType = expression.getNode().getElementType();
        // Number literals are accepted with no further checks; any other expression falls through
        // to the superclass handling.
        if (!PhpElementTypes.NUMBER.equals(expressionType)) { //any number
          super.visitPhpExpression(expression);
        }
      }

      @Override
      public void visitPhpNewExpression(NewExpression expression) {
        isAllowed.set(false);
      }

      @Override
      public void visitPhpUnaryExpression(UnaryExpression expr) {
        // At levels with constant scalar expressions any unary expression is accepted here, and
        // the method returns without flagging.
        if (level.hasFeature(PhpLanguageFeature.CONSTANT_SCALAR_EXPRESSIONS)) return;

        final PsiElement operation = expr.getOperation();
        // minus and plus can be applied to numbers
        if (operation != null) {
          final IElementType operationType = operation.getNode().getElementType();
          // Without that feature only a signed number literal passes, e.g. -5 or +1.5; a minus or
          // plus on anything else, or any other operator, clears the flag.
          if (PhpTokenTypes.opMINUS.equals(operationType) || PhpTokenTypes.opPLUS.equals(operationType)) {
            final PhpPsiElement firstPsiChild = expr.getFirstPsiChild();
            if (firstPsiChild != null) {
              final IElementType firstPsiChildType = firstPsiChild.getNode().getElementType();
              if (PhpElementTypes.NUMBER.equals(firstPsiChildType)) {
                return;
              }
            }
          }
        }

        isAllowed.set(false);
      }

      @Override
      public void visitPhpElement(PhpPsiElement element) {
        final IElementType elementType = element.getNode().getElementType();
        // Array entries, keys and values are always treated as containers, and with constant
        // scalar expressions so are indexing, binary and unary operators, ternaries and
        // parentheses; their children are visited so each leaf is judged. E.g. 1 + 2 walks into
        // both numbers when the feature is present, but is rejected as a whole when it is not.
        if (PhpElementTypes.HASH_ARRAY_ELEMENT.equals(elementType) ||
            PhpElementTypes.ARRAY_KEY.equals(elementType) ||
            PhpElementTypes.ARRAY_VALUE.equals(elementType) ||
            (level.hasFeature(PhpLanguageFeature.CONSTANT_SCALAR_EXPRESSIONS) && (
              PhpElementTypes.ARRAY_INDEX.equals(elementType) ||
              PhpElementTypes.ARRAY_ACCESS_EXPRESSION.equals(elementType) ||
              PhpElementTypes.BINARY_EXPRESSIONS.contains(elementType) ||
              PhpElementTypes.UNARY_EXPRESSIONS.contains(elementType) ||
              PhpElementTypes.TERNARY_EXPRESSION == elementType ||
              PhpElementTypes.PARENTHESIZED_EXPRESSION == elementType
            ))
          ) { // we need children
          element.acceptChildren(this);
        }
        else if (!(element instanceof PhpDocComment)) {
          isAllowed.set(false);
        }
      }
    });

    return isAllowed.get();
  }

  /**
   * Judges a class constant value. A bare hash array element is rejected before any walk;
   * otherwise the expression is checked against CONSTANT_SCALAR_EXPRESSIONS when the level
   * supports constant scalar expressions, else against the narrower CONSTANT_SCALARS_ONLY.
   */
  public static boolean isAllowedAsConstantValue(@NotNull PsiElement expression) {
    if (PhpPsiUtil.isOfType(expression, PhpElementTypes.HASH_ARRAY_ELEMENT)) {
      return false;
    }
    PhpLanguageLevel level = PhpProjectConfigurationFacade.getInstance(expression.getProject()).getLanguageLevel();
    TokenSet check = level.hasFeature(PhpLanguageFeature.CONSTANT_SCALAR_EXPRESSIONS) ? CONSTANT_SCALAR_EXPRESSIONS : CONSTANT_SCALARS_ONLY;
    return checkStaticAllowedExpression(expression, check);
  }

  /**
   * Walks the expression and all its descendants, stopping at the first rejection. Doc comments
   * and doc element types are skipped, and PHP elements other than doc tags, parameter lists and
   * magic constants must have a type in allowed. A new expression is also rejected when its class
   * name is not a plain identifier, and the arguments of new expressions and attributes are each
   * checked by a recursive call.
   */
  public static boolean checkStaticAllowedExpression(@NotNull PsiElement expression, TokenSet allowed) {
    final Ref<Boolean> isAllowed = new Ref<>(true);

    expression.accept(new PsiRecursiveElementWalkingVisitor() {
      @Override
      public void visitElement(@NotNull PsiElement element) {
        IElementType type = element.getNode().getElementType();
        if (element instanceof PhpDocComment || type instanceof PhpDocElementType) {
          // skip doc private elements
        }
        else if (element instanceof PhpPsiElement &&
                 !(element instanceof PhpDocTag) &&
                 !(element instanceof ParameterList) &&
                 !PhpLanguageLevelInspection.isMagicConstant((PhpPsiElement)element) &&
                 !allowed.contains(type)) {
          isAllowed.set(false);
          // Ends the traversal, so no later node is visited once the result is false.
          stopWalking();
        }
        else if (element instanceof NewExpression) {
          ClassReference classReference = ((NewExpression)element).getClassReference();
          // A class reference whose name node is any token other than IDENTIFIER makes the whole
          // expression invalid.
          if (classReference != null && !PhpPsiUtil.isOfType(classReference.getNameNode(), PhpTokenTypes.IDENTIFIER)) {
            isAllowed.set(false);
            stopWalking();
          }
        }
        // Arguments are checked by a separate call with the same allowed set; an unpacked argument
        // such as new Foo(...$a) is rejected even when the unpacked value would pass.
        if (element instanceof NewExpression || element instanceof PhpAttribute) {
          if (ContainerUtil.exists(
            ((ParameterListOwner)element).getParameters(),
            parameter -> PhpPsiUtil.isArgumentUnpacking(parameter) ||
                         !checkStaticAllowedExpression(parameter, allowed))) {
            isAllowed.set(false);
            stopWalking();
          }
        }
        // Continues into the children unless walking was stopped above.
        super.visitElement(element);
      }
    });

    return isAllowed.get();
  }

  /**
   * Static variable initializers always use the wider constant set, whatever the language level.
   */
  public static boolean isAllowedAsStaticValue(@NotNull PsiElement expression) {
    return checkStaticAllowedExpression(expression, CONSTANT_SCALAR_EXPRESSIONS);
  }

  /**
   * A parameter default must first be an extractable expression per PhpRefactoringUtil; it is then
   * checked against PARAMETER_EXPRESSIONS, which adds function calls, parameter lists and
   * variables to the constant set. A non-PhpExpression always gives false.
   */
  public static boolean isAllowedAsParameterValue(@NotNull PsiElement expression) {
    if (expression instanceof PhpExpression) {
      if (PhpRefactoringUtil.isExtractableExpression((PhpExpression)expression)) {
        return checkStaticAllowedExpression(expression, PARAMETER_EXPRESSIONS);
      } else return false;
    } else return false;
  }

  /**
   * Accepted constant types when constant scalar expressions are unavailable: namespace, constant
   * and class references, class constant references, new, numbers, strings, heredocs and infix
   * expressions.
   */
  private static final TokenSet CONSTANT_SCALARS_ONLY;
  public static final TokenSet CONSTANT_SCALAR_EXPRESSIONS;
  static {
    CONSTANT_SCALARS_ONLY = TokenSet.orSet(
        TokenSet.create(NS_REFERENCE, CONSTANT_REF, CLASS_REFERENCE, CLASS_CONSTANT_REFERENCE, NEW_EXPRESSION, NUMBER, STRING, HEREDOC, INFIX_EXPRESSION)
    );

    // Must be assigned after CONSTANT_SCALARS_ONLY, which it includes; it adds arrays, indexing,
    // parentheses, ternaries and all binary expressions.
    CONSTANT_SCALAR_EXPRESSIONS = TokenSet.orSet(
        TokenSet.create(STATIC_SCALAR, ARRAY_ACCESS_EXPRESSION,
                        ARRAY_INDEX, ARRAY_CREATION_EXPRESSION, HASH_ARRAY_ELEMENT, ARRAY_KEY, ARRAY_VALUE, PARENTHESIZED_EXPRESSION, TERNARY_EXPRESSION),
        CONSTANT_SCALARS_ONLY, PhpElementTypes.BINARY_EXPRESSIONS
    );
  }

  /**
   * Static initializers run in textual order, so this field, placed after the block, reads the
   * sets only once they are assigned.
   */
  static final TokenSet PARAMETER_EXPRESSIONS = TokenSet.orSet(
    CONSTANT_SCALAR_EXPRESSIONS,
    TokenSet.create(FUNCTION_CALL, PARAMETER_LIST, PhpStubElementTypes.VARIABLE)
  );
}
