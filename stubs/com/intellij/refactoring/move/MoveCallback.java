// Stand-in for the IDE platform's MoveCallback: told when a move refactoring has been done.
package com.intellij.refactoring.move;

public interface MoveCallback {
  void refactoringCompleted();
}
