package com.jetbrains.php.lang.formatter;

import com.intellij.formatting.ASTBlock;
import com.intellij.formatting.Block;
import com.intellij.formatting.Spacing;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.formatter.FormatterUtil;
import com.intellij.psi.formatter.xml.XmlFormattingPolicy;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.jetbrains.php.lang.lexer.PhpTokenTypes.*;

/**
 * Gives the spacing between two child blocks of one PHP node from the common and PHP code style settings: blank lines
 * between statements and members, brace placement, spaces around operators, inside and before parentheses, after commas
 * and keywords. A pair it has no rule for keeps its white space (null).
 */
public class PhpSpacingProcessor extends PhpFormatterUtil {
  private static final TokenSet CALLS = TokenSet.create(FUNCTION_CALL, METHOD_REFERENCE, NEW_EXPRESSION);
  private static final TokenSet DECLARATIONS = TokenSet.create(PhpStubElementTypes.FUNCTION, PhpStubElementTypes.CLASS_METHOD);
  private static final TokenSet LEFT_PARENTHESES = TokenSet.create(chLPAREN, chLBRACKET);
  private static final TokenSet RIGHT_PARENTHESES = TokenSet.create(chRPAREN, chRBRACKET);
  /** Nodes whose text is kept as written: the formatter never puts white space between their parts. */
  private static final TokenSet VERBATIM = TokenSet.create(STRING, HEREDOC, SHELL_COMMAND);
  private static final TokenSet TAGS = TokenSet.create(PHP_OPENING_TAG, PHP_ECHO_OPENING_TAG, PHP_CLOSING_TAG);

  private final ASTNode myParent;
  private final CommonCodeStyleSettings mySettings;
  private final PhpCodeStyleSettings myPhpSettings;
  private final XmlFormattingPolicy myPolicy;

  PhpSpacingProcessor(ASTNode parentNode, CommonCodeStyleSettings settings, PhpCodeStyleSettings phpSettings, XmlFormattingPolicy policy) {
    myParent = parentNode;
    mySettings = settings;
    myPhpSettings = phpSettings;
    myPolicy = policy;
  }

