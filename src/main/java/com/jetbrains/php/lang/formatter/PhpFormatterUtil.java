/*
 * Static helpers that the PHP formatter uses to classify element and token types and to answer
 * questions about neighbouring nodes in the AST, such as what precedes a node, whether a group
 * fits on one line, and how a method call chain is laid out. Most checks compare an IElementType
 * against token sets built once as static fields. The other helpers walk the tree through previous
 * siblings, parents, or first or last children, and return false or null when the walk runs out of
 * nodes. The chained-call helpers work together: a method reference node is located, then
 * descended through nested method references, checking the code style wrap setting and the
 * whitespace before each arrow. Methods whose parameters are marked @NotNull reject a null
 * argument with an IllegalArgumentException that names the parameter and the method.
 */
package com.jetbrains.php.lang.formatter;

import com.intellij.formatting.Block;
import com.intellij.formatting.DependentSpacingRule;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.TokenType;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.Statement;

import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.jetbrains.php.lang.lexer.PhpTokenTypes.*;

/**
 * Holds no state; every member is static and the token sets are built once at class load.
 * Implementing PhpElementTypes lets the element type constants be used without qualification.
 */
public class PhpFormatterUtil implements PhpElementTypes {

  /**
   * A spacing rule that asks for at least one line feed, applied under the
   * DOES_NOT_HAVE_LINE_FEEDS trigger of the dependent range.
   */
  static final DependentSpacingRule LINE_BREAK_IF_NO_OTHER_LINE_BREAK = new DependentSpacingRule(DependentSpacingRule.Trigger.DOES_NOT_HAVE_LINE_FEEDS)
    .registerData(DependentSpacingRule.Anchor.MIN_LINE_FEEDS, 1);

  /**
   * Plain assignment, concatenation assignment and null-coalescing assignment, merged with the
   * arithmetic and bitwise compound assignment sets.
   */
  private static final TokenSet ASSIGNMENTS = TokenSet.orSet(TokenSet.create(opASGN, opCONCAT_ASGN, opCOALESCE_ASGN), tsMATH_ASGN_OPS, tsBIT_ASGN_OPS);

  /**
   * Answers from the local ASSIGNMENTS set, whereas isAssignmentOperator asks the lexer's own
   * tsASGN_OPS set.
   */
  public static boolean isAssignment(final IElementType elType) {
    return ASSIGNMENTS.contains(elType);
  }

  private final static TokenSet CONTROL_STATEMENTS = TokenSet.create(IF, ELSE, ELSE_IF, DO_WHILE, SWITCH,
                                                                     WHILE, FOR, FOREACH, TRY, CATCH, FINALLY, CASE, CASE_DEFAULT);
  public final static TokenSet CONTROL_STATEMENTS_KEYWORDS = TokenSet.create(kwIF, kwELSE, kwELSEIF, kwWHILE, kwDO,
                                                                     kwSWITCH, kwCASE, kwDEFAULT, kwFOR, kwFOREACH, kwTRY, kwCATCH, kwFINALLY, CATCH, FINALLY);

  /**
   * Expects the element type of a statement node such as IF or FOREACH, not the keyword token;
   * keyword tokens are in CONTROL_STATEMENTS_KEYWORDS.
   */
  public static boolean isControlStatement(final IElementType myType) {
    return CONTROL_STATEMENTS.contains(myType);
  }

  public static boolean isAssignmentOperator(final IElementType childType) {
    return PhpTokenTypes.tsASGN_OPS.contains(childType);
  }

  /**
   * True for any unary or binary expression type, the ternary expression, or one of the
   * operand-like elements in ALIGNABLE_ELEMENTS.
   */
  public static boolean isAlignable(final IElementType childType) {
    return UNARY_EXPRESSIONS.contains(childType) || BINARY_EXPRESSIONS.contains(childType) || ALIGNABLE_ELEMENTS.contains(childType)
           || childType == TERNARY_EXPRESSION;
  }

