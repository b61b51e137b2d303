/*
 * Defines one element type for each composite node of the Composer log tree and turns a finished
 * AST node back into its PSI wrapper. The parser in this package closes its sections with these
 * constants. Factory.createElement is then handed each resulting node, compares the node's type
 * against the constants and wraps it in the matching implementation class. The comparison uses ==,
 * so each constant must stay the single shared instance the parser marks nodes with.
 */
package com.jetbrains.php.composer.actions.log.lang.parser;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.composer.actions.log.lang.lexer.ComposerLogTokenTypes;
import com.jetbrains.php.composer.actions.log.lang.psi.impl.ComposerLogCommandImpl;
import com.jetbrains.php.composer.actions.log.lang.psi.impl.ComposerLogCommandTextImpl;
import com.jetbrains.php.composer.actions.log.lang.psi.impl.ComposerLogMessageIdImpl;
import com.jetbrains.php.composer.actions.log.lang.psi.impl.ComposerLogMessageImpl;
import com.jetbrains.php.composer.actions.log.lang.psi.impl.ComposerLogOutputImpl;
import com.jetbrains.php.composer.actions.log.lang.psi.impl.ComposerLogSettingsIdImpl;
import com.jetbrains.php.composer.actions.log.lang.psi.impl.ComposerLogSummaryImpl;
import com.jetbrains.php.composer.actions.log.lang.psi.impl.ComposerLogTextImpl;

public interface ComposerLogElementTypes {

  /**
   * Each constant is created once, when the interface is initialized, and uses the lexer's
   * ComposerLogTokenType class. Parser and Factory both refer to this same object.
   */
  IElementType COMPOSER_LOG_COMMAND = new ComposerLogTokenTypes.ComposerLogTokenType("COMPOSER_LOG_COMMAND");
  IElementType COMPOSER_LOG_COMMAND_TEXT = new ComposerLogTokenTypes.ComposerLogTokenType("COMPOSER_LOG_COMMAND_TEXT");
  IElementType COMPOSER_LOG_MESSAGE = new ComposerLogTokenTypes.ComposerLogTokenType("COMPOSER_LOG_MESSAGE");
  IElementType COMPOSER_LOG_MESSAGE_ID = new ComposerLogTokenTypes.ComposerLogTokenType("COMPOSER_LOG_MESSAGE_ID");
  IElementType COMPOSER_LOG_OUTPUT = new ComposerLogTokenTypes.ComposerLogTokenType("COMPOSER_LOG_OUTPUT");
  IElementType COMPOSER_LOG_SETTINGS_ID = new ComposerLogTokenTypes.ComposerLogTokenType("COMPOSER_LOG_SETTINGS_ID");
  IElementType COMPOSER_LOG_SUMMARY = new ComposerLogTokenTypes.ComposerLogTokenType("COMPOSER_LOG_SUMMARY");
  IElementType COMPOSER_LOG_TEXT = new ComposerLogTokenTypes.ComposerLogTokenType("COMPOSER_LOG_TEXT");

  /**
   * Holds the mapping from element type to PSI implementation; it has no state and only the one
   * static method.
   */
  class Factory {
    /**
     * Walks the constants in order and returns a new wrapper around the given node for the first
     * identical type. Every branch wraps the node itself, so the PSI element reads its text and
     * children from that AST node.
     */
    public static PsiElement createElement(ASTNode node) {
      IElementType type = node.getElementType();
      if (type == COMPOSER_LOG_COMMAND) {
        return new ComposerLogCommandImpl(node);
      }
      else if (type == COMPOSER_LOG_COMMAND_TEXT) {
        return new ComposerLogCommandTextImpl(node);
      }
      else if (type == COMPOSER_LOG_MESSAGE) {
        return new ComposerLogMessageImpl(node);
      }
      else if (type == COMPOSER_LOG_MESSAGE_ID) {
        return new ComposerLogMessageIdImpl(node);
      }
      else if (type == COMPOSER_LOG_OUTPUT) {
        return new ComposerLogOutputImpl(node);
      }
      else if (type == COMPOSER_LOG_SETTINGS_ID) {
        return new ComposerLogSettingsIdImpl(node);
      }
      else if (type == COMPOSER_LOG_SUMMARY) {
        return new ComposerLogSummaryImpl(node);
      }
      else if (type == COMPOSER_LOG_TEXT) {
        return new ComposerLogTextImpl(node);
      }
      // Reached for any type not listed above, such as a plain token type or an element type the
      // parser marks but this chain lacks; it fails loudly instead of returning null.
      throw new AssertionError("Unknown element type: " + type);
    }
  }
}