  /** The spacing between two children of the parent node; null keeps what is written. */
  @Nullable Spacing getSpacing(@Nullable Block child1, @NotNull Block child2) {
    final ASTNode node1 = ASTBlock.getNode(child1);
    final ASTNode node2 = ASTBlock.getNode(child2);
    // A block without a node, or a pair made of the same node, gets no rule.
    if (node1 == null || node2 == null || node1 == node2) return null;
    final IElementType type1 = node1.getElementType();
    final IElementType type2 = node2.getElementType();
    final IElementType parentType = myParent.getElementType();
    // markup keeps its place next to PHP code: the policy's blank lines, and its spaces as written
    if (type1 == HTML || type2 == HTML || type1 == PHP_OUTER_TYPE || type2 == PHP_OUTER_TYPE) {
      // Nothing is fixed here: zero to any number of spaces, line breaks kept, and blank lines
      // capped by the XML policy.
      return Spacing.createSpacing(0, Integer.MAX_VALUE, 0, true, myPolicy.getKeepBlankLines());
    }
    // This check runs right after the markup check and before every other rule. Read-only spacing
    // leaves each gap inside a string, heredoc or shell command untouched, since that white space
    // is part of the text.
    if (VERBATIM.contains(parentType)) return Spacing.getReadOnlySpacing();

    final Spacing tags = tagSpacing(node1, type1, node2, type2);
    if (tags != null) return tags;
    // Blank lines before a doc comment are counted against the statement or member it documents.
    // So the lines required around a method fall before its doc comment, not between the two. When
    // nothing follows the doc comment, or only another comment, the pair falls through to the
    // rules below.
    if (type2 == PhpDocElementTypes.DOC_COMMENT && isStatementList() && !isBrace(type1)) {
      // a doc comment stands apart from what is before it as what it documents does
      final ASTNode documented = FormatterUtil.getNextNonWhitespaceSibling(node2);
      if (documented != null && !isComment(documented.getElementType())) return blankLines(node1, documented);
    }
    if (type1 == LINE_COMMENT || type1 == PhpDocElementTypes.DOC_COMMENT) {
      // Nothing may follow a line comment on its line, and a doc comment also ends its line. So at
      // least one line feed follows, with no spaces.
      return Spacing.createSpacing(0, 0, 1, mySettings.KEEP_LINE_BREAKS, keepBlankLines());
    }
    // a doc comment after "{" starts a line as what it documents does (the braces below)
    if ((isComment(type1) || isComment(type2)) && !(type1 == chLBRACE && type2 == PhpDocElementTypes.DOC_COMMENT)) {
      // Around other comments there is at least one space, but none before ";" or ",". Extra
      // spaces are kept and no line break is forced.
      return Spacing.createSpacing(type2 == opSEMICOLON || type2 == opCOMMA ? 0 : 1, Integer.MAX_VALUE, 0, true, keepBlankLines());
    }
    // the colon before the backed type of an enum, in the header among the class's children
    if (parentType == PhpStubElementTypes.CLASS && (type1 == opCOLON || type2 == opCOLON)) {
      return spaces(type2 == opCOLON ? myPhpSettings.SPACE_BEFORE_COLON_IN_ENUM_BACKED_TYPE
                                     : myPhpSettings.SPACE_AFTER_COLON_IN_ENUM_BACKED_TYPE);
    }
    if (isStatementList() && !isBrace(type1) && !isBrace(type2)) return blankLines(node1, node2);
    if (parentType == SWITCH && isCaseBlock(type2) && !isBrace(type1) || parentType == PhpStubElementTypes.NAMESPACE && type1 == opSEMICOLON) {
      // A case block starts its own line with no blank line required. After the ";" of a namespace
      // without braces, BLANK_LINES_AFTER_PACKAGE blank lines follow.
      final int blankLines = parentType == SWITCH ? 0 : mySettings.BLANK_LINES_AFTER_PACKAGE;
      return Spacing.createSpacing(0, 0, blankLines + 1, mySettings.KEEP_LINE_BREAKS, Math.max(blankLines, keepBlankLines()));
    }

    final Spacing braces = braceSpacing(node1, type1, node2, type2, parentType);
    if (braces != null) return braces;
    final Spacing branches = branchSpacing(node1, type1, node2, type2, parentType);
    if (branches != null) return branches;
    final Spacing parentheses = parenthesesSpacing(type1, type2, parentType);
    if (parentheses != null) return parentheses;
    final Spacing operators = operatorSpacing(type1, type2, parentType);
    if (operators != null) return operators;

    if (type2 == opCOMMA) return spaces(mySettings.SPACE_BEFORE_COMMA);
    if (type1 == opCOMMA) return spacesKeepingLines(mySettings.SPACE_AFTER_COMMA);
    if (type2 == opSEMICOLON) return spaces(parentType == FOR && mySettings.SPACE_BEFORE_SEMICOLON);
    if (type1 == opSEMICOLON && parentType == FOR) return spacesKeepingLines(mySettings.SPACE_AFTER_SEMICOLON);
    final boolean arrow2 = PhpAlignmentProcessor.isArrowOrNullsafeQuestOp(node2) && type1 != opQUEST; // "->", or "?" of "?->"
    // The "->" right after the "?" of "?->" is not a second arrow, so the pair "?", "->" takes no
    // line break. Only a written line break before "->" or "?->" is kept; one after them, or on
    // either side of "::", is removed.
    if (type1 == ARROW || type2 == ARROW || arrow2 || type1 == SCOPE_RESOLUTION || type2 == SCOPE_RESOLUTION) {
      // a call chain may go on the next line; nothing goes around "->", "?->" and "::" on a line
      return Spacing.createSpacing(0, 0, 0, arrow2 && mySettings.KEEP_LINE_BREAKS, 0);
    }
    if (isControlStatement(parentType) && belongsToBody(node2) && !ANY_GROUP_STATEMENT.contains(type2) && type2 != opCOLON) {
      // a body without braces: on the header's line only when the settings keep it there
      return Spacing.createSpacing(1, 1, mySettings.KEEP_CONTROL_STATEMENT_IN_ONE_LINE ? 0 : 1, mySettings.KEEP_LINE_BREAKS, keepBlankLines());
    }
    // the "use" of a closure takes one space after its parameters
    if (type2 == USE_LIST && parentType == PhpStubElementTypes.FUNCTION) return spacesKeepingLines(true);
    // a keyword (but "namespace" of a relative name), and words (names, variables) that would run together, take one space;
    // other pairs keep their spacing
    if (tsKEYWORDS.contains(type1) && type2 != opCOLON && type2 != NAMESPACE_RESOLUTION || endsWithWordChar(node1) && startsWithWordChar(node2)) return spacesKeepingLines(true);
    return null;
  }

