package com.jetbrains.php.lang.formatter;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.templateLanguages.BlockWithParent;
import com.intellij.lang.ASTNode;
import com.intellij.psi.TokenType;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.formatter.FormatterUtil;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Chooses the Alignment of each child block of one PHP formatter block from the code style settings. Alignments shared
 * beyond the block (the arrows of a call chain, the "=>" of an array's elements, the "=" of consecutive assignments) are
 * kept by the processor of the block they are shared under, found through the container's parents.
 */
public class PhpAlignmentProcessor extends PhpFormatterUtil {
  /**
   * A block whose children get their alignments from its processor; its parent blocks hold the processors of the
   * enclosing nodes.
   */
  public interface ProcessorContainer extends BlockWithParent {
    PhpAlignmentProcessor getAlignmentProcessor();
  }

  private final ProcessorContainer myContainer;
  private final ASTNode myNode;
  private final CommonCodeStyleSettings mySettings;
  private final PhpCodeStyleSettings myPhpSettings;
  /** Shared by the items of the node's list: parameters, arguments, array elements, operands, extended classes. */
  private Alignment myItemAlignment;
  /** Shared by the arrows of a call chain whose outermost call is this node. */
  private Alignment myArrowAlignment;
  /** Shared by the "=>" of this array's elements. */
  private Alignment myKeyValueAlignment;
  /** Shared by the "=" of consecutive assignment statements of this group, with the last statement that took it. */
  private Alignment myAssignmentAlignment;
  private ASTNode myLastAssignmentStatement;

  /**
   * Each formatter block gets its own processor; shared alignments are made lazily, on first
   * request.
   */
  PhpAlignmentProcessor(ProcessorContainer container, ASTNode node, CommonCodeStyleSettings settings, PhpCodeStyleSettings phpSettings) {
    myContainer = container;
    myNode = node;
    mySettings = settings;
    myPhpSettings = phpSettings;
  }

  /**
   * The "->" (or "?->") of a call, or the "?" of a null-safe arrow that the lexer gave apart from its "->".
   */
  static boolean isArrowOrNullsafeQuestOp(@NotNull ASTNode node) {
    // && binds tighter than ||, so the check for a following "->" applies only to "?".
    return node.getElementType() == PhpTokenTypes.ARROW ||
           node.getElementType() == PhpTokenTypes.opQUEST && FormatterUtil.isFollowedBy(node, PhpTokenTypes.ARROW);
  }

  /**
   * The alignment of a child block; null leaves the child unaligned. Only the child that starts an item of a list (the
   * first one or the one after a comma) is aligned, so an item's later parts follow it.
   */
  @Nullable Alignment createChildAlignment(@NotNull ASTNode child) {
    final IElementType type = myNode.getElementType();
    final IElementType childType = child.getElementType();
    // Commas and comments are never aligned, so they cannot pull items out of line.
    if (childType == PhpTokenTypes.opCOMMA || isComment(childType)) return null;

    // Declarations use ALIGN_MULTILINE_PARAMETERS, while calls and "new" use
    // ALIGN_MULTILINE_PARAMETERS_IN_CALLS. A parameter list with any other owner is not aligned.
    if (type == PARAMETER_LIST && startsItem(child)) {
      final ASTNode owner = myNode.getTreeParent();
      final IElementType ownerType = owner == null ? null : owner.getElementType();
      if ((ownerType == PhpStubElementTypes.FUNCTION || ownerType == PhpStubElementTypes.CLASS_METHOD) && mySettings.ALIGN_MULTILINE_PARAMETERS ||
          (ownerType == FUNCTION_CALL || ownerType == METHOD_REFERENCE || ownerType == NEW_EXPRESSION) &&
          mySettings.ALIGN_MULTILINE_PARAMETERS_IN_CALLS) {
        return itemAlignment();
      }
    }
    if (type == ARRAY_CREATION_EXPRESSION && mySettings.ALIGN_MULTILINE_ARRAY_INITIALIZER_EXPRESSION && startsItem(child) &&
        !ARRAY_SURROUNDING_ELEMENTS.contains(childType)) {
      return itemAlignment();
    }
    // Every class reference in the list is aligned, with no check that it starts an item.
    if ((type == EXTENDS_LIST || type == IMPLEMENTS_LIST) && mySettings.ALIGN_MULTILINE_EXTENDS_LIST && childType == CLASS_REFERENCE) {
      return itemAlignment();
    }
    // Operands are aligned, never the operators between them.
    if (BINARY_EXPRESSIONS.contains(type) && mySettings.ALIGN_MULTILINE_BINARY_OPERATION && !isBinaryOperator(childType)) {
      // a chain such as a + b + c nests one expression in the other: all its operands line up
      final PhpAlignmentProcessor parent = parentProcessor();
      // (a + b) + c: the inner a + b sits directly in an outer expression of the same type, so a,
      // b and c share the outer alignment. In a * b + c the types differ, so the operands of a * b
      // keep their own.
      return parent != null && parent.myNode == myNode.getTreeParent() && parent.myNode.getElementType() == type
             ? parent.itemAlignment() : itemAlignment();
    }
    if (type == TERNARY_EXPRESSION && mySettings.ALIGN_MULTILINE_TERNARY_OPERATION &&
        (childType == PhpTokenTypes.opQUEST || childType == PhpTokenTypes.opCOLON)) {
      return itemAlignment();
    }
    // Every arrow of $a->b()->c() shares one alignment, owned by the outermost call.
    if (type == METHOD_REFERENCE && mySettings.ALIGN_MULTILINE_CHAINED_METHODS && isArrowOrNullsafeQuestOp(child)) {
      return chainProcessor().arrowAlignment();
    }
    if (type == HASH_ARRAY_ELEMENT && childType == PhpTokenTypes.opHASH_ARRAY && myPhpSettings.ALIGN_KEY_VALUE_PAIRS) {
      final PhpAlignmentProcessor array = parentProcessor();
      // Only when the array's block is the element's direct parent; otherwise the "=>" is not
      // aligned.
      if (array != null && array.myNode == myNode.getTreeParent()) return array.keyValueAlignment();
    }
    if (type == ASSIGNMENT_EXPRESSION && isAssignmentOperator(childType) && myPhpSettings.ALIGN_ASSIGNMENTS) {
      final PhpAlignmentProcessor statement = parentProcessor();
      final PhpAlignmentProcessor group = statement == null ? null : statement.parentProcessor();
      // Only an assignment whose statement lies directly in the group's node is aligned;
      // assignments nested deeper are not.
      if (statement != null && group != null && statement.myNode.getElementType() == STATEMENT && statement.myNode.getTreeParent() == group.myNode) {
        return group.assignmentAlignment(statement.myNode);
      }
    }
    return null;
  }

  private static boolean startsItem(@NotNull ASTNode child) {
    // An item starts the list, or follows a comma, a "(" or a "[".
    return FormatterUtil.getPreviousNonWhitespaceSibling(child) == null || isPrecededBy(child, PhpTokenTypes.opCOMMA) ||
           isPrecededBy(child, PhpTokenTypes.chLPAREN) || isPrecededBy(child, PhpTokenTypes.chLBRACKET);
  }

  private Alignment itemAlignment() {
    if (myItemAlignment == null) myItemAlignment = Alignment.createAlignment();
    return myItemAlignment;
  }

  private Alignment arrowAlignment() {
    if (myArrowAlignment == null) myArrowAlignment = Alignment.createAlignment();
    return myArrowAlignment;
  }

  private Alignment keyValueAlignment() {
    // true allows backward shift: arrows already placed may move right to match a later, longer
    // key.
    if (myKeyValueAlignment == null) myKeyValueAlignment = Alignment.createAlignment(true);
    return myKeyValueAlignment;
  }

  /** The assignments of statements that follow each other, with no blank line or other statement between, line up. */
  private Alignment assignmentAlignment(@NotNull ASTNode statement) {
    ASTNode prev = statement.getTreePrev();
    // Whitespace holding fewer than two newlines is stepped over. A blank line ("\n\n") stays as
    // the previous node and so breaks the group.
    if (prev != null && prev.getElementType() == TokenType.WHITE_SPACE && prev.getText().chars().filter(c -> c == '\n').count() < 2) {
      prev = prev.getTreePrev();
    }
    // A new group starts when the node before this statement is not the statement that last took
    // the alignment, for example after a comment or a blank line.
    if (myAssignmentAlignment == null || prev == null || prev != myLastAssignmentStatement) {
      myAssignmentAlignment = Alignment.createAlignment(true);
    }
    // Remembered so that the next statement can tell whether it continues this group.
    myLastAssignmentStatement = statement;
    return myAssignmentAlignment;
  }

  /** The processor of the outermost call of the chain this call is in. */
  private PhpAlignmentProcessor chainProcessor() {
    final PhpAlignmentProcessor parent = parentProcessor();
    // The walk goes up only while the parent block is the direct parent METHOD_REFERENCE, so it
    // stops at the outermost call of the chain.
    return parent != null && parent.myNode == myNode.getTreeParent() && parent.myNode.getElementType() == METHOD_REFERENCE
           ? parent.chainProcessor() : this;
  }

  private @Nullable PhpAlignmentProcessor parentProcessor() {
    final BlockWithParent parent = myContainer.getParent();
    // Null when the parent block keeps no processor, which ends every walk up the blocks.
    return parent instanceof ProcessorContainer ? ((ProcessorContainer)parent).getAlignmentProcessor() : null;
  }
}
