/*
 * Lexes PHP code fragments that start in a fixed lexer state instead of the default state 0.
 */
package com.jetbrains.php.lang.lexer;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.config.PhpLanguageFeature;

import org.jetbrains.annotations.NotNull;

/**
 * Lexer for fragment which should be parsed with a fixed custom initial state.
 */
public class PhpCodeFragmentLexer extends PhpLexer {
  /**
   * The state that is substituted whenever lexing is requested from state 0.
   */
  private final int myCustomInitialState;

  public PhpCodeFragmentLexer(Project project) {
    this(false, project);
  }

  public PhpCodeFragmentLexer(boolean hMode, Project project) {
    // A null project counts as supporting attributes.
    this(hMode, project == null || PhpLanguageFeature.ATTRIBUTES.isSupported(project));
  }

  public PhpCodeFragmentLexer(boolean hMode, boolean attributesSupported) {
    this(hMode, 2, attributesSupported);
  }

  public PhpCodeFragmentLexer(boolean hMode, int startState, boolean attributesSupported) {
    super(hMode, startState);

    myCustomInitialState = startState;
  }

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    // Only state 0 is replaced with the custom state; any nonzero state, such as one saved
    // mid-fragment, is passed through unchanged.
    super.start(buffer, startOffset, endOffset, initialState == 0 ? myCustomInitialState : initialState);
  }
}