  /** Opening and closing tags: the line after "<?php", the spaces inside short echo tags and before "?>". */
  private @Nullable Spacing tagSpacing(@NotNull ASTNode node1, IElementType type1, @NotNull ASTNode node2, IElementType type2) {
    if (type1 == PHP_OPENING_TAG) {
      // A line break after "<?php" comes either from the setting or from a break already written
      // there.
      final boolean lineBreak = myPhpSettings.NEW_LINE_AFTER_PHP_OPENING_TAG || hasLineFeedBetween(node1, node2);
      int blankLines = type2 == PhpStubElementTypes.NAMESPACE ? mySettings.BLANK_LINES_BEFORE_PACKAGE : 0;
      blankLines = Math.max(blankLines, myPhpSettings.BLANK_LINES_AFTER_OPENING_TAG);
      // Without a line break there is exactly one space after the tag, as in "<?php echo". With a
      // break there are blankLines + 1 line feeds. For example, a namespace right after the tag
      // with BLANK_LINES_BEFORE_PACKAGE set to 1 gets one blank line before it.
      return Spacing.createSpacing(1, 1, lineBreak ? blankLines + 1 : 0, mySettings.KEEP_LINE_BREAKS, Math.max(blankLines, keepBlankLines()));
    }
    if (type1 == PHP_ECHO_OPENING_TAG || type2 == PHP_CLOSING_TAG) {
      // A closing tag counts as ending a short echo when the nearest opening tag before it, among
      // its siblings, is "<?=".
      final boolean echo = type1 == PHP_ECHO_OPENING_TAG || openingTagBefore(node2) == PHP_ECHO_OPENING_TAG;
      // Inside "<?= ... ?>" there is one space only when the setting asks for it, otherwise none.
      // Any other "?>" gets one space before it.
      final int spaces = !echo || myPhpSettings.SPACES_WITHIN_SHORT_ECHO_TAGS ? 1 : 0;
      return Spacing.createSpacing(spaces, spaces, 0, true, keepBlankLines());
    }
    // After "?>", and before any tag, the written spaces and line breaks stay.
    if (type1 == PHP_CLOSING_TAG || TAGS.contains(type2)) return Spacing.createSpacing(0, Integer.MAX_VALUE, 0, true, keepBlankLines());
    return null;
  }

  /** The opening tag that the PHP code before the node starts with. */
  private static @Nullable IElementType openingTagBefore(@NotNull ASTNode node) {
    // Only earlier siblings are searched, not the parents' siblings. The nearest tag wins, and
    // finding none gives null.
    for (ASTNode prev = node.getTreePrev(); prev != null; prev = prev.getTreePrev()) {
      if (prev.getElementType() == PHP_OPENING_TAG || prev.getElementType() == PHP_ECHO_OPENING_TAG) return prev.getElementType();
    }
    return null;
  }

  /** The nodes whose children are statements or members: groups of statements, a class body, the file. */
  private boolean isStatementList() {
    return ANY_GROUP_STATEMENT.contains(myParent.getElementType()) || myParent.getElementType() == PhpStubElementTypes.CLASS;
  }

