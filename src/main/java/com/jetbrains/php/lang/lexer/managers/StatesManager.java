/*
 * Keeps a stack of lexer states so nested constructs can return to the state they came from.
 * toState rounds odd states down to even, pushes the result and switches to it. toPreviousState
 * pops and resumes the state below, and it requires at least two entries.
 */
package com.jetbrains.php.lang.lexer.managers;

import com.intellij.util.containers.IntStack;
import com.jetbrains.php.lang.lexer._PhpLexer;

public final class StatesManager{
  private final IntStack statesStack= new IntStack();

  private final _PhpLexer lexer;

  public StatesManager(_PhpLexer lexer) {
    this.lexer = lexer;
  }

  public void reset() {
    statesStack.clear();
  }

  public void toPreviousState() {
    assert statesStack.size()>=2:statesStack.peek()+":"+lexer.getBuffer();
    statesStack.pop();
    lexer.yybegin(statesStack.peek());
  }

  public void toState(int state){
    if (state%2 == 1) state--;
    statesStack.push(state);
    lexer.yybegin(state);
  }

  public int getStackSize(){
    return statesStack.size();
  }
}
