/*
 * Treats a define(...) call as a named constant. Everything is read from the call's arguments: the
 * first is the name expression, the second the value, and the third the case flag. Name,
 * namespace, value presentation and case sensitivity come from the green stub when it is loaded,
 * and otherwise are computed from the AST. The name expression is flattened by collectOperands
 * into string, __NAMESPACE__ and number operands, whose texts are joined to form the name.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.NamedStub;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.PhpPresentationUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.parser.parsing.expressions.StaticScalar;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ConcatenationExpression;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpDefine;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.stubs.PhpConstantStub;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.util.PhpStringUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDefineImpl extends PhpNamedElementImpl<PhpConstantStub> implements PhpDefine {

  private static final Logger LOG = Logger.getInstance(PhpDefineImpl.class);

  public PhpDefineImpl(ASTNode node) {
    super(node);
  }

  public PhpDefineImpl(PhpConstantStub stub) {
    // This stub constructor always uses the DEFINE stub element type.
    super(stub, PhpStubElementTypes.DEFINE);
  }

  @Override
  public ItemPresentation getPresentation() {
    return PhpPresentationUtil.getConstantPresentation(this);
  }

  @Nullable
  @Override
  public ASTNode getNameNode() {
    // The name node is the STRING_BODY child of the last flattened operand. It is null when there
    // are no arguments, when the name expression is unsupported, or when that operand has no such
    // child.
    PsiElement[] parameters = getParameters();

    if (parameters.length > 0) {
      List<PsiElement> operands = collectOperands(parameters[0]);
      PsiElement last = ContainerUtil.getLastItem(operands);

      if (last != null) {
        return last.getNode().findChildByType(StaticScalar.STRING_BODY);
      }
    }

    return null;
  }

  @Override
  public @NotNull String getName() {
    // getGreenStub returns a stub only if one is already loaded; a null stub name is reported as
    // an empty string.
    final NamedStub stub = (NamedStub) getGreenStub();

    if (stub != null) {
      final String stubName = stub.getName();
      return stubName != null ? stubName : "";
    } else {
      // With no stub, the name is rebuilt from the joined operands. It keeps a leading backslash
      // only when that text is fully qualified, followed by its short name.
      String name = getNameUnescaped();
      return (PhpLangUtil.isFqn(name) ? "\\" : "") + PhpLangUtil.toShortName(name);
    }
  }

  @Override
  public @NotNull CharSequence getNameCS() {
    return getName();
  }

  @Override
  public @NotNull @NlsSafe String getNamespaceName() {
    final var stub = getGreenStub();
    if (stub != null) {
      return stub.getNamespaceName();
    }
    // The namespace is taken as the parent of the fully qualified form of the joined name text.
    return PhpLangUtil.getParentNamespaceFQN(PhpLangUtil.toFQN(getNameUnescaped()));
  }

  private @NotNull String getNameUnescaped() {
    PsiElement[] parameters = getParameters();

    if (parameters.length > 0) {
      // When collectOperands gives up and returns an empty list, the joined name is empty.
      return collectOperands(parameters[0]).stream().map(this::getOperandText).collect(Collectors.joining());
    }
    return "";
  }

  /**
   * Walks the expression depth-first with an explicit stack. For a concatenation, the right
   * operand is pushed before the left so the left is popped first, which keeps the source order.
   * For example, 'A' . ('B' . 'C') pops 'A', then unwraps the parentheses and pushes 'C' then 'B',
   * giving ['A','B','C']. Any unsupported operand makes the result empty.
   */
  public static @NotNull List<PsiElement> collectOperands(@NotNull PsiElement operand) {
    // A plain string literal needs no walk, so it returns at once as a single operand.
    if (operand instanceof StringLiteralExpression) {
      return Collections.singletonList(operand);
    }

    // The list stays the immutable empty list until the first operand is found.
    List<PsiElement> operands = Collections.emptyList();
    Deque<PsiElement> stack = new ArrayDeque<>(Collections.singleton(operand));

    for (int i = 0; !stack.isEmpty(); i++) {
      // The counter counts pops, so at most 101 elements are examined. After that, an error is
      // logged and an empty list is returned.
      if (i > 100) {
        // give up on names that are nested too deeply
        LOG.error("Complex name '" + operand.getText() + "' is too deep to analyze");
        return Collections.emptyList();
      }
      PsiElement curr = stack.pop();

      if (curr instanceof ConcatenationExpression) {
        pushIfNotNull(stack, ((ConcatenationExpression) curr).getRightOperand());
        pushIfNotNull(stack, ((ConcatenationExpression) curr).getLeftOperand());
      } else if (curr instanceof ParenthesizedExpression) {
        PhpPsiElement unparenthesized = ((ParenthesizedExpression) curr).unparenthesize();

        // If unwrapping still leaves a parenthesized expression, it is dropped without adding an
        // operand or failing the whole name.
        if (!(unparenthesized instanceof ParenthesizedExpression)) {
          pushIfNotNull(stack, unparenthesized);
        }
      } else if (curr instanceof StringLiteralExpression || isNamespaceConstant(curr) ||
                 PhpPsiUtil.isOfType(curr, PhpElementTypes.NUMBER)) {
        if (operands.isEmpty()) {
          operands = new ArrayList<>();
        }
        operands.add(curr);
      } else {
        // Any other expression, such as a variable or a call, means the name cannot be derived
        // statically, so the whole result is empty.
        return Collections.emptyList();
      }
    }
    return operands;
  }

  private static void pushIfNotNull(@NotNull Deque<PsiElement> stack, @Nullable PsiElement operand) {
    if (operand != null) {
      stack.push(operand);
    }
  }

  private String getOperandText(PsiElement operand) {
    if (operand instanceof StringLiteralExpression) {
      StringLiteralExpression string = (StringLiteralExpression)operand;
      // Escapes are resolved according to the literal's quote style, so the name holds the runtime
      // text.
      return PhpStringUtil.unescapeText(string.getContents(), string.isSingleQuote());
    }
    if (isNamespaceConstant(operand)) {
      // This uses super.getNamespaceName rather than this class's version, because the override
      // derives the namespace from the name itself and would recurse back here.
      return PhpLangUtil.toName(super.getNamespaceName());
    }
    if (PhpPsiUtil.isOfType(operand, PhpElementTypes.NUMBER)) {
      return PhpPsiUtil.getLiteralText(operand);
    }
    return null;
  }

  public static boolean isNamespaceConstant(PsiElement e) {
    // The match is on the exact source text __NAMESPACE__, so it is case-sensitive.
    return e instanceof ConstantReference && "__NAMESPACE__".equals(e.getText());
  }

  @Override
  public PsiElement setName(@NonNls @NotNull String name) {
    ASTNode nameNode = getNameNode();

    // Only the STRING_BODY of the last operand is replaced, so other parts of a concatenated name
    // stay as they are. Nothing happens when there is no name node or the name is unchanged.
    if (nameNode != null && !getName().equals(name)) {
      char quot = nameNode.getElementType() == PhpTokenTypes.STRING_LITERAL_SINGLE_QUOTE ? '\'' : '"';
      PsiElement nameReplacement = PhpPsiElementFactory.createFromText(getProject(), nameNode.getElementType(), quot + name + quot);

      nameNode.getTreeParent().replaceChild(nameNode, nameReplacement.getNode());
    }

    return this;
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpConstant(this);
  }

  @Override
  public Icon getIcon() {
    return PhpIcons.CONSTANT;
  }

  @Override
  @Nullable
  public PhpPsiElement getValue() {
    PsiElement[] parameters = getParameters();

    // The second argument is the value, and it is returned only when it is a PhpPsiElement.
    return parameters.length > 1 && parameters[1] instanceof PhpPsiElement ? (PhpPsiElement) parameters[1] : null;
  }

  @Override
  @Nullable
  public String getValuePresentation() {
    PhpConstantStub stub = getGreenStub();
    if (stub != null) {
      return stub.getValuePresentation();
    }
    return ConstantImpl.getValuePresentationInternal(getValue());
  }

  @Override
  public boolean isCaseSensitive() {
    PhpConstantStub stub = getGreenStub();
    if (stub != null) {
      return stub.isCaseSensitive();
    }
    // A missing third argument means case-sensitive. Only the argument text true, in any letter
    // case, makes the constant case-insensitive; for example, define('X', 1, TRUE) gives false.
    PsiElement[] parameters = getParameters();
    if (parameters.length < 3) {
      return true;
    }
    if (parameters[2].getText().equalsIgnoreCase("true")) {
      return false;
    }
    return true;
  }

  @Override
  public boolean isWriteAccess() {
    // A define call always assigns its constant, so it always counts as a write.
    return true;
  }

  @Override
  public @Nullable PhpDocComment getDocComment() {
    // The doc comment is looked up from an enclosing element chosen by the lambda, which tests for
    // Statement and GroupStatement ancestors, rather than from the call itself.
    return PhpPsiUtil.getDocCommentFor(this, element ->
      PhpPsiUtil.getParentByCondition(element, true, Statement.INSTANCEOF, GroupStatement.INSTANCEOF)
    );
  }

  public PsiElement @NotNull [] getParameters() {
    // Arguments are read only when the first child is a FunctionReference. Otherwise the empty
    // array sends every getter above to its empty, null or default branch.
    var reference = this.getFirstChild();
    if (reference instanceof FunctionReference) {
      return ((FunctionReference) reference).getParameters();
    } else {
      return PsiElement.EMPTY_ARRAY;
    }
  }
}