  /** Statements and members each start a line; the blank lines between them follow the settings for what they are. */
  private @NotNull Spacing blankLines(@NotNull ASTNode node1, @NotNull ASTNode node2) {
    final IElementType type1 = node1.getElementType();
    final IElementType type2 = node2.getElementType();
    final boolean inClass = myParent.getElementType() == PhpStubElementTypes.CLASS;
    // Inside a class, the children outside its braces form the header, which reads as words on one
    // line with one space between them.
    if (inClass && (!belongsToBody(node1) || !belongsToBody(node2))) return spacesKeepingLines(true);
    int blankLines = 0;
    if (inClass) {
      // Methods take priority over fields, and fields over constants. For example, a field next to
      // a method uses BLANK_LINES_AROUND_METHOD.
      if (type1 == PhpStubElementTypes.CLASS_METHOD || type2 == PhpStubElementTypes.CLASS_METHOD) blankLines = mySettings.BLANK_LINES_AROUND_METHOD;
      else if (type1 == CLASS_FIELDS || type2 == CLASS_FIELDS) blankLines = mySettings.BLANK_LINES_AROUND_FIELD;
      else if (type1 == CLASS_CONSTANTS || type2 == CLASS_CONSTANTS) blankLines = myPhpSettings.BLANK_LINES_AROUND_CONSTANTS;
    }
    else {
      if (type1 == PhpStubElementTypes.CLASS || type2 == PhpStubElementTypes.CLASS) blankLines = mySettings.BLANK_LINES_AROUND_CLASS;
      if (type1 == PhpStubElementTypes.FUNCTION) blankLines = Math.max(blankLines, myPhpSettings.BLANK_LINES_AFTER_FUNCTION);
      // After an import, this value replaces the one set for classes and functions above. Before
      // an import, the larger value wins.
      if (type1 == USE_LIST) blankLines = type2 == USE_LIST ? myPhpSettings.BLANK_LINES_BETWEEN_IMPORTS : mySettings.BLANK_LINES_AFTER_IMPORTS;
      else if (type2 == USE_LIST) blankLines = Math.max(blankLines, mySettings.BLANK_LINES_BEFORE_IMPORTS);
      if (type2 == RETURN) blankLines = Math.max(blankLines, myPhpSettings.BLANK_LINES_BEFORE_RETURN_STATEMENT);
      // one statement after another on a line stays so only where the settings keep several expressions on a line
      if (blankLines == 0 && mySettings.KEEP_MULTIPLE_EXPRESSIONS_IN_ONE_LINE && !hasLineFeedBetween(node1, node2)) {
        return spacesKeepingLines(true);
      }
    }
    final int keep = inClass ? mySettings.KEEP_BLANK_LINES_IN_DECLARATIONS : keepBlankLines();
    // This asks for at least blankLines + 1 line feeds; for example, a setting of 1 gives two line
    // feeds, which is one blank line. Keeping the larger of blankLines and the keep setting stops
    // a lower keep setting from removing the required lines.
    return Spacing.createSpacing(0, 0, blankLines + 1, mySettings.KEEP_LINE_BREAKS, Math.max(blankLines, keep));
  }

  /**
   * Braces: where the "{" of a class, function, namespace or statement goes by its brace style, and the lines inside a
   * pair of braces.
   */
  private @Nullable Spacing braceSpacing(@NotNull ASTNode node1, IElementType type1, @NotNull ASTNode node2, IElementType type2,
                                         IElementType parentType) {
    // A body is either a "{" directly under a class, namespace, switch or match, or a braced group
    // under something that is not a statement list, such as a function or control statement. A
    // braced block standing among statements is not a body.
    final boolean body = type2 == chLBRACE && (parentType == PhpStubElementTypes.CLASS || parentType == PhpStubElementTypes.NAMESPACE ||
                                               parentType == SWITCH || parentType == MATCH_EXPRESSION) ||
                         isBlockGroupStatement(node2) && !isStatementList();
    if (body) return braceStyle(node2);
    if (!isBrace(type1) && !isBrace(type2)) return null;
    // Only braces that belong to the parent itself are placed here; any other pair goes on to the
    // later rules.
    final ASTNode braces = parentType == PhpStubElementTypes.CLASS || parentType == SWITCH || parentType == MATCH_EXPRESSION ||
                           parentType == PhpStubElementTypes.NAMESPACE || isBlockGroupStatement(myParent) ? myParent : null;
    if (braces == null) return null;
    final boolean inClass = parentType == PhpStubElementTypes.CLASS;
    // The group's own parent tells a function or method body apart from a statement block.
    final boolean keepSimple = inClass ? mySettings.KEEP_SIMPLE_CLASSES_IN_ONE_LINE
                                       : DECLARATIONS.contains(braces.getTreeParent() == null ? null : braces.getTreeParent().getElementType())
                                         ? mySettings.KEEP_SIMPLE_METHODS_IN_ONE_LINE : mySettings.KEEP_SIMPLE_BLOCKS_IN_ONE_LINE;
    // Empty braces "{}" are joined on one line only when simple ones are kept so; otherwise a line
    // feed goes between them.
    if (type1 == chLBRACE && type2 == chRBRACE) return Spacing.createSpacing(0, 0, keepSimple ? 0 : 1, mySettings.KEEP_LINE_BREAKS, 0);
    // When a simple group is kept on one line, there is one space inside each brace and no blank
    // line.
    if (keepSimple && isSimpleGroup(braces)) {
      return Spacing.createSpacing(1, 1, 0, mySettings.KEEP_LINE_BREAKS, 0);
    }
    if (type1 == chLBRACE) {
      final int blankLines = inClass ? mySettings.BLANK_LINES_AFTER_CLASS_HEADER : 0;
      return Spacing.createSpacing(0, 0, blankLines + 1, mySettings.KEEP_LINE_BREAKS,
                                   Math.max(blankLines, inClass ? mySettings.KEEP_BLANK_LINES_IN_DECLARATIONS : myPhpSettings.KEEP_BLANK_LINES_AFTER_LBRACE));
    }
    if (type2 == chRBRACE) {
      final int blankLines = inClass ? mySettings.BLANK_LINES_BEFORE_CLASS_END : 0;
      return Spacing.createSpacing(0, 0, blankLines + 1, mySettings.KEEP_LINE_BREAKS, Math.max(blankLines, mySettings.KEEP_BLANK_LINES_BEFORE_RBRACE));
    }
    return null;
  }