  private final static TokenSet ALIGNABLE_ELEMENTS = TokenSet.create(SELF_ASSIGNMENT_EXPRESSION, ASSIGNMENT_EXPRESSION,
                                                                     POSTFIX_EXPRESSION,
                                                                     VARIABLE, ARRAY_CREATION_EXPRESSION,
                                                                     ARRAY_ACCESS_EXPRESSION,
                                                                     HASH_ARRAY_ELEMENT,
                                                                     ARRAY_VALUE, kwAS, NOT_PROMOTED_PARAMETER, PROMOTED_FIELD_PARAMETER,
                                                                     NUMBER, STRING, FUNCTION_CALL,
                                                                     METHOD_REFERENCE, CLASS_REFERENCE, FIELD_REFERENCE,
                                                                     CONSTANT_REF, CLASS_CONSTANT_REFERENCE, NEW_EXPRESSION, kwNEW);

  public static boolean isClassField(final IElementType childType) {
    return childType == CLASS_FIELDS;
  }

  public static boolean isCastOperator(final IElementType childType) {
    return PhpTokenTypes.CAST_OPERATORS.contains(childType);
  }


  public static boolean isLogicalOperator(final IElementType childType) {
    return childType == opAND || childType == opOR;
  }

  public static boolean isEqualityOperator(final IElementType childType) {
    return childType == opEQUAL || childType == opNOT_EQUAL || childType == opIDENTICAL || childType == opNOT_IDENTICAL;
  }

  public static boolean isComparisonOperator(final IElementType childType) {
    return childType == opGREATER || childType == opGREATER_OR_EQUAL || childType == opLESS ||
           childType == opLESS_OR_EQUAL;
  }

  public static boolean isBitwiseOperator(final IElementType childType) {
    // opBIT_NOT is counted here together with the three binary bitwise operators.
    return childType == opBIT_AND || childType == opBIT_NOT || childType == opBIT_OR || childType == opBIT_XOR;
  }


  public static boolean isAdditiveOperator(final IElementType childType) {
    return childType == opPLUS || childType == opMINUS;
  }

  public static boolean isMultiplicativeOperator(final IElementType childType) {
    return childType == opDIV || childType == opMUL || childType == opEXP || childType == opREM;
  }

  public static boolean isShiftOperator(final IElementType childType) {
    return childType == opSHIFT_LEFT || childType == opSHIFT_RIGHT;
  }


  public static final TokenSet MODIFIERS = TokenSet.create(kwPRIVATE, kwPUBLIC, kwPROTECTED, kwSTATIC, kwABSTRACT);
  public static boolean isModifier(final IElementType elType) {
    return MODIFIERS.contains(elType);
  }

  /**
   * True for any statement type and also for a function declaration.
   */
  public static boolean someStatementLevel(final IElementType child1Type) {
    return STATEMENTS.contains(child1Type) || child1Type == FUNCTION;
  }

  /**
   * Types that may appear directly inside a class body; belongsToBody uses this when the parent
   * node is a class.
   */
  public static boolean isClassMemberMember(final IElementType child1Type) {
    return child1Type == CLASS_METHOD || child1Type == CLASS_FIELDS || child1Type == ENUM_CASE ||
           child1Type == CLASS_CONSTANTS || child1Type == FUNCTION || child1Type == VARIABLE ||
           child1Type == USE_LIST;
  }

  public static boolean isGlobalDeclaration(final IElementType child1Type) {
    return child1Type == CLASS ||
           child1Type == FUNCTION ||
           child1Type == VARIABLE;
  }

  public static final TokenSet ARRAY_SURROUNDING_ELEMENTS = TokenSet.create(kwARRAY, chLPAREN, chLBRACKET, chRPAREN, chRBRACKET);
  public static final TokenSet BUILT_IN_FUNCTIONS = TokenSet.create(PhpElementTypes.EXIT_EXPRESSION, PhpElementTypes.EMPTY_EXPRESSION,
                                                                    PhpElementTypes.MULTIASSIGNMENT_EXPRESSION,
                                                                    PhpElementTypes.UNSET, PhpElementTypes.EVAL_EXPRESSION,
                                                                    PhpElementTypes.ISSET_EXPRESSION);

  static boolean isCaseBlock(final IElementType elType) {
    return (elType == CASE || elType == CASE_DEFAULT);
  }

  private final static TokenSet ALTSYNTAX_END_KEYWORDS = TokenSet.create(kwENDFOREACH, kwENDIF, kwENDDECLARE, kwENDFOR, kwENDSWITCH, kwENDWHILE);

  static boolean isAltSyntaxEndKeyword(final IElementType elType) {
    return ALTSYNTAX_END_KEYWORDS.contains(elType);
  }

