/*
 * Wraps the project-configured Blade lexer so adjacent tokens whose types are in TOKENS_TO_MERGE
 * come out merged into one.
 */
package com.jetbrains.php.blade.lexer;

import com.intellij.lexer.MergingLexerAdapter;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.blade.psi.BladeTokenSets;

import org.jetbrains.annotations.Nullable;

public class BladeLexer extends MergingLexerAdapter {

  public BladeLexer(@Nullable Project project) {
    super(BladeCustomizedLexer.newInstance(project), BladeTokenSets.TOKENS_TO_MERGE);
  }
}