  /** Before the "{" of a body: a space and the same line, or the next line, by the brace style of what the body belongs to. */
  private @NotNull Spacing braceStyle(@NotNull ASTNode body) {
    final IElementType owner = myParent.getElementType();
    final int style;
    final boolean space;
    if (owner == PhpStubElementTypes.CLASS) {
      // An anonymous class is a class directly under a "new" expression.
      final boolean anonymous = myParent.getTreeParent() != null && myParent.getTreeParent().getElementType() == NEW_EXPRESSION;
      style = anonymous ? myPhpSettings.ANONYMOUS_BRACE_STYLE : mySettings.CLASS_BRACE_STYLE;
      space = mySettings.SPACE_BEFORE_CLASS_LBRACE;
    }
    else if (DECLARATIONS.contains(owner)) {
      // A FUNCTION whose parent is not a statement group counts as a closure. One without a parent
      // does not.
      final boolean closure = owner == PhpStubElementTypes.FUNCTION && myParent.getTreeParent() != null &&
                              !ANY_GROUP_STATEMENT.contains(myParent.getTreeParent().getElementType());
      style = closure ? mySettings.LAMBDA_BRACE_STYLE : mySettings.METHOD_BRACE_STYLE;
      space = mySettings.SPACE_BEFORE_METHOD_LBRACE;
    }
    else if (owner == PhpStubElementTypes.NAMESPACE) {
      style = myPhpSettings.NAMESPACE_BRACE_STYLE;
      space = true;
    }
    else {
      style = mySettings.BRACE_STYLE;
      space = owner == IF || owner == ELSE_IF ? mySettings.SPACE_BEFORE_IF_LBRACE
            : owner == ELSE ? mySettings.SPACE_BEFORE_ELSE_LBRACE
            : owner == FOR || owner == FOREACH ? mySettings.SPACE_BEFORE_FOR_LBRACE
            : owner == WHILE ? mySettings.SPACE_BEFORE_WHILE_LBRACE
            : owner == DO_WHILE ? mySettings.SPACE_BEFORE_DO_LBRACE
            : owner == SWITCH || owner == MATCH_EXPRESSION ? mySettings.SPACE_BEFORE_SWITCH_LBRACE
            : owner == TRY ? mySettings.SPACE_BEFORE_TRY_LBRACE
            : owner == CATCH ? mySettings.SPACE_BEFORE_CATCH_LBRACE
            : owner == FINALLY ? mySettings.SPACE_BEFORE_FINALLY_LBRACE
            : true;
    }
    final int spaces = space ? 1 : 0;
    // All three next-line styles give exactly one line feed here, and any written break or blank
    // line is not kept.
    if (style == CommonCodeStyleSettings.NEXT_LINE || style == CommonCodeStyleSettings.NEXT_LINE_SHIFTED ||
        style == CommonCodeStyleSettings.NEXT_LINE_SHIFTED2) {
      return Spacing.createSpacing(0, 0, 1, false, 0);
    }
    if (style == CommonCodeStyleSettings.NEXT_LINE_IF_WRAPPED) {
      // on the next line when the header before it takes more than one line
      final TextRange header = new TextRange(myParent.getStartOffset(), body.getStartOffset());
      // The line feed is placed only when the range from the parent's start to the "{" spans more
      // than one line once formatted. For example, this happens in a method whose parameters wrap.
      return Spacing.createDependentLFSpacing(spaces, spaces, header, false, 0);
    }
    // The "{" ends the header's line with the given spaces, whatever was written.
    return Spacing.createSpacing(spaces, spaces, 0, false, 0);
  }