  /**
   * Despite the name, walks backwards: it tests the node itself and then each previous sibling,
   * returning true at the first one of the given type. Whitespace is not skipped but is never
   * matched unless eType is a whitespace type.
   */
  static boolean isNodeAtOrAfter(final ASTNode node, final IElementType eType) {
    ASTNode currNode = node;
    while (currNode != null) {
      if (currNode.getElementType() == eType) return true;
      currNode = currNode.getTreePrev();
    }
    return false;
  }

  public static final TokenSet BINARY_OPERATORS = TokenSet.create(opAND, opBIT_AND, opBIT_OR, opBIT_XOR, opCONCAT, opDIV,
                                                                  opEQUAL, opGREATER, opGREATER_OR_EQUAL, opIDENTICAL, opLESS, opLESS_OR_EQUAL,
                                                                  opLIT_AND, opLIT_OR, opLIT_XOR, opMINUS, opMUL, opEXP, opNOT_EQUAL,
                                                                  opNOT_IDENTICAL, opOR, opPLUS, opREM, opSHIFT_LEFT, opSHIFT_RIGHT);

  @Nullable
  public static ASTNode getBoundStatement(final ASTNode node) {
    ASTNode parent = node.getTreeParent();
    while (parent != null) {
      if (PhpElementTypes.STATEMENTS.contains(parent.getElementType()) || parent.getElementType() == CLASS_FIELDS) {
        return parent;
      }
      parent = parent.getTreeParent();
    }
    return null;
  }

  static boolean isBinaryOperator(final IElementType eType) {
    return BINARY_OPERATORS.contains(eType);
  }

  /**
   * Skips any number of whitespace siblings and compares only the first non-whitespace previous
   * sibling; comments are not skipped, so a comment in between makes the result false.
   */
  static boolean isPrecededBy(final ASTNode node, final IElementType eType) {
    ASTNode prevNode = node.getTreePrev();
    while (prevNode != null && prevNode.getPsi() instanceof PsiWhiteSpace) prevNode = prevNode.getTreePrev();
    if (prevNode == null) return false;
    return prevNode.getElementType() == eType;

  }

  /**
   * Unlike isPrecededBy, scans every previous sibling, not just the nearest one. For example, a
   * node preceded by '(' 'x' ',' yields true for chLPAREN.
   */
  static boolean isAfter(final ASTNode node, final IElementType eType) {

    ASTNode prevNode = node;
    do {
      prevNode = prevNode.getTreePrev();
      if (prevNode != null && prevNode.getElementType() == eType) return true;
    } while (prevNode != null);
    return false;
  }

  /**
   * Same walk as the single-type overload, but the first non-whitespace previous sibling is tested
   * against a whole token set.
   */
  static boolean isPrecededBy(final ASTNode node, final TokenSet tokens) {
    ASTNode prevNode = node.getTreePrev();
    while (prevNode != null && prevNode.getPsi() instanceof PsiWhiteSpace) prevNode = prevNode.getTreePrev();
    if (prevNode == null) return false;
    return tokens.contains(prevNode.getElementType());
  }

  /**
   * True when the nearest non-whitespace previous sibling is '(', or when the node is the first
   * child of its parent and the parent itself is after '('. The recursion lets a nested first
   * operand count. The climb stops at group statements, so the first statement inside a block
   * never inherits a '(' from outside.
   */
  static boolean isAfterLeftBrace(final ASTNode node) {
    return isPrecededBy(node, chLPAREN) || (node.getTreeParent() != null && !ANY_GROUP_STATEMENT.contains(node.getElementType()) &&
                                            node.getTreeParent().getFirstChildNode() == node && isAfterLeftBrace(node.getTreeParent()));
  }


  /**
   * A group is simple when its text has no line break and it holds at most one child besides
   * braces and whitespace. For a class node counting starts at its '{', so the name and keywords
   * before the body are ignored. If the class has no '{' the loop never runs and the result is
   * true.
   */
  static boolean isSimpleGroup(final ASTNode groupNode) {
    if (groupNode == null) return false;

    if (!groupNode.textContains('\n')) {
      int statementCount = 0;

      ASTNode childNode = (groupNode.getElementType() == PhpStubElementTypes.CLASS) ? groupNode.findChildByType(chLBRACE) : groupNode.getFirstChildNode();
      while (childNode != null) {
        final IElementType childType = childNode.getElementType();
        if (childType != chLBRACE && childType != chRBRACE && !(childNode.getPsi() instanceof PsiWhiteSpace)) {
          if (++statementCount > 1) return false;
        }
        childNode = childNode.getTreeNext();
      }

      return true;
    }
    return false;
  }

