package com.jetbrains.php.lang.annotator;
import com.intellij.lang.ASTNode;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.PhpCodeValidationUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.highlighter.PhpHighlightingData;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ControlStatement;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.MultiassignmentExpression;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpModifierList;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpNamespaceReference;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpStaticStatement;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.Try;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.ArrayCreationExpressionImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeAnalyserVisitor;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeInfo;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeProvider4;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import java.util.Collection;
import java.util.Collections;
import java.util.function.Function;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpAnnotatorVisitor extends PhpElementVisitor {
  private static final TokenSet POSSIBLE_TYPE_HINT =
    TokenSet.create(PhpTokenTypes.kwARRAY, PhpTokenTypes.kwCALLABLE, PhpElementTypes.CLASS_REFERENCE, PhpDocElementTypes.phpDocType);
  private static final TokenSet ASSIGNABLE_TOKENS =
    TokenSet.orSet(PhpElementTypes.ASSIGNABLE, TokenSet.create(PhpElementTypes.ARRAY_CREATION_EXPRESSION));
  @NotNull
  private static final PhpType ITERATOR_TRAVERSABLE_TYPE = new PhpType().add("\\Traversable").add("\\Iterator");
  @NotNull
  private static final TokenSet CONSTANTS = TokenSet.create(PhpElementTypes.CONSTANT_REF, PhpElementTypes.NEW_EXPRESSION);
  @NotNull
  private static final TokenSet ALLOWED_ENUM_CASES_EXPRESSIONS = TokenSet.andNot(PhpCodeValidationUtil.CONSTANT_SCALAR_EXPRESSIONS,
                                                                                 CONSTANTS);
  // global type inferred from the AST alone, without any type providers; cached until the next PSI change
  private static final Function<PhpExpression, PhpType> NAIVE_THIS_TYPE_PROVIDER = c -> CachedValuesManager.getCachedValue(c, () -> {
    PhpType t = PhpTypeInfo.getTypeFromAST(c, new PhpTypeAnalyserVisitor() {
      @Override
      public Collection<? extends PhpTypeProvider4> getTypeProviders(@NotNull PsiElement psi) {
        return Collections.emptyList();
      }
    }).global(c.getProject());
    return CachedValueProvider.Result.create(t, PsiModificationTracker.MODIFICATION_COUNT);
  });
  @NotNull
  private static final Condition<PsiElement> NOT_ALLOWED_STATEMENT = Conditions.or(ControlStatement.INSTANCEOF, Try.class::isInstance);
  private final AnnotationHolder holder;
  private static final boolean isUnitTestMode = ApplicationManager.getApplication().isUnitTestMode();
  private static final PhpType GENERATOR_TYPE = new PhpType().add("\\Generator");
  private static final PhpType PROBABLY_GENERATOR_TYPE = new PhpType().add("\\Iterator").add("\\Traversable").add("\\iterable");

  public PhpAnnotatorVisitor(AnnotationHolder holder) {
    this.holder = holder;
  }

  @Override
  public void visitElement(@NotNull PsiElement element) {
    if (element instanceof LeafPsiElement) {
      // "match" is a keyword only when the project language level supports match expressions; as a
      // member, namespace or parameter name it stays legal.
      if (PhpPsiUtil.isOfType(element, PhpTokenTypes.IDENTIFIER) &&
          "match".equalsIgnoreCase(element.getText()) &&
          PhpLanguageFeature.MATCH_EXPRESSION.isSupported(element.getProject()) &&
          !isAllowedKeywordAsIdentifierContext(element)) {
        createErrorAnnotation(holder, element, PhpBundle.message("cannot.use.match.as.identifier"));
      }

      if (isReadonlyKeyword(element.getProject(), element.getNode()) &&
          !isAllowedKeywordAsIdentifierContext(element) &&
          !(element.getParent() instanceof PhpModifierList)) {
        createErrorAnnotation(holder, element, PhpBundle.message("cannot.use.readonly.as.identifier"));
      }

      // The closing tag token with this text is how the parser marks __halt_compiler(); its
      // grandparent must be the file or a namespace.
      if (PhpPsiUtil.isOfType(element, PhpTokenTypes.PHP_CLOSING_TAG) && "__halt_compiler();".equals(element.getText())) {
        PsiElement grandParent = element.getParent().getParent();
        if (!(grandParent instanceof PhpFile) && !(grandParent instanceof PhpNamespace)) {
          createErrorAnnotation(holder, element, PhpBundle.message("halt.compiler.can.only.be.used.from.the.outermost.scope"));
        }
      }
    }
  }

  /**
   * Members, member references, namespace names and parameter lists are the places where a
   * reserved word may still serve as a name.
   */
  private static boolean isAllowedKeywordAsIdentifierContext(@NotNull PsiElement matchIdentifier) {
    PsiElement parent = matchIdentifier.getParent();

    return
      parent instanceof PhpClassMember ||
      parent instanceof MemberReference || parent instanceof PhpNamespace ||
      parent instanceof PhpNamespaceReference ||
      parent instanceof ParameterList;
  }

  @Override
  public void visitPhpGroupStatement(GroupStatement groupStatement) {
    super.visitPhpGroupStatement(groupStatement);

    PsiElement child = groupStatement.getFirstChild();
    // The parser puts an empty-input node first when it gave up on the fragment, so the whole
    // group is shown as plain text.
    if (PhpPsiUtil.isOfType(child, PhpElementTypes.EMPTY_INPUT)) {
      holder.newAnnotation(HighlightSeverity.WEAK_WARNING,
                           PhpBundle.message(
                             "inspection.message.code.fragment.too.complex.to.parse.this.piece.code.will.be.treated.as.plain.text")).range(
        child).create();
    }
  }

  @Override
  public void visitPhpNamespace(PhpNamespace namespace) {
    super.visitPhpNamespace(namespace);

    checkControlFlow(namespace);

    PsiElement firstChild = namespace.getFirstChild();
    PsiElement nextSibling = PhpPsiUtil.getNextSiblingIgnoreWhitespace(firstChild, true);
    if (PhpPsiUtil.isOfType(nextSibling, PhpTokenTypes.kwNAMESPACE)) {
      createErrorAnnotation(holder, nextSibling,
                            PhpBundle.message("namespace.cannot.start.with.namespace.due.to.conflict.with.ns.relative.names"));
    }
    // The global namespace has FQN "\"; it can only be declared with braces.
    if ("\\".equals(namespace.getFQN()) && !namespace.isBraced() && firstChild != null) {
      createErrorAnnotation(holder, firstChild, PhpBundle.message("global.namespace.should.use.braced.syntax"));
    }
    PsiElement parent = namespace.getParent();
    // A namespace is top level only when its parent group statement belongs directly to the file;
    // anything deeper is nesting.
    if ((!(parent instanceof GroupStatement)
         || !(parent.getParent() instanceof PhpFile))
        && firstChild != null) {
      createErrorAnnotation(holder, firstChild, PhpBundle.message("namespace.declarations.cannot.be.nested"));
    }

    highlightInfo(namespace.getNameNode(), PhpHighlightingData.IDENTIFIER);
  }

  @Override
  public void visitPhpStaticStatement(PhpStaticStatement staticStatement) {
    super.visitPhpStaticStatement(staticStatement);

    for (AssignmentExpression expression : staticStatement.getDeclarations()) {
      PhpPsiElement value = expression.getValue();
      if (value != null && !PhpCodeValidationUtil.isAllowedAsStaticValue(value)) {
        createErrorAnnotation(holder, value, PhpBundle.message("expression.is.not.allowed.as.static.initializer"));
      }
    }
  }

  @Override
  public void visitPhpAssignmentExpression(AssignmentExpression expr) {
    super.visitPhpAssignmentExpression(expr);

    checkIsVariableAssignable(expr.getVariable());
  }

  private void checkIsVariableAssignable(@Nullable PsiElement element) {
    if (element == null) {
      return;
    }

    // An array element in a destructuring target is checked by its wrapped value, so [$a, $this]
    // reports $this itself.
    if (PhpPsiUtil.isOfType(element, PhpElementTypes.ARRAY_VALUE)) {
      checkIsVariableAssignable(((PhpPsiElement)element).getFirstPsiChild());
    }
    else if (element instanceof AssignmentExpression) {
      checkIsVariableAssignable(((AssignmentExpression)element).getVariable());
      checkIsVariableAssignable(((AssignmentExpression)element).getValue());
    }
    else if (element instanceof Variable && PhpLangUtil.equalsVariableNames("this", ((Variable)element).getName())) {
      createErrorAnnotation(holder, element, PhpBundle.message("this.reassignment.is.not.allowed"));
    }
    else if (isTemporaryExpression(element)) {
      createErrorAnnotation(holder, element, PhpBundle.message("cant.use.temporary.expression.in.write.context"));
    }
    else if (!isAssignable(element)) {
      createErrorAnnotation(holder, element, PhpBundle.message("expression.is.not.assignable"));
    }
    else if (element instanceof MemberReference && ((MemberReference)element).hasNullSafeDereference()) {
      // null-safe operator can be used only in read context
      createErrorAnnotation(holder, element, PhpBundle.message("can.t.use.nullsafe.operator.in.write.context"));
    }
  }

  public static boolean isAssignable(PsiElement element) {
    // A class constant accessed through a variable parses as a field reference but cannot be
    // assigned.
    if (element instanceof FieldReference && PhpPsiUtil.classConstantReferenceViaVariable((FieldReference)element)) {
      return false;
    }
    return PhpPsiUtil.isOfType(element, ASSIGNABLE_TOKENS);
  }

  private static boolean isTemporaryExpression(@Nullable PsiElement element) {
    if (element == null) {
      return false;
    }

    // Parentheses do not change writability, so the check looks through them to the wrapped
    // expression.
    if (element instanceof ParenthesizedExpression) {
      return isTemporaryExpression(((ParenthesizedExpression)element).getArgument());
    }

    if (element instanceof Variable) {
      return false;
    }

    if (element instanceof ClassReference) {
      return false;
    }

    if (element instanceof MemberReference) {
      PhpExpression reference = ((MemberReference)element).getClassReference();
      // A member access on a call result, as in f()->x = 1, writes to the returned object and is
      // allowed; any other base is checked recursively, so (1 + 2)->x stays temporary.
      return !(reference instanceof FunctionReference) && isTemporaryExpression(reference);
    }

    if (element instanceof ArrayAccessExpression) {
      PhpPsiElement value = ((ArrayAccessExpression)element).getValue();
      return !(value instanceof FunctionReference) && isTemporaryExpression(value);
    }

    // An array literal directly inside an array element is a nested list target, as in [[$a, $b],
    // $c] = ..., so it is writable.
    if (element instanceof ArrayCreationExpression && PhpPsiUtil.isOfType(element.getParent(), PhpElementTypes.ARRAY_VALUE)) {
      return false;
    }

    // An array element node wraps its value; an array literal inside it is a nested destructuring
    // target, so only other contents can make the element temporary.
    if (element instanceof PhpPsiElement && PhpPsiUtil.isOfType(element, PhpElementTypes.ARRAY_VALUE)) {
      @SuppressWarnings("ConstantConditions")
      PhpPsiElement value = ((PhpPsiElement)element).getFirstPsiChild();
      return !(value instanceof ArrayCreationExpression) && isTemporaryExpression(value);
    }

    // Anything not matched above, such as a literal, a call or a binary expression, yields a value
    // that cannot be written to.
    return true;
  }

  @Override
  public void visitPhpExpression(PhpExpression expression) {
    super.visitPhpExpression(expression);

    if (PhpPsiUtil.isOfType(expression, PhpElementTypes.NUMBER)) {
      // A numeric literal such as 1__000 is rejected; single underscores between digits are
      // allowed.
      if (expression.getText().contains("__")) {
        createErrorAnnotation(holder, expression,
                              PhpBundle.message("multiple.subsequent.underscores.in.a.numeric.literal.are.not.allowed"),
                              new PhpSquashRepetitiveUnderscoresWithSingleOneQuickFix(expression));
      }

      PsiElement child = expression.getFirstChild();
      if (PhpPsiUtil.isOfType(child, PhpTokenTypes.OCTAL_INTEGER)) {
        String text = PhpPsiUtil.getLiteralText(expression);
        // Digits 8 or 9 cannot appear in octal, as in 0129; the literal is flagged though PHP does
        // not report it.
        if (text.indexOf('8') >= 0 || text.indexOf('9') >= 0) {
          createErrorAnnotation(holder, expression,
                                PhpBundle.message("invalid.octal.literal.won.t.be.reported.by.php.but.will.work.incorrectly"));
        }
      }
    }
  }

  @Override
  public void visitPhpArrayCreationExpression(ArrayCreationExpression expression) {
    super.visitPhpArrayCreationExpression(expression);

    // The search stops at the statement, so only a destructuring in the same statement counts.
    MultiassignmentExpression parent =
      (MultiassignmentExpression)PhpPsiUtil.getParentByCondition(expression, false, MultiassignmentExpression.INSTANCEOF,
                                                                 Statement.INSTANCEOF);
    // True only when this array literal sits in the left-hand list of a destructuring, where empty
    // slots like [, $b] are allowed.
    boolean multiAssignmentVariable = parent != null && PsiTreeUtil.isAncestor(parent.getFirstPsiChild(), expression, false);

    if (!multiAssignmentVariable) {
      // Tracks whether the last item was an element; a comma with no element before it is an empty
      // slot. A trailing comma is accepted because the loop checks commas only against the
      // preceding element.
      boolean expectedDelimiter = false;

      PsiElement child = expression.getFirstChild();
      while (child != null) {
        if (PhpPsiUtil.isOfType(child, PhpTokenTypes.opCOMMA)) {
          if (!expectedDelimiter) {
            createErrorAnnotation(holder, child, PhpBundle.message("cannot.use.empty.array.elements.in.arrays"));
          }
          // Each comma resets the state, so two commas in a row flag the second one.
          expectedDelimiter = false;
        }
        else if (child instanceof ArrayHashElement ||
                 PhpPsiUtil.isOfType(child, PhpElementTypes.ARRAY_VALUE) ||
                 PhpPsiUtil.isOfType(child, PhpTokenTypes.opVARIADIC)) {
          expectedDelimiter = true;
        }
        child = child.getNextSibling();
      }
    }

    if (PhpLanguageFeature.SPREAD_OPERATOR_IN_ARRAY.isSupported(expression.getProject())) {
      for (PhpPsiElement child : ArrayCreationExpressionImpl.children(expression)) {
        checkPossibleUnpackedArgument(child, multiAssignmentVariable);
      }

      reportIncompleteSpreadOperators(expression, holder);
    }
  }

  private void checkPossibleUnpackedArgument(PhpPsiElement child, boolean multiAssignmentVariable) {
    if (child instanceof ArrayHashElement) {
      PhpPsiElement key = ((ArrayHashElement)child).getKey();
      // The key's parent being an unpacked argument means the spread sits on the key side, as in
      // [...$a => 1].
      if (key != null && ArrayCreationExpressionImpl.isUnpackedArrayArgument(key.getParent())) {
        createErrorAnnotation(holder, key.getParent(), PhpBundle.message("it.s.not.possible.to.unpack.array.key"));
      }

      PhpPsiElement value = ((ArrayHashElement)child).getValue();
      if (value != null && ArrayCreationExpressionImpl.isUnpackedArrayArgument(value.getParent())) {
        createErrorAnnotation(holder, value.getParent(),
                              PhpBundle.message("it.s.not.possible.to.unpack.array.value.with.associated.key"));
      }
    }
    else if (ArrayCreationExpressionImpl.isUnpackedArrayArgument(child)) {
      if (multiAssignmentVariable) {
        createErrorAnnotation(holder, child,
                              PhpBundle
                                .message("spread.operators.in.arrays.are.not.supported.for.multiassignments.variables"));
      }
      else {
        // The operator child is followed directly by '&' when the spread is written as ...&$x.
        if (PhpPsiUtil.isOfType(child.getFirstChild().getNextSibling(), PhpTokenTypes.opBIT_AND)) {
          createErrorAnnotation(holder, child, PhpBundle.message("it.s.not.possible.to.unpack.array.argument.by.reference"));
        }
      }
    }
  }

  @Override
  public void visitPhpArrayAccessExpression(ArrayAccessExpression expression) {
    super.visitPhpArrayAccessExpression(expression);

    PsiElement index = expression.getIndex();
    // Reports an empty index, as in $a[], used for reading; the index being the value itself is
    // excluded so a node without brackets is not flagged.
    if ((index != expression.getValue()) && ((index == null) || (index.getTextLength() == 0))) {
      PsiElement parent = expression.getParent();
      // Inside a nested access, destructuring, an argument list or a field access the empty index
      // may be a write target, so no error here.
      if ((parent instanceof ArrayAccessExpression) ||
          (parent instanceof MultiassignmentExpression) ||
          (parent instanceof ParameterList) ||
          (parent instanceof FieldReference)) {
        return;
      }

      AssignmentExpression assignmentExpression =
        (AssignmentExpression)PhpPsiUtil.getParentByCondition(parent, false, AssignmentExpression.INSTANCEOF, Statement.INSTANCEOF);
      if (assignmentExpression != null) {
        Collection<? extends PsiElement>
          variables = assignmentExpression instanceof MultiassignmentExpression
                      ? ((MultiassignmentExpression)assignmentExpression).getVariables()
                      : Collections.singleton(assignmentExpression.getVariable());

        PsiElement expr1 = expression;
        // $a[] as an assignment target appends and is valid.
        if (variables.contains(expr1)) {
          return;
        }

        // When the expression is the value of an assignment whose own parent assigns to it, the
        // whole chain is a write context.
        if (assignmentExpression.getValue() == expr1) {
          PsiElement parentOfParent = parent.getParent();
          if ((parentOfParent instanceof AssignmentExpression) &&
              (((AssignmentExpression)parentOfParent).getVariable() == parent)) {
            return;
          }
        }

        // Assignment by reference, as in $x = &$a[], creates the element, so it is not a read.
        if (PhpWorkaroundUtil.isAssignByReference(assignmentExpression)) {
          return;
        }
      }

      createErrorAnnotation(holder, expression, PhpBundle.message("cannot.use.for.reading"));
    }
  }

  @Override
  public void visitComment(@NotNull PsiComment comment) {
    // A line starting with "#[" would otherwise look like an attribute, so it is forced to comment
    // highlighting.
    if (PhpPsiUtil.isOfType(comment, PhpTokenTypes.LINE_COMMENT) && comment.getText().startsWith("#[")) {
      // line comments starting with "#[" are highlighted as comments
      highlightInfo(comment.getNode(), PhpHighlightingData.COMMENT);
    }
  }

  @Override
  public void visitPhpUnaryExpression(UnaryExpression expr) {
    super.visitPhpUnaryExpression(expr);

    ASTNode node = expr.getNode();
    PhpPsiElement value = expr.getValue();
    if (node != null) {
      IElementType elementType = node.getElementType();
      if (elementType == PhpElementTypes.CLONE_EXPRESSION) {
        if (value instanceof PhpTypedElement) {
          PhpType phpType = ((PhpTypedElement)value).getGlobalType();
          // Checks run only on an unambiguous type, to avoid reporting on guesses.
          if (!phpType.isAmbiguous()) {
            if (!methodCloneCanBeCalled(expr, phpType)) {
              createErrorAnnotation(holder, value, PhpBundle.message("call.to.method.clone.from.invalid.context"));
            }
            else if (isEnum(value.getProject(), phpType)) {
              createErrorAnnotation(holder, expr, PhpBundle.message("enums.may.not.be.cloned"), new PhpReplaceWithElementQuickFix(expr, value));
            }
          }
        }
      }
      else if (elementType == PhpElementTypes.CAST_EXPRESSION) {
        PsiElement operation = expr.getOperation();
        if (operation == null) {
          return;
        }
        TextRange castKeywordRange = getCastKeywordRange(operation);
        if (castKeywordRange == null) {
          return;
        }
        // The keyword range is relative to the operation token, so it is shifted by the token's
        // start to get a file offset.
        TextRange rangeToHighlight = castKeywordRange.shiftRight(operation.getTextRange().getStartOffset());
        highlightInfo(rangeToHighlight, PhpHighlightingData.PRIMITIVE_TYPE_HINT);
      }
    }

    // Increment and decrement write to their operand, so it must be assignable like an assignment
    // target.
    if (value != null && PhpPsiUtil.isOfType(expr.getOperation(),
                                             com.jetbrains.php.lang.parser.parsing.expressions.UnaryExpression.INC_DEC_OPERATORS)) {
      checkIsVariableAssignable(value);
    }
  }

  private static final TokenSet COMPILE_TIME_CONSTANTS = TokenSet.create(
    PhpElementTypes.PARAMETER_DEFAULT_VALUE,
    PhpElementTypes.STATIC_STATEMENT,
    PhpElementTypes.CLASS_CONSTANTS,
    PhpElementTypes.CLASS_FIELDS
  );

  private static final TokenSet UNSUPPORTED_OPERATORS_FOR_ARRAYS = TokenSet.create(
    PhpTokenTypes.opMINUS,
    PhpTokenTypes.opMUL,
    PhpTokenTypes.opDIV
  );
}