  /** "else", "elseif", "catch", "finally" and the "while" of a do-while: after a "}" on its line or the next one, by the settings. */
  private @Nullable Spacing branchSpacing(@NotNull ASTNode node1, IElementType type1, @NotNull ASTNode node2, IElementType type2,
                                          IElementType parentType) {
    final boolean onNewLine;
    final boolean space;
    if (parentType == IF && (type2 == ELSE || type2 == ELSE_IF)) {
      onNewLine = mySettings.ELSE_ON_NEW_LINE;
      space = mySettings.SPACE_BEFORE_ELSE_KEYWORD;
    }
    else if (parentType == TRY && type2 == CATCH) {
      onNewLine = mySettings.CATCH_ON_NEW_LINE;
      space = mySettings.SPACE_BEFORE_CATCH_KEYWORD;
    }
    else if (parentType == TRY && type2 == FINALLY) {
      onNewLine = mySettings.FINALLY_ON_NEW_LINE;
      space = mySettings.SPACE_BEFORE_FINALLY_KEYWORD;
    }
    else if (parentType == DO_WHILE && type2 == kwWHILE) {
      onNewLine = mySettings.WHILE_ON_NEW_LINE;
      space = mySettings.SPACE_BEFORE_WHILE_KEYWORD;
    }
    else if (parentType == ELSE && type1 == kwELSE && type2 == IF) {
      // "else if": one word after the other
      return Spacing.createSpacing(1, 1, 0, false, 0);
    }
    else if (isAltSyntaxEndKeyword(type2) || type1 == opCOLON && ANY_GROUP_STATEMENT.contains(type2)) {
      // the statements of the alternative syntax and its "endif" start lines, but for the tags around them
      final boolean tag = getEndingNodeOfType(node1, PHP_OPENING_TAG) != null || startsWith(node2, PHP_CLOSING_TAG);
      return Spacing.createSpacing(1, 1, tag ? 0 : 1, mySettings.KEEP_LINE_BREAKS, keepBlankLines());
    }
    else {
      return null;
    }
    // only a braced body ends on the line of what follows it, or a body that ends with an opening tag
    final ASTNode body = node1;
    if (!isBlockGroupStatement(body) && getEndingNodeOfType(body, chRBRACE) == null) {
      final boolean tag = getEndingNodeOfType(body, PHP_OPENING_TAG) != null;
      return Spacing.createSpacing(1, 1, tag ? 0 : 1, mySettings.KEEP_LINE_BREAKS, keepBlankLines());
    }
    final int spaces = space ? 1 : 0;
    // With keepLineBreaks false, the setting alone decides between "} else" and "else" on the next
    // line.
    return Spacing.createSpacing(spaces, spaces, onNewLine ? 1 : 0, false, 0);
  }

  /** Before "(" of a call, declaration or statement, and inside parentheses and brackets. */
  private @Nullable Spacing parenthesesSpacing(IElementType type1, IElementType type2, IElementType parentType) {
    // Empty "()" or "[]" get no space inside.
    if (LEFT_PARENTHESES.contains(type1) && RIGHT_PARENTHESES.contains(type2)) return Spacing.createSpacing(0, 0, 0, false, 0);
    if (type2 == chLPAREN) {
      final boolean space;
      if (parentType == IF || parentType == ELSE_IF) space = mySettings.SPACE_BEFORE_IF_PARENTHESES;
      else if (parentType == WHILE || parentType == DO_WHILE) space = mySettings.SPACE_BEFORE_WHILE_PARENTHESES;
      else if (parentType == FOR || parentType == FOREACH) space = mySettings.SPACE_BEFORE_FOR_PARENTHESES;
      else if (parentType == SWITCH || parentType == MATCH_EXPRESSION) space = mySettings.SPACE_BEFORE_SWITCH_PARENTHESES;
      else if (parentType == CATCH) space = mySettings.SPACE_BEFORE_CATCH_PARENTHESES;
      else if (CALLS.contains(parentType) || BUILT_IN_FUNCTIONS.contains(parentType)) space = mySettings.SPACE_BEFORE_METHOD_CALL_PARENTHESES;
      else if (DECLARATIONS.contains(parentType)) {
        // The "(" follows "function" in a closure or "fn" in a short closure; otherwise it follows
        // the declared name.
        space = type1 == kwFUNCTION ? myPhpSettings.SPACE_BEFORE_CLOSURE_LEFT_PARENTHESIS
              : type1 == kwFN ? myPhpSettings.SPACE_BEFORE_SHORT_CLOSURE_LEFT_PARENTHESIS
              : mySettings.SPACE_BEFORE_METHOD_PARENTHESES;
      }
      else if (parentType == USE_LIST || parentType == DECLARE) space = true;
      else space = false;
      // "use (" and "declare (" always take one space, and any other "(" not listed above takes
      // none.
      return spaces(space);
    }
    // A "[" outside an array literal, as in "$a[0]", takes no space before it.
    if (type2 == chLBRACKET && parentType != ARRAY_CREATION_EXPRESSION) return spaces(false);
    // From here on, the pair lies just inside a parenthesis or bracket.
    if (!LEFT_PARENTHESES.contains(type1) && !RIGHT_PARENTHESES.contains(type2)) return null;
    final boolean space;
    if (parentType == IF || parentType == ELSE_IF) space = mySettings.SPACE_WITHIN_IF_PARENTHESES;
    else if (parentType == WHILE || parentType == DO_WHILE) space = mySettings.SPACE_WITHIN_WHILE_PARENTHESES;
    else if (parentType == FOR || parentType == FOREACH) space = mySettings.SPACE_WITHIN_FOR_PARENTHESES;
    else if (parentType == SWITCH || parentType == MATCH_EXPRESSION) space = mySettings.SPACE_WITHIN_SWITCH_PARENTHESES;
    else if (parentType == CATCH) space = mySettings.SPACE_WITHIN_CATCH_PARENTHESES;
    else if (CALLS.contains(parentType) || BUILT_IN_FUNCTIONS.contains(parentType)) space = mySettings.SPACE_WITHIN_METHOD_CALL_PARENTHESES;
    else if (DECLARATIONS.contains(parentType)) space = mySettings.SPACE_WITHIN_METHOD_PARENTHESES;
    else if (parentType == ARRAY_CREATION_EXPRESSION) space = mySettings.SPACE_WITHIN_ARRAY_INITIALIZER_BRACES;
    else if (parentType == PARENTHESIZED_EXPRESSION) space = mySettings.SPACE_WITHIN_PARENTHESES;
    else if (type1 == chLBRACKET || type2 == chRBRACKET) space = mySettings.SPACE_WITHIN_BRACKETS;
    else space = false;
    return spacesKeepingLines(space);
  }