  /**
   * Skips whitespace after the first child and compares the next non-whitespace node with the last
   * child. For "{ }" this reaches '}', which is the last child, so the result is true. A group
   * with a single child yields false, because the walk ends on null.
   */
  static boolean isEmptyGroup(final ASTNode groupNode) {
    if (groupNode != null) {
      ASTNode node = groupNode.getFirstChildNode();
      while (node != null && (node = node.getTreeNext()) != null && node.getPsi() instanceof PsiWhiteSpace) ;
      return node == groupNode.getLastChildNode();
    }
    return false;
  }

  /**
   * Expects an arrow token. Reports a chained call when the sibling just before it is a method
   * reference, skipping at most one whitespace node, or when the arrow's grandparent is a method
   * reference.
   */
  static boolean isAtChainedCall(final ASTNode arrowNode) {
    if (arrowNode == null) return false;
    ASTNode parentNode = arrowNode.getTreeParent();
    ASTNode methodRef = arrowNode.getTreePrev();
    if (methodRef != null && methodRef.getPsi() instanceof PsiWhiteSpace) methodRef = methodRef.getTreePrev();
    if (methodRef != null && methodRef.getElementType() == PhpElementTypes.METHOD_REFERENCE) return true;
    if (parentNode == null) return false;
    methodRef = parentNode.getTreeParent();
    if (methodRef != null && methodRef.getElementType() == PhpElementTypes.METHOD_REFERENCE) return true;
    return false;
  }

  /**
   * The order of the checks matters. Braces and group statements count as body before anything
   * else, while control keywords and parentheses are excluded before the parent is even inspected.
   */
  static boolean belongsToBody(ASTNode child) {
    final IElementType childType = child.getElementType();

    if (childType == chRBRACE || childType == chLBRACE) return true;
    if (PhpElementTypes.ANY_GROUP_STATEMENT.contains(childType)) return true;
    if (CONTROL_STATEMENTS_KEYWORDS.contains(childType)) return false;
    if (childType == chLPAREN || childType == chRPAREN) return false;

    final ASTNode treeParent = child.getTreeParent();
    if (treeParent == null) return false;

    final IElementType type = treeParent.getElementType();
    if (type == PhpStubElementTypes.CLASS) {
      if (isClassMemberMember(childType)) return true;
    }

    // Inside a control statement a child is body only when it directly follows ')' or 'else', with
    // whitespace and comments in between ignored.
    if (isControlStatement(type)) return isImmediatelyAfter(child, chRPAREN, kwELSE);

    if (PhpElementTypes.ANY_GROUP_STATEMENT.contains(type)) return true;

    if (type == IF && childType != chRPAREN) {
      // parent is if without parenthesis
      ASTNode prev = child.getTreePrev();
      while (prev != null && prev.getElementType() == TokenType.WHITE_SPACE) prev = prev.getTreePrev();
      if (prev != null && prev.getElementType() == chRPAREN) return true;
    }

    // A comment placed just before a group statement, with only whitespace between them, is kept
    // with the body so it moves together with that block.
    if (tsCOMMENTS.contains(childType)) {
      // try to catch comment before group statement
      ASTNode next = child.getTreeNext();
      while (next != null && next.getElementType() == TokenType.WHITE_SPACE) next = next.getTreeNext();
      if (next != null && PhpElementTypes.ANY_GROUP_STATEMENT.contains(next.getElementType())) {
        return true;
      }
    }

    return false;
  }

  static boolean isComment(final IElementType myType) {
    return myType == C_STYLE_COMMENT || myType == LINE_COMMENT || myType == PhpDocElementTypes.DOC_COMMENT;
  }

  /**
   * Treats a node as a shebang line when its text starts with "#!/" and, after trimming, contains
   * no line break.
   */
  static boolean isUnixScriptDefinition(@Nullable final ASTNode node) {
    if (node == null) return false;

    final String text = node.getText();
    if (!text.trim().contains("\n") && node.getText().startsWith("#!/")) {
      return true;
    } else return false;
  }

