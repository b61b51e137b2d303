/*
 * Parses the Composer log token stream into a tree of messages by recursive descent over a shared
 * PsiBuilder, whose position is the only state the rule methods pass on. Control runs from parse
 * through parseLight and parse_root_ into file, which parses messages one after another. A message
 * must begin with MESSAGE_ID and may then hold a settings id, a command, output and a summary,
 * tried only in that order. Each rule checks its nesting depth, checks the next token before
 * opening a marker and closes that marker as its element type depending on whether the rule
 * matched.
 */
package com.jetbrains.php.composer.actions.log.lang.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.LightPsiParser;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilder.Marker;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;

import static com.intellij.lang.parser.GeneratedParserUtilBase.*;
import static com.jetbrains.php.composer.actions.log.lang.lexer.ComposerLogTokenTypes.*;
import static com.jetbrains.php.composer.actions.log.lang.parser.ComposerLogElementTypes.*;

public class ComposerLogGeneratedParser implements PsiParser, LightPsiParser {

  @Override
  public ASTNode parse(IElementType t, PsiBuilder b) {
    // Builds the tree into the builder first; getTreeBuilt then yields the finished root node.
    parseLight(t, b);
    return b.getTreeBuilt();
  }

  public void parseLight(IElementType t, PsiBuilder b) {
    boolean r;
    // The builder must be adapted before any section helper is used, because enter_section_ and
    // exit_section_ work on the adapted builder.
    b = adapt_builder_(t, b, this, null);
    Marker m = enter_section_(b, 0, _COLLAPSE_, null);
    r = parse_root_(t, b);
    // file returns true once past its recursion guard, so the root is closed as t even for a log
    // with no messages.
    exit_section_(b, 0, m, t, r, true, TRUE_CONDITION);
  }

  protected boolean parse_root_(IElementType t, PsiBuilder b) {
    return parse_root_(t, b, 0);
  }

  static boolean parse_root_(IElementType t, PsiBuilder b, int l) {
    // Depth starts at 0 here and grows by one with every rule call; recursion_guard_ checks it in
    // each rule.
    return file(b, l + 1);
  }