  /** Around binary, assignment, ternary and unary operators, casts and the colon of a return type. */
  private @Nullable Spacing operatorSpacing(IElementType type1, IElementType type2, IElementType parentType) {
    if (parentType == TERNARY_EXPRESSION) {
      // This is the "?:" of a short ternary.
      if (type1 == opQUEST && type2 == opCOLON) return spaces(myPhpSettings.SPACE_BETWEEN_TERNARY_QUEST_AND_COLON);
      if (type2 == opQUEST) return spacesKeepingLines(mySettings.SPACE_BEFORE_QUEST);
      if (type1 == opQUEST) return spacesKeepingLines(mySettings.SPACE_AFTER_QUEST);
      if (type2 == opCOLON) return spacesKeepingLines(mySettings.SPACE_BEFORE_COLON);
      if (type1 == opCOLON) return spacesKeepingLines(mySettings.SPACE_AFTER_COLON);
    }
    if (DECLARATIONS.contains(parentType) && (type1 == opCOLON || type2 == opCOLON)) {
      return spaces(type2 == opCOLON ? myPhpSettings.SPACE_BEFORE_COLON_IN_RETURN_TYPE : myPhpSettings.SPACE_AFTER_COLON_IN_RETURN_TYPE);
    }
    if (parentType == PARAMETER_LIST && (type1 == opCOLON || type2 == opCOLON)) {
      return spaces(type2 == opCOLON ? myPhpSettings.SPACE_BEFORE_COLON_IN_NAMED_ARGUMENT : myPhpSettings.SPACE_AFTER_COLON_IN_NAMED_ARGUMENT);
    }
    // In the "?int" of a nullable type there is no space after "?".
    if ((parentType == RETURN_TYPE || parentType == PARAMETER_TYPE || parentType == FIELD_TYPE) && type1 == opQUEST) return spaces(false);
    if (parentType == UNARY_EXPRESSION && type1 == opNOT) return spaces(myPhpSettings.SPACE_AFTER_UNARY_NOT);
    if ((parentType == UNARY_EXPRESSION || parentType == POSTFIX_EXPRESSION) &&
        (isPlusMinusUnaryOperator(type1) || isPlusMinusUnaryOperator(type2) || type1 == opBIT_NOT)) {
      return spaces(mySettings.SPACE_AROUND_UNARY_OPERATOR);
    }
    if (parentType == CAST_EXPRESSION && isCastOperator(type1)) return spaces(mySettings.SPACE_AFTER_TYPE_CAST);
    // The operator may be on either side of the pair. In "$a + $b", both "$a","+" and "+","$b"
    // reach it and take the same setting.
    final IElementType operator = isOperator(type2) ? type2 : isOperator(type1) ? type1 : null;
    if (operator == null) return null;
    final boolean space;
    if (isAssignmentOperator(operator)) {
      space = parentType == DECLARE_DIRECTIVE ? myPhpSettings.SPACE_AROUND_ASSIGNMENT_IN_DECLARE : mySettings.SPACE_AROUND_ASSIGNMENT_OPERATORS;
    }
    else if (operator == opHASH_ARRAY) space = mySettings.SPACE_AROUND_ASSIGNMENT_OPERATORS;
    else if (isLogicalOperator(operator) || operator == opLIT_AND || operator == opLIT_OR || operator == opLIT_XOR) {
      space = mySettings.SPACE_AROUND_LOGICAL_OPERATORS;
    }
    else if (isEqualityOperator(operator) || operator == opSPACESHIP) space = mySettings.SPACE_AROUND_EQUALITY_OPERATORS;
    else if (isComparisonOperator(operator)) space = mySettings.SPACE_AROUND_RELATIONAL_OPERATORS;
    else if (isAdditiveOperator(operator)) space = mySettings.SPACE_AROUND_ADDITIVE_OPERATORS;
    else if (isMultiplicativeOperator(operator)) space = mySettings.SPACE_AROUND_MULTIPLICATIVE_OPERATORS;
    else if (isBitwiseOperator(operator)) space = mySettings.SPACE_AROUND_BITWISE_OPERATORS;
    else if (isShiftOperator(operator)) space = mySettings.SPACE_AROUND_SHIFT_OPERATORS;
    else if (operator == opCONCAT) space = myPhpSettings.CONCAT_SPACES;
    else space = operator != opCOALESCE || myPhpSettings.SPACES_AROUND_NULL_COALESCE_OPERATOR;
    return spacesKeepingLines(space);
  }