  static boolean isPlusMinusUnaryOperator(final IElementType elementType) {
    return elementType == opMINUS || elementType == opPLUS || elementType == opINCREMENT || elementType == opDECREMENT;
  }

  /**
   * Requires the statement's first child to be an assignment or self-assignment expression that
   * has an assignment operator among its own direct children.
   */
  static boolean isAssignmentStatement(final ASTNode statement) {
    final ASTNode assignmentNode = statement.getFirstChildNode();

    if (assignmentNode != null && PhpPsiUtil.isOfType(assignmentNode, ASSIGNMENT_EXPRESSION, SELF_ASSIGNMENT_EXPRESSION)) {
      ASTNode child = assignmentNode.getFirstChildNode();
      while (child != null) {
        if (PhpTokenTypes.tsASGN_OPS.contains(child.getElementType())) return true;
        child = child.getTreeNext();
      }
    }

    return false;
  }

  /**
   * A group statement counts as a block only when its very first child is '{'. Groups without
   * braces, such as alternative syntax bodies, yield false.
   */
  static boolean isBlockGroupStatement(final ASTNode node) {
    if (!PhpPsiUtil.isOfType(node, ANY_GROUP_STATEMENT)) return false;

    final ASTNode firstChild = node.getFirstChildNode();
    return firstChild != null && firstChild.getElementType() == chLBRACE;
  }

  /**
   * Follows the last sub-block at each level until it reaches a block without children, which may
   * be the given block itself.
   */
  static Block getLastInternalBlock(final Block block) {
    final List<Block> childBlocks = block.getSubBlocks();
    if (childBlocks.size() > 0) {
      return getLastInternalBlock(childBlocks.get(childBlocks.size() - 1));
    }
    return block;
  }

  /**
   * Skips whitespace and comments, then matches the nearest remaining previous sibling against any
   * of the given types. An empty type list yields false.
   */
  static boolean isImmediatelyAfter(final ASTNode node, final IElementType ... types) {
    ASTNode prevNode = node.getTreePrev();
    while (prevNode != null && (prevNode.getPsi() instanceof PsiWhiteSpace || prevNode.getPsi() instanceof PsiComment)) {
      prevNode = prevNode.getTreePrev();
    }
    if (prevNode != null) {
      final IElementType prevType = prevNode.getElementType();
      for (IElementType type : types) {
        if (type == prevType) return true;
      }
    }
    return false;
  }


  /**
   * Descends through first children only. For example, an expression whose leftmost leaf chain
   * reaches a VARIABLE matches VARIABLE even when wrapped in several expression nodes.
   */
  static boolean startsWith(final @Nullable ASTNode node, final @NotNull IElementType type) {
    if (type == null) {
      $$$reportNull$$$0(0);
    }

    if (node == null) {
      return false;
    }
    if (node.getElementType() == type) return true;

    return startsWith(node.getFirstChildNode(), type);
  }

  static boolean endsWith(final @Nullable ASTNode node, final IElementType @NotNull ... types) {
    if (types == null) {
      $$$reportNull$$$0(1);
    }
    return getEndingNodeOfType(node, types) != null;
  }

  /**
   * Returns the node itself or the first node of a given type found by descending through last
   * children. It returns null when the last-child chain ends without a match.
   */
  static @Nullable ASTNode getEndingNodeOfType(final @Nullable ASTNode node, final IElementType @NotNull ... types) {
    if (types == null) {
      $$$reportNull$$$0(2);
    }
    if (node == null) return null;
    final IElementType nodeType = node.getElementType();
    for (IElementType type : types) {
      if (nodeType == type) return node;
    }
    return getEndingNodeOfType(node.getLastChildNode(), types);
  }

  /**
   * Finds the nearest method reference at or above the node. The reference counts as first in the
   * chain only when none of its direct PSI children is a function reference.
   */
  static boolean isAtFirstMethodReference(final ASTNode node) {

    final PsiElement refParent = PsiTreeUtil.findFirstParent(node.getPsi(), false, element -> element instanceof MethodReference);

    if (refParent instanceof MethodReference) {

      // a call nested inside the reference means it is not the first one in the chain
      for (PsiElement child = refParent.getFirstChild(); child != null; child = child.getNextSibling()) {
        if (child instanceof FunctionReference) return false;
      }
      return true;
    }
    else return false;
  }

