/*
 * Marks "to" and "step" as keywords inside a Smarty for tag. It tracks which tag is being lexed
 * with a state and a stack: each tag start saves the current state, the tag's predefined function
 * name sets the new state, and each tag end restores the saved one. Because the state changes
 * inside getTokenType, nested tags keep the outer for tag's state intact.
 */
package com.jetbrains.smarty.lang.lexer;

import com.intellij.psi.tree.IElementType;
import com.intellij.util.containers.Stack;
import com.jetbrains.smarty.lang.SmartyTokenTypes;

public class SmartySemanticLexer extends SmartyCustomDelimiterLexer {
  public static final String STEP = "step";
  public static final String TO = "to";
  public static final String FOR_TAG = "for";
  /**
   * Holds the state of each enclosing tag that is still open, pushed at START_TAG_START and popped
   * at TAG_END.
   */
  Stack<SemanticLexerState> stateStack = new Stack<SemanticLexerState>();
  SemanticLexerState currentState = SemanticLexerState.TAG_BEGIN;

  enum SemanticLexerState {
    TAG_BEGIN, FOR_TAG
  }

  public SmartySemanticLexer(String startDelimiter, String endDelimiter, boolean allowWhiteSpaces) {
    super(startDelimiter, endDelimiter, allowWhiteSpaces);
  }

  @Override
  public IElementType getTokenType() {
    IElementType type = super.getTokenType();

    // myTokenStart != 0 stops charAt from reading index -1 at the start of the buffer. The '$'
    // test keeps variables such as $to or $step as identifiers.
    if (currentState == SemanticLexerState.FOR_TAG && myTokenStart != 0 && myBuffer.charAt(myTokenStart - 1) != '$') {
      // The match ignores case. In "{for $i=1 to 10 step 2}", "to" becomes TO_KEYWORD and "step"
      // becomes STEP_KEYWORD.
      if (super.getTokenType() == SmartyTokenTypes.IDENTIFIER && super.getTokenText().equalsIgnoreCase(STEP)) {
        type = SmartyTokenTypes.STEP_KEYWORD;
      }
      if (super.getTokenType() == SmartyTokenTypes.IDENTIFIER && super.getTokenText().equalsIgnoreCase(TO)) {
        type = SmartyTokenTypes.TO_KEYWORD;
      }
    }

    // The keyword check above has already run, so these state changes take effect from the next
    // token onward.
    if (super.getTokenType() == SmartyTokenTypes.START_TAG_START) {
      stateStack.push(currentState);
      currentState = SemanticLexerState.TAG_BEGIN;
    }

    if (super.getTokenType() == SmartyTokenTypes.PREDEFINED_FUNCTION) {
      // Only "for", in any case, enables keyword detection. Any other predefined function switches
      // it off for the rest of the tag.
      if (super.getTokenText().equalsIgnoreCase(FOR_TAG)) {
        currentState = SemanticLexerState.FOR_TAG;
      }
      else {
        currentState = SemanticLexerState.TAG_BEGIN;
      }
    }

    if (super.getTokenType() == SmartyTokenTypes.TAG_END) {
      currentState = stateStack.tryPop();
    }

    return type;
  }
}