  /**
   * An operator between two operands: an assignment (also of a key to its value, a default value to a parameter) anywhere,
   * another operator in a binary expression ("&" before a parameter or variable is a reference, not an operator).
   */
  private boolean isOperator(IElementType type) {
    return isAssignmentOperator(type) || type == opHASH_ARRAY ||
           BINARY_EXPRESSIONS.contains(myParent.getElementType()) &&
           (BINARY_OPERATORS.contains(type) || type == opCOALESCE || type == kwINSTANCEOF || type == opSPACESHIP);
  }

  private static boolean isBrace(IElementType type) {
    return type == chLBRACE || type == chRBRACE;
  }

  private int keepBlankLines() {
    return mySettings.KEEP_BLANK_LINES_IN_CODE;
  }

  private static @NotNull Spacing spaces(boolean space) {
    final int spaces = space ? 1 : 0;
    // Unlike spacesKeepingLines, this removes a written line break; for example, an "if" and a "("
    // on separate lines are joined.
    return Spacing.createSpacing(spaces, spaces, 0, false, 0);
  }

  private @NotNull Spacing spacesKeepingLines(boolean space) {
    final int spaces = space ? 1 : 0;
    // Written line breaks stay only when KEEP_LINE_BREAKS is set, with at most
    // KEEP_BLANK_LINES_IN_CODE blank lines.
    return Spacing.createSpacing(spaces, spaces, 0, mySettings.KEEP_LINE_BREAKS, keepBlankLines());
  }

  private static boolean hasLineFeedBetween(@NotNull ASTNode node1, @NotNull ASTNode node2) {
    // Only the siblings strictly between the two nodes are checked. If node2 is not a later
    // sibling, the walk runs to the last sibling.
    for (ASTNode node = node1.getTreeNext(); node != null && node != node2; node = node.getTreeNext()) {
      if (node.textContains('\n')) return true;
    }
    return false;
  }

  private static boolean endsWithWordChar(@NotNull ASTNode node) {
    final CharSequence text = node.getChars();
    return text.length() > 0 && isWordChar(text.charAt(text.length() - 1));
  }

  private static boolean startsWithWordChar(@NotNull ASTNode node) {
    final CharSequence text = node.getChars();
    // "$" starts a word but never ends one. So "Foo" followed by "$bar" takes a space, as in a
    // typed parameter.
    return text.length() > 0 && (isWordChar(text.charAt(0)) || text.charAt(0) == '$');
  }

  private static boolean isWordChar(char c) {
    // Character.isLetterOrDigit accepts any Unicode letter or digit.
    return Character.isLetterOrDigit(c) || c == '_';
  }
}