  /**
   * Takes the sibling before the node, skipping one whitespace node, and looks for a method
   * reference along its last-child chain, which is how a trailing call is found before an arrow or
   * argument list.
   */
  static @Nullable ASTNode getEndingMethodRef(final @NotNull ASTNode node) {
    if (node == null) {
      $$$reportNull$$$0(3);
    }
    ASTNode refNode = node.getTreePrev();
    if (refNode != null && refNode.getElementType() == TokenType.WHITE_SPACE) {
      refNode = refNode.getTreePrev();
    }
    if (refNode == null) return null;
    return getEndingNodeOfType(refNode, METHOD_REFERENCE);
  }

  /**
   * A chain is multiline either when the settings will wrap it anyway, or when any arrow in it is
   * preceded by whitespace containing a line break. For "$a\n->b()->c()" the outer reference's
   * arrow has no whitespace before it, but descending to the nested reference finds "\n" before
   * its arrow.
   */
  static boolean isMultilineChainedCall(final @Nullable ASTNode methodRef, final @NotNull CommonCodeStyleSettings settings) {
    if (settings == null) {
      $$$reportNull$$$0(4);
    }

    if (methodRef == null) {
      return false;
    }

    if (willChainedCallBeWrapped(methodRef, settings)) {
      return true;
    }
    else {
      ASTNode currentMethodRef = methodRef;
      // Each method reference holds the previous link of the chain as a child method reference, so
      // descending through findChildByType walks the chain from its last call towards its first.
      while (currentMethodRef != null) {
        final ASTNode arrowOrQuest = getArrowOrQuestBeforeMethodRef(currentMethodRef);
        if (arrowOrQuest == null) return false;

        final ASTNode whiteSpace = arrowOrQuest.getTreePrev();
        if (whiteSpace != null && whiteSpace.getElementType() == TokenType.WHITE_SPACE && whiteSpace.textContains('\n')) {
          return true;
        }
        currentMethodRef = currentMethodRef.findChildByType(METHOD_REFERENCE);
      }
    }
    return false;
  }

  /**
   * For a nullsafe call the '?' just before the arrow is returned, so the whitespace checked by
   * callers is the whitespace in front of the whole "?->" operator.
   */
  static @Nullable ASTNode getArrowOrQuestBeforeMethodRef(final @Nullable ASTNode methodRef) {
    if (methodRef == null) return null;

    final ASTNode arrow = methodRef.findChildByType(ARROW);
    if (arrow == null) return null;

    final ASTNode quest = arrow.getTreePrev();
    if (quest != null && quest.getElementType() == opQUEST) return quest;

    return arrow;
  }

  /**
   * True only when the chain wrap setting has the WRAP_ALWAYS bit set and the node contains a
   * nested method reference, meaning the chain has at least two calls.
   */
  static boolean willChainedCallBeWrapped(final @NotNull ASTNode node, final @NotNull CommonCodeStyleSettings settings) {
    if (node == null) {
      $$$reportNull$$$0(5);
    }
    if (settings == null) {
      $$$reportNull$$$0(6);
    }
    if ((settings.METHOD_CALL_CHAIN_WRAP & CommonCodeStyleSettings.WRAP_ALWAYS) != 0) {

      if (node.findChildByType(METHOD_REFERENCE) != null) {
        return true;
      }
    }
    return false;
  }

  /**
   * A method reference is the top of its chain when its parent is not a method reference. A node
   * without a parent yields false.
   */
  static boolean isTopMethodReference(final @NotNull ASTNode node) {
    if (node == null) {
      $$$reportNull$$$0(7);
    }
    final ASTNode parent = node.getTreeParent();
    return parent != null && parent.getElementType() != METHOD_REFERENCE;
  }

  /**
   * Checks ancestors from the parent upwards and stops before the first stopAt ancestor, which is
   * not itself tested. An empty types list always yields false.
   */
  static boolean isUnderParentOfType(final @NotNull ASTNode node, final @NotNull IElementType stopAt, final IElementType ... types) {
    if (node == null) {
      $$$reportNull$$$0(8);
    }
    if (stopAt == null) {
      $$$reportNull$$$0(9);
    }
    ASTNode parent = node.getTreeParent();
    while (parent != null && parent.getElementType() != stopAt) {
      for (IElementType type : types) {
        if (parent.getElementType() == type) return true;
      }
      parent = parent.getTreeParent();
    }
    return false;
  }