  /* ********************************************************** */
  // COMMAND_TAG_START composer_log_command_text
  public static boolean composer_log_command(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "composer_log_command")) return false;
    // A cheap look at the next token rejects the rule before any marker is opened.
    if (!nextTokenIs(b, COMMAND_TAG_START)) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = consumeToken(b, COMMAND_TAG_START);
    // Short-circuits: the text rule runs only after the tag was consumed, and a tag without
    // COMMAND_TEXT after it makes the whole command fail.
    r = r && composer_log_command_text(b, l + 1);
    exit_section_(b, m, COMPOSER_LOG_COMMAND, r);
    return r;
  }

  /* ********************************************************** */
  // COMMAND_TEXT
  public static boolean composer_log_command_text(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "composer_log_command_text")) return false;
    if (!nextTokenIs(b, COMMAND_TEXT)) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = consumeToken(b, COMMAND_TEXT);
    exit_section_(b, m, COMPOSER_LOG_COMMAND_TEXT, r);
    return r;
  }

  /* ********************************************************** */
  // composer_log_message_id settings_id? command? output? summary?
  public static boolean composer_log_message(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "composer_log_message")) return false;
    // Without a leading MESSAGE_ID the rule fails and consumes nothing, which is what ends the
    // loop in file.
    if (!nextTokenIs(b, MESSAGE_ID)) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = composer_log_message_id(b, l + 1);
    // Optional parts are tried in a fixed order, so one out of order stays unconsumed. For
    // MESSAGE_ID SUMMARY_TEXT OUTPUT_TEXT, settings, command and output do not match, summary
    // takes SUMMARY_TEXT, and the message ends with OUTPUT_TEXT still next.
    r = r && composer_log_message_1(b, l + 1);
    r = r && composer_log_message_2(b, l + 1);
    r = r && composer_log_message_3(b, l + 1);
    r = r && composer_log_message_4(b, l + 1);
    exit_section_(b, m, COMPOSER_LOG_MESSAGE, r);
    return r;
  }

  // settings_id?
  private static boolean composer_log_message_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "composer_log_message_1")) return false;
    // The sub-rule's result is dropped and true returned, so a missing section never fails the
    // message.
    composer_log_settings_id(b, l + 1);
    return true;
  }

  // command?
  private static boolean composer_log_message_2(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "composer_log_message_2")) return false;
    composer_log_command(b, l + 1);
    return true;
  }

  // output?
  private static boolean composer_log_message_3(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "composer_log_message_3")) return false;
    composer_log_output(b, l + 1);
    return true;
  }

  // summary?
  private static boolean composer_log_message_4(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "composer_log_message_4")) return false;
    composer_log_summary(b, l + 1);
    return true;
  }

  /* ********************************************************** */
  // MESSAGE_ID
  public static boolean composer_log_message_id(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "composer_log_message_id")) return false;
    if (!nextTokenIs(b, MESSAGE_ID)) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = consumeToken(b, MESSAGE_ID);
    exit_section_(b, m, COMPOSER_LOG_MESSAGE_ID, r);
    return r;
  }

  /* ********************************************************** */
  // OUTPUT_TEXT+
  public static boolean composer_log_output(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "composer_log_output")) return false;
    if (!nextTokenIs(b, OUTPUT_TEXT)) return false;
    boolean r;
    Marker m = enter_section_(b);
    // The first OUTPUT_TEXT is required; the loop then folds every further adjacent one into the
    // same node. For example, three OUTPUT_TEXT tokens in a row give one output node.
    r = consumeToken(b, OUTPUT_TEXT);
    while (r) {
      int c = current_position_(b);
      if (!consumeToken(b, OUTPUT_TEXT)) break;
      // Stops the loop if the position did not advance, so a match that consumed nothing cannot
      // repeat forever.
      if (!empty_element_parsed_guard_(b, "composer_log_output", c)) break;
    }
    exit_section_(b, m, COMPOSER_LOG_OUTPUT, r);
    return r;
  }

  /* ********************************************************** */
  // SETTINGS_ID_TAG_START composer_log_text
  public static boolean composer_log_settings_id(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "composer_log_settings_id")) return false;
    if (!nextTokenIs(b, SETTINGS_ID_TAG_START)) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = consumeToken(b, SETTINGS_ID_TAG_START);
    // The tag alone is not enough; a TEXT token must follow it for the settings id to match.
    r = r && composer_log_text(b, l + 1);
    exit_section_(b, m, COMPOSER_LOG_SETTINGS_ID, r);
    return r;
  }

  /* ********************************************************** */
  // SUMMARY_TEXT+
  public static boolean composer_log_summary(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "composer_log_summary")) return false;
    if (!nextTokenIs(b, SUMMARY_TEXT)) return false;
    boolean r;
    Marker m = enter_section_(b);
    // Same one-or-more loop as the output rule, applied to SUMMARY_TEXT tokens.
    r = consumeToken(b, SUMMARY_TEXT);
    while (r) {
      int c = current_position_(b);
      if (!consumeToken(b, SUMMARY_TEXT)) break;
      if (!empty_element_parsed_guard_(b, "composer_log_summary", c)) break;
    }
    exit_section_(b, m, COMPOSER_LOG_SUMMARY, r);
    return r;
  }

  /* ********************************************************** */
  // TEXT
  public static boolean composer_log_text(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "composer_log_text")) return false;
    if (!nextTokenIs(b, TEXT)) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = consumeToken(b, TEXT);
    exit_section_(b, m, COMPOSER_LOG_TEXT, r);
    return r;
  }

  /* ********************************************************** */
  // composer_log_message*
  static boolean file(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "file")) return false;
    int c;
    // Records the position before each message so the guard can tell whether that message consumed
    // anything.
    do {
      c = current_position_(b);
    } while (file_0(b, l + 1) && empty_element_parsed_guard_(b, "file", c));
    // Returns true even when no message was parsed, so an empty token stream is a valid file.
    return true;
  }

  // composer_log_message
  private static boolean file_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "file_0")) return false;
    // The section is closed with a null type, so the marker adds no node of its own around the
    // message.
    Marker m = enter_section_(b);
    boolean p = composer_log_message(b, l + 1);
    exit_section_(b, m, null, p);
    return p;
  }

}
