/*
 * Chooses the line-wrap policy for each child of one PHP syntax node, based on the common and PHP
 * code-style settings. Each instance serves one owning PhpBlock and its node. The constructor may
 * create a shared chop-down wrap when the node's kind has its wrap-on-every-item bit set.
 * createChildWrap then picks a Wrap for each child by testing parent and child element types in a
 * fixed order. getSharedWrap hands out either that shared wrap or, for nested binary expressions
 * and method references, the parent PhpBlock's child wrap, so a whole chain can break together.
 */
package com.jetbrains.php.lang.formatter;

import com.intellij.formatting.Wrap;
import com.intellij.formatting.WrapType;
import com.intellij.formatting.templateLanguages.BlockWithParent;
import com.intellij.lang.ASTNode;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.formatter.FormatterUtil;
import com.intellij.psi.formatter.WrappingUtil;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.elements.impl.ParameterListImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpWrappingProcessor extends PhpFormatterUtil {
  private final CommonCodeStyleSettings mySettings;
  private final PhpCodeStyleSettings myPhpSettings;
  private final ASTNode myNode;
  /**
   * Null unless initSharedWrap found a matching node kind and setting; it is assigned only during
   * construction.
   */
  private Wrap mySharedWrap;
  private final PhpBlock myOwner;

  PhpWrappingProcessor(@NotNull PhpBlock owner, ASTNode node, CommonCodeStyleSettings settings, PhpCodeStyleSettings phpSettings) {
    myNode = node;
    mySettings = settings;
    myPhpSettings = phpSettings;
    myOwner = owner;

    // Must run after mySettings is assigned, because initSharedWrap reads the wrap settings.
    initSharedWrap(node);
  }

  /**
   * Rules are tried top-down and the first match returns, so an earlier rule overrides any later
   * one that would also fit the same child. A null result gives the child no wrap of its own.
   * preferredWrap and childWrap come from the caller and are only reused or parented here, never
   * created.
   */
  Wrap createChildWrap(ASTNode child, @Nullable final Wrap preferredWrap, @Nullable final Wrap childWrap) {
    final IElementType childType = child.getElementType();
    final IElementType parentType = myNode.getElementType();

    // Separators never start a wrapped line, so a comma or semicolon stays attached to the item
    // before it.
    if (childType == PhpTokenTypes.opCOMMA || childType == PhpTokenTypes.opSEMICOLON) {
      return Wrap.createWrap(WrapType.NONE, false);
    }

    // Items inside an extends or implements list use EXTENDS_LIST_WRAP; the keyword itself is
    // excluded and falls through to later rules.
    if ((parentType == PhpElementTypes.EXTENDS_LIST || parentType == PhpElementTypes.IMPLEMENTS_LIST) &&
        childType != PhpTokenTypes.kwEXTENDS && childType != PhpTokenTypes.kwIMPLEMENTS) {
      return Wrap.createWrap(mySettings.EXTENDS_LIST_WRAP, true);
    }
    // Seen from the enclosing declaration, the whole list node wraps by EXTENDS_KEYWORD_WRAP, so
    // the keyword and its list move as one unit.
    if (childType == PhpElementTypes.IMPLEMENTS_LIST || childType == PhpElementTypes.EXTENDS_LIST) {
      return Wrap.createWrap(mySettings.EXTENDS_KEYWORD_WRAP, true);
    }
    if (parentType == PhpElementTypes.PARAMETER_LIST) {
      ASTNode superParent = myNode.getTreeParent();
      if (superParent != null) {
        if ((superParent.getElementType() == PhpElementTypes.FUNCTION_CALL ||
             superParent.getElementType() == PhpElementTypes.METHOD_REFERENCE ||
             superParent.getElementType() == PhpElementTypes.NEW_EXPRESSION)
            && mySettings.CALL_PARAMETERS_WRAP != CommonCodeStyleSettings.DO_NOT_WRAP) {

          // Children for which ParameterListImpl reports a name identifier, and colons, get a NONE
          // wrap and never break here.
          if (ParameterListImpl.getNameIdentifier(child.getPsi()) != null || childType == PhpTokenTypes.opCOLON) {
            return Wrap.createWrap(WrapType.NONE, true);
          }
          // The first child decides whether a break may follow the opening parenthesis, per
          // CALL_PARAMETERS_LPAREN_ON_NEXT_LINE.
          if (myNode.getFirstChildNode() == child) {
            return mySettings.CALL_PARAMETERS_LPAREN_ON_NEXT_LINE ? Wrap.createWrap(WrapType.NORMAL, true) : Wrap.createWrap(WrapType.NONE,
                                                                                                             true);
          }
          else {
            // When parameter wrapping is not preferred, the argument's wrap is created as a child
            // of preferredWrap, which ties its breaking to that outer wrap.
            if (!mySettings.PREFER_PARAMETERS_WRAP &&  preferredWrap != null) {
              return Wrap.createChildWrap(preferredWrap, WrappingUtil.getWrapType(mySettings.CALL_PARAMETERS_WRAP), true);

            }
            // With the wrap-on-every-item bit set, every argument reuses the caller's childWrap,
            // so if one breaks, all of them break.
            if ((mySettings.CALL_PARAMETERS_WRAP & CommonCodeStyleSettings.WRAP_ON_EVERY_ITEM) != 0 && childWrap != null) {

              return childWrap;
            }
            // An argument preceded by a C-style or doc comment gets no wrap here and falls through
            // to the rules below.
            if (!isPrecededBy(child, PhpTokenTypes.C_STYLE_COMMENT) && !isPrecededBy(child, PhpDocElementTypes.DOC_COMMENT)) {
              return Wrap.createWrap(WrappingUtil.getWrapType(mySettings.CALL_PARAMETERS_WRAP), true);

            }
          }
        }
        // Declaration parameter lists mirror the call rules, using the METHOD_* settings; the
        // first child follows the lparen setting and every other child uses
        // METHOD_PARAMETERS_WRAP.
        if ((superParent.getElementType() == PhpStubElementTypes.FUNCTION || superParent.getElementType() == PhpStubElementTypes.CLASS_METHOD)
            && mySettings.METHOD_PARAMETERS_WRAP != CommonCodeStyleSettings.DO_NOT_WRAP) {
          if (myNode.getFirstChildNode() == child) {
            return mySettings.METHOD_PARAMETERS_LPAREN_ON_NEXT_LINE ? Wrap.createWrap(WrapType.NORMAL, true) : Wrap.createWrap(WrapType.NONE, true);
          }
          else {
            return Wrap.createWrap(WrappingUtil.getWrapType(mySettings.METHOD_PARAMETERS_WRAP), true);
          }
        }
      }
    }

    // Method call
    if (parentType == PhpElementTypes.FUNCTION_CALL || parentType == PhpElementTypes.METHOD_REFERENCE
        || parentType == PhpElementTypes.NEW_EXPRESSION) {


      // The closing parenthesis of a call starts its own line only when
      // CALL_PARAMETERS_RPAREN_ON_NEXT_LINE is set.
      if (mySettings.CALL_PARAMETERS_WRAP != 0 && childType == PhpTokenTypes.chRPAREN) {
        return Wrap.createWrap(mySettings.CALL_PARAMETERS_RPAREN_ON_NEXT_LINE ? WrapType.NORMAL : WrapType.NONE, true);
      }

      // For '->' and '?->', only arrows that isAtChainedCall accepts and isAtFirstMethodReference
      // rejects may wrap. They prefer the caller's childWrap so the chain breaks uniformly, and
      // every other arrow gets NONE.
      if (PhpAlignmentProcessor.isArrowOrNullsafeQuestOp(child)) {
        if (isAtChainedCall(child) && !isAtFirstMethodReference(child)) {
          return childWrap != null ? childWrap : Wrap.createWrap(WrappingUtil.getWrapType(mySettings.METHOD_CALL_CHAIN_WRAP), true);
        }
        return Wrap.createWrap(WrapType.NONE, true);
      }
    }

    // Method declaration
    if ((parentType == PhpStubElementTypes.FUNCTION || parentType == PhpStubElementTypes.CLASS_METHOD)) {
      // When the rparen flag is off, the closing parenthesis gets no wrap here and falls through
      // to the later rules.
      if (mySettings.METHOD_PARAMETERS_WRAP != CommonCodeStyleSettings.DO_NOT_WRAP && childType == PhpTokenTypes.chRPAREN) {
        if (mySettings.METHOD_PARAMETERS_RPAREN_ON_NEXT_LINE) {
          return Wrap.createWrap(WrapType.NORMAL, true);
        }
      }
    }

    // In a closure's use list, the captured variables wrap like method parameters; the use keyword
    // and braces are excluded.
    if (parentType == PhpElementTypes.USE_LIST) {
      ASTNode superParent = myNode.getTreeParent();
      if (superParent != null && superParent.getElementType() == PhpStubElementTypes.FUNCTION &&
        childType != PhpTokenTypes.kwUSE && childType != PhpTokenTypes.chLBRACE && childType != PhpTokenTypes.chRBRACE) {
        return Wrap.createWrap(mySettings.METHOD_PARAMETERS_WRAP, true);
      }
    }

    if (parentType == PhpElementTypes.USE_BRACES && childType == PhpStubElementTypes.USE) {
      return Wrap.createWrap(myPhpSettings.GROUP_USE_WRAP, true);
    }



    // In for and foreach headers, the parentheses and the first element after '(' never wrap.
    // Every other child wraps per FOR_STATEMENT_WRAP.
    if ((parentType == PhpElementTypes.FOR || parentType == PhpElementTypes.FOREACH) && mySettings.FOR_STATEMENT_WRAP != CommonCodeStyleSettings.DO_NOT_WRAP) {
      if (childType == PhpTokenTypes.chLPAREN || childType == PhpTokenTypes.chRPAREN || isPrecededBy(child, PhpTokenTypes.chLPAREN)) {
        return Wrap.createWrap(WrapType.NONE, true);
      }
      return Wrap.createWrap(WrappingUtil.getWrapType(mySettings.FOR_STATEMENT_WRAP), true);
    }

    if (mySettings.BINARY_OPERATION_WRAP != CommonCodeStyleSettings.DO_NOT_WRAP && (PhpElementTypes.BINARY_EXPRESSIONS.contains(parentType))) {
      if (!isBinaryOperator(childType)) {
        // A child starting at the same offset as the whole expression is its leftmost operand; it
        // gets null, so no wrap is placed at the expression's start.
        if (PhpElementTypes.BINARY_EXPRESSIONS.contains(parentType) &&
            myNode.getTextRange().getStartOffset() == child.getTextRange().getStartOffset()) {
          return null;
        }
        // Because && binds tighter than ||, the NONE wrap applies either when the operand follows
        // an operator and signs go to the next line, or when the operand follows a left brace.
        if (isPrecededBy(child, BINARY_OPERATORS) && mySettings.BINARY_OPERATION_SIGN_ON_NEXT_LINE
        || isAfterLeftBrace(child)) {
          return Wrap.createWrap(WrapType.NONE, true);
        }
        else {
          return childWrap == null ? Wrap.createWrap(WrappingUtil.getWrapType(mySettings.BINARY_OPERATION_WRAP), true) : childWrap;
        }
      }
      // The operator itself wraps only when signs go on the next line; otherwise it falls through
      // with no wrap of its own.
      if (mySettings.BINARY_OPERATION_SIGN_ON_NEXT_LINE) {
        return childWrap == null ? Wrap.createWrap(WrappingUtil.getWrapType(mySettings.BINARY_OPERATION_WRAP), true) : childWrap;
      }
    }

    if (mySettings.ASSIGNMENT_WRAP != CommonCodeStyleSettings.DO_NOT_WRAP && (parentType == PhpElementTypes.ASSIGNMENT_EXPRESSION || parentType == PhpElementTypes.MULTIASSIGNMENT_EXPRESSION)) {
      // When the assignment sign moves to the next line, the right-hand side stays with it;
      // otherwise operands wrap per ASSIGNMENT_WRAP.
      if (!isAssignmentOperator(childType)) {
       if (isPrecededBy(child, PhpTokenTypes.tsASGN_OPS) && mySettings.PLACE_ASSIGNMENT_SIGN_ON_NEXT_LINE) {
          return Wrap.createWrap(WrapType.NONE, true);
        }
        else {
          return Wrap.createWrap(WrappingUtil.getWrapType(mySettings.ASSIGNMENT_WRAP), true);
        }
      }
      // Here the operator is wrapped with a NORMAL wrap, not with the ASSIGNMENT_WRAP type.
      if (mySettings.PLACE_ASSIGNMENT_SIGN_ON_NEXT_LINE) {
        return Wrap.createWrap(WrapType.NORMAL, true);
      }
    }

    // The condition, as the first child, never wraps. With signs on the next line, '?' and ':' may
    // wrap while the operand after each stays; without it, the signs stay and the operands wrap.
    if (parentType == PhpElementTypes.TERNARY_EXPRESSION) {
      if (myNode.getFirstChildNode() != child) {
        if (mySettings.TERNARY_OPERATION_SIGNS_ON_NEXT_LINE) {
          if (isPrecededBy(child, PhpTokenTypes.opQUEST) || isPrecededBy(child, PhpTokenTypes.opCOLON)) {
            return Wrap.createWrap(WrapType.NONE, true);
          }
        }
        else {
          if (childType == PhpTokenTypes.opQUEST || childType == PhpTokenTypes.opCOLON) {
            return Wrap.createWrap(WrapType.NONE, true);
          }
        }
        return Wrap.createWrap(WrappingUtil.getWrapType(mySettings.TERNARY_OPERATION_WRAP), true);
      }
      return Wrap.createWrap(WrapType.NONE, true);
    }
    if (parentType == PhpElementTypes.ARRAY_CREATION_EXPRESSION) {
      ASTNode firstChild = myNode.getFirstChildNode();
      // Long syntax array(...) excludes the keyword and '('; short syntax [...] excludes only '['.
      if (firstChild != null && firstChild.getElementType() == PhpTokenTypes.kwARRAY) {
        if (childType != PhpTokenTypes.kwARRAY && childType != PhpTokenTypes.chLPAREN) {
          WrapType elementWrapType = getArrayInitializerWrapType(mySettings, child, PhpTokenTypes.chLPAREN, PhpTokenTypes.chRPAREN);
          // For chop-down-if-long, the caller's childWrap is returned so every element shares one
          // wrap and all break together; it may be null.
          if (elementWrapType == WrapType.CHOP_DOWN_IF_LONG) {
            return childWrap;
          }
          return Wrap.createWrap(elementWrapType, true);
        }
      }
      else {
        if (childType != PhpTokenTypes.chLBRACKET) {
          WrapType elementWrapType = getArrayInitializerWrapType(mySettings, child, PhpTokenTypes.chLBRACKET, PhpTokenTypes.chRBRACKET);
          if (elementWrapType == WrapType.CHOP_DOWN_IF_LONG) {
            return childWrap;
          }
          return Wrap.createWrap(elementWrapType, true);
        }
      }
    }
    // With MODIFIER_LIST_WRAP, the function or class keyword always starts a new line after
    // whatever precedes it in the declaration.
    if (((parentType == PhpStubElementTypes.CLASS_METHOD && childType == PhpTokenTypes.kwFUNCTION) ||
        (parentType == PhpStubElementTypes.CLASS && childType == PhpTokenTypes.kwCLASS)) && mySettings.MODIFIER_LIST_WRAP) {
      return Wrap.createWrap(WrapType.ALWAYS, true);
    }
    return null;
  }

  /**
   * The closing bracket and the element right after the opening bracket get NONE. Any other child
   * maps ARRAY_INITIALIZER_WRAP through WrappingUtil.getWrapType.
   */
  public static WrapType getArrayInitializerWrapType( CommonCodeStyleSettings mySettings, ASTNode child,
                                                     IElementType LBRACE, IElementType RBRACE) {
    return (child.getElementType() == RBRACE || FormatterUtil.isPrecededBy(child, LBRACE)) ? WrapType.NONE
                                                      : WrappingUtil.getWrapType(mySettings.ARRAY_INITIALIZER_WRAP);
  }

  private void initSharedWrap(ASTNode node) {
    if (node == null) {
      return;
    }
    IElementType nodeType = node.getElementType();
    // && binds tighter than ||, so each line pairs one node kind with its own setting's
    // WRAP_ON_EVERY_ITEM bit. Any single matching pair creates the shared wrap.
    if (PhpFormatterUtil.isAssignmentOperator(nodeType) && (mySettings.ASSIGNMENT_WRAP & CommonCodeStyleSettings.WRAP_ON_EVERY_ITEM) != 0 ||
        PhpElementTypes.tsARRAY_EXPRESSIONS.contains(nodeType) && (mySettings.ARRAY_INITIALIZER_WRAP & CommonCodeStyleSettings.WRAP_ON_EVERY_ITEM) != 0 ||
        PhpElementTypes.BINARY_EXPRESSIONS.contains(nodeType) && (mySettings.BINARY_OPERATION_WRAP & CommonCodeStyleSettings.WRAP_ON_EVERY_ITEM) != 0 ||
        (nodeType == PhpElementTypes.PARAMETER_LIST && (mySettings.CALL_PARAMETERS_WRAP & CommonCodeStyleSettings.WRAP_ON_EVERY_ITEM) != 0) ||
        nodeType == PhpElementTypes.METHOD_REFERENCE && (mySettings.METHOD_CALL_CHAIN_WRAP & CommonCodeStyleSettings.WRAP_ON_EVERY_ITEM) != 0) {
      mySharedWrap = Wrap.createWrap(WrapType.CHOP_DOWN_IF_LONG, true);
    }
  }

  Wrap getSharedWrap() {
    final IElementType nodeType = myNode.getElementType();
    if ((PhpElementTypes.BINARY_EXPRESSIONS.contains(nodeType) && (mySettings.BINARY_OPERATION_WRAP & CommonCodeStyleSettings.WRAP_ON_EVERY_ITEM) != 0) ||
        nodeType == PhpElementTypes.METHOD_REFERENCE && (mySettings.METHOD_CALL_CHAIN_WRAP & CommonCodeStyleSettings.WRAP_ON_EVERY_ITEM) != 0) {
      final ASTNode parent = myNode.getTreeParent();
      // When a binary expression sits inside another binary expression, or a method reference
      // inside another method reference, the parent PhpBlock's child wrap is returned. That lets
      // every nesting level break as one; in all other cases mySharedWrap is returned, possibly
      // null.
      if (parent != null && parent.getElementType() == myNode.getElementType()) {
        final BlockWithParent parentBlock = myOwner.getParent();
        if (parentBlock instanceof PhpBlock) {
          return ((PhpBlock)parentBlock).getChildWrap();
        }
      }
    }
    return mySharedWrap;
  }
}