  /**
   * Unlike isBlockGroupStatement, does not check the node's type; only the first child being '{'
   * matters.
   */
  static boolean isBracedGroup(final @NotNull ASTNode groupNode) {
    if (groupNode == null) {
      $$$reportNull$$$0(10);
    }
    final ASTNode bodyFistChild = groupNode.getFirstChildNode();
    return bodyFistChild != null && bodyFistChild.getElementType() == chLBRACE;
  }

  /**
   * A file header is a comment right after the opening tag, whitespace ignored, inside a group
   * statement that has no previous sibling, and followed by whitespace.
   */
  @Contract(value = "null -> false", pure = true)
  public static boolean isFileHeader(@Nullable PsiElement comment) {
    if (!(comment instanceof PsiComment)) {
      return false;
    }

    final PsiElement prevSibling = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(comment, true);
    if (!PhpPsiUtil.isOfType(prevSibling, PHP_OPENING_TAG)) {
      return false;
    }

    final PsiElement parent = comment.getParent();

    if (!PhpPsiUtil.isOfType(parent, ANY_GROUP_STATEMENT.getTypes())) {
      return false;
    }
    if (parent.getPrevSibling() != null) {
      return false;
    }

    PsiElement next = comment.getNextSibling();
    if (!(next instanceof PsiWhiteSpace)) {
      return false;
    }

    if (StringUtil.getLineBreakCount(next.getText()) == 1) {
      next = next.getNextSibling();
      if (next instanceof PhpClass || next instanceof Function || next instanceof Constant || next instanceof Statement) {
        return false;
      }
    }

    return true;
  }

  /**
   * Returns the node that follows the given node without a line break in between. If the given node
   * has no next sibling, the lookup continues from its parent, stopping at the file level.
   *
   * @param node The node to lookup.
   * @return The node or null.
   */
  @Nullable
  public static ASTNode findOuterNextSiblingNoLineFeedsBetween(final @NotNull ASTNode node) {
    if (node == null) {
      $$$reportNull$$$0(11);
    }
    // Only one whitespace node is skipped, and a line break in it ends the search with null.
    ASTNode next = node.getTreeNext();
    if (next != null && next.getPsi() instanceof PsiWhiteSpace) {
      if (next.textContains('\n')) return null;
      next = next.getTreeNext();
    }
    // When the node is the last child, the search moves up to its parent, so the next sibling of
    // an enclosing node can be returned. A direct child of the file yields null.
    if (next == null) {
      final ASTNode parent = node.getTreeParent();
      if (parent != null && !(parent.getPsi() instanceof PsiFile)) {
        return findOuterNextSiblingNoLineFeedsBetween(parent);
      }
      return null;
    }
    return next;
  }

  /**
   * Builds the parameter name and the method name from the index given at each call site, then
   * throws IllegalArgumentException. Index 0 and any unknown index map to parameter "type" of
   * startsWith.
   */
  private static void $$$reportNull$$$0(int argIndex) {
    final Object[] args = new Object[3];
    switch (argIndex) {
      case 1:
      case 2:
        args[0] = "types";
        break;
      case 3:
      case 5:
      case 7:
      case 8:
      case 11:
        args[0] = "node";
        break;
      case 4:
      case 6:
        args[0] = "settings";
        break;
      case 9:
        args[0] = "stopAt";
        break;
      case 10:
        args[0] = "groupNode";
        break;
      case 0:
      default:
        args[0] = "type";
        break;
    }
    args[1] = "com/jetbrains/php/lang/formatter/PhpFormatterUtil";
    switch (argIndex) {
      case 1:
        args[2] = "endsWith";
        break;
      case 2:
        args[2] = "getEndingNodeOfType";
        break;
      case 3:
        args[2] = "getEndingMethodRef";
        break;
      case 4:
        args[2] = "isMultilineChainedCall";
        break;
      case 5:
      case 6:
        args[2] = "willChainedCallBeWrapped";
        break;
      case 7:
        args[2] = "isTopMethodReference";
        break;
      case 8:
      case 9:
        args[2] = "isUnderParentOfType";
        break;
      case 10:
        args[2] = "isBracedGroup";
        break;
      case 11:
        args[2] = "findOuterNextSiblingNoLineFeedsBetween";
        break;
      case 0:
      default:
        args[2] = "startsWith";
        break;
    }
    String msg = String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", args);
    throw new IllegalArgumentException(msg);
  }
}
