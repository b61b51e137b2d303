// Stand-in for the IDE platform's CommonCodeStyleSettings: the code style options every language shares.
package com.intellij.psi.codeStyle;

import com.intellij.lang.Language;
import org.jetbrains.annotations.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CommonCodeStyleSettings {
  public static final int END_OF_LINE = 1;
  public static final int NEXT_LINE = 2;
  public static final int NEXT_LINE_SHIFTED = 3;
  public static final int NEXT_LINE_SHIFTED2 = 4;
  public static final int NEXT_LINE_IF_WRAPPED = 5;

  public static final int DO_NOT_WRAP = 0x00;
  public static final int WRAP_AS_NEEDED = 0x01;
  public static final int WRAP_ALWAYS = 0x02;
  public static final int WRAP_ON_EVERY_ITEM = 0x04;
  public static final int CHOP_DOWN_IF_LONG = WRAP_ON_EVERY_ITEM | WRAP_AS_NEEDED;

  public static final int DO_NOT_FORCE = 0;
  public static final int FORCE_BRACES_IF_MULTILINE = 1;
  public static final int FORCE_BRACES_ALWAYS = 3;

  @Retention(RetentionPolicy.RUNTIME)
  public @interface BraceStyleConstant {
  }

  @Retention(RetentionPolicy.RUNTIME)
  public @interface WrapConstant {
  }

  private final Language myLanguage;

  public CommonCodeStyleSettings(@Nullable Language language) {
    myLanguage = language;
  }

  public @Nullable Language getLanguage() { return myLanguage; }

  public int BRACE_STYLE = END_OF_LINE;
  public int CLASS_BRACE_STYLE = END_OF_LINE;
  public int METHOD_BRACE_STYLE = END_OF_LINE;
  public int BLANK_LINES_AROUND_FIELD = 0;
  public int BLANK_LINES_AROUND_METHOD = 1;
  public int KEEP_BLANK_LINES_IN_CODE = 2;

  public int BLANK_LINES_AFTER_CLASS_HEADER = 0;
  public int BLANK_LINES_AFTER_PACKAGE = 0;
  public int BLANK_LINES_AROUND_CLASS = 1;
  public int BLANK_LINES_AROUND_FIELD_IN_INTERFACE = 0;
  public int BLANK_LINES_AROUND_METHOD_IN_INTERFACE = 1;
  public int BLANK_LINES_BEFORE_CLASS_END = 0;
  public int BLANK_LINES_BEFORE_PACKAGE = 0;
  public int BLANK_LINES_BEFORE_METHOD_BODY = 0;
  public int BLANK_LINES_AFTER_IMPORTS = 1;
  public int BLANK_LINES_BEFORE_IMPORTS = 1;
  public int KEEP_BLANK_LINES_BEFORE_RBRACE = 2;
  public int KEEP_BLANK_LINES_IN_DECLARATIONS = 2;
  public int RIGHT_MARGIN = -1;
  public int ARRAY_INITIALIZER_WRAP = DO_NOT_WRAP;
  public int ASSIGNMENT_WRAP = DO_NOT_WRAP;
  public int BINARY_OPERATION_WRAP = DO_NOT_WRAP;
  public int CALL_PARAMETERS_WRAP = DO_NOT_WRAP;
  public int EXTENDS_KEYWORD_WRAP = DO_NOT_WRAP;
  public int EXTENDS_LIST_WRAP = DO_NOT_WRAP;
  public int FOR_STATEMENT_WRAP = DO_NOT_WRAP;
  public int METHOD_CALL_CHAIN_WRAP = DO_NOT_WRAP;
  public int METHOD_PARAMETERS_WRAP = DO_NOT_WRAP;
  public boolean MODIFIER_LIST_WRAP;
  public int TERNARY_OPERATION_WRAP = DO_NOT_WRAP;
  public boolean PARENTHESES_EXPRESSION_LPAREN_WRAP = false;
  public boolean PARENTHESES_EXPRESSION_RPAREN_WRAP = false;
  public int DOWHILE_BRACE_FORCE = DO_NOT_FORCE;
  public int FOR_BRACE_FORCE = DO_NOT_FORCE;
  public int IF_BRACE_FORCE = DO_NOT_FORCE;
  public int WHILE_BRACE_FORCE = DO_NOT_FORCE;
  public int LAMBDA_BRACE_STYLE = END_OF_LINE;
  public boolean ALIGN_MULTILINE_BINARY_OPERATION;
  public boolean ALIGN_MULTILINE_CHAINED_METHODS;
  public boolean ALIGN_MULTILINE_EXTENDS_LIST;
  public boolean ALIGN_MULTILINE_FOR;
  public boolean ALIGN_MULTILINE_PARAMETERS_IN_CALLS;
  public boolean ARRAY_INITIALIZER_LBRACE_ON_NEXT_LINE;
  public boolean ARRAY_INITIALIZER_RBRACE_ON_NEXT_LINE;
  public boolean BINARY_OPERATION_SIGN_ON_NEXT_LINE;
  public boolean CALL_PARAMETERS_LPAREN_ON_NEXT_LINE;
  public boolean CALL_PARAMETERS_RPAREN_ON_NEXT_LINE;
  public boolean CATCH_ON_NEW_LINE;
  public boolean ELSE_ON_NEW_LINE;
  public boolean FINALLY_ON_NEW_LINE;
  public boolean WHILE_ON_NEW_LINE;
  public boolean FOR_STATEMENT_LPAREN_ON_NEXT_LINE;
  public boolean FOR_STATEMENT_RPAREN_ON_NEXT_LINE;
  public boolean METHOD_PARAMETERS_LPAREN_ON_NEXT_LINE;
  public boolean METHOD_PARAMETERS_RPAREN_ON_NEXT_LINE;
  public boolean PLACE_ASSIGNMENT_SIGN_ON_NEXT_LINE;
  public boolean PREFER_PARAMETERS_WRAP;
  public boolean KEEP_CONTROL_STATEMENT_IN_ONE_LINE;
  public boolean KEEP_FIRST_COLUMN_COMMENT;
  public boolean WRAP_COMMENTS;
  public boolean LINE_COMMENT_ADD_SPACE;
  public boolean SPACE_AROUND_UNARY_OPERATOR;
  public boolean SPACE_BEFORE_COMMA;
  public boolean SPACE_BEFORE_SEMICOLON;
  public boolean SPACE_AFTER_SEMICOLON = true;
  public boolean SPACE_BEFORE_METHOD_CALL_PARENTHESES;
  public boolean SPACE_BEFORE_METHOD_PARENTHESES;
  public boolean SPACE_WITHIN_ARRAY_INITIALIZER_BRACES;
  public boolean SPACE_WITHIN_CATCH_PARENTHESES;
  public boolean SPACE_WITHIN_FOR_PARENTHESES;
  public boolean SPACE_WITHIN_IF_PARENTHESES;
  public boolean SPACE_WITHIN_METHOD_CALL_PARENTHESES;
  public boolean SPACE_WITHIN_METHOD_PARENTHESES;
  public boolean SPACE_WITHIN_PARENTHESES;
  public boolean SPACE_WITHIN_SWITCH_PARENTHESES;
  public boolean SPACE_WITHIN_TRY_PARENTHESES;
  public boolean SPACE_WITHIN_WHILE_PARENTHESES;
  public boolean SPACE_BEFORE_ARRAY_INITIALIZER_LBRACE;
  public boolean KEEP_SIMPLE_METHODS_IN_ONE_LINE;
  public boolean KEEP_SIMPLE_CLASSES_IN_ONE_LINE;
  public boolean KEEP_SIMPLE_LAMBDAS_IN_ONE_LINE;
  public boolean KEEP_SIMPLE_BLOCKS_IN_ONE_LINE;
  public boolean KEEP_MULTIPLE_EXPRESSIONS_IN_ONE_LINE;
  public boolean ALIGN_GROUP_FIELD_DECLARATIONS;
  public boolean ALIGN_MULTILINE_ARRAY_INITIALIZER_EXPRESSION;
  public boolean ALIGN_MULTILINE_TERNARY_OPERATION;
  public boolean ALIGN_MULTILINE_ASSIGNMENT;
  public boolean ALIGN_MULTILINE_METHOD_BRACKETS;
  public boolean ALIGN_MULTILINE_PARENTHESIZED_EXPRESSION;
  public boolean ALIGN_MULTILINE_THROWS_LIST;
  public boolean ALIGN_MULTILINE_RESOURCES;
  public boolean SPACE_WITHIN_BRACES;
  public boolean TERNARY_OPERATION_SIGNS_ON_NEXT_LINE;
  public boolean SPACE_WITHIN_BRACKETS;
  public boolean ALIGN_MULTILINE_PARAMETERS = true;
  public boolean KEEP_LINE_BREAKS = true;
  public boolean SPACE_AFTER_COMMA = true;
  public boolean SPACE_AFTER_TYPE_CAST = true;
  public boolean SPACE_AROUND_ADDITIVE_OPERATORS = true;
  public boolean SPACE_AROUND_ASSIGNMENT_OPERATORS = true;
  public boolean SPACE_AROUND_BITWISE_OPERATORS = true;
  public boolean SPACE_AROUND_EQUALITY_OPERATORS = true;
  public boolean SPACE_AROUND_LOGICAL_OPERATORS = true;
  public boolean SPACE_AROUND_MULTIPLICATIVE_OPERATORS = true;
  public boolean SPACE_AROUND_RELATIONAL_OPERATORS = true;
  public boolean SPACE_AROUND_SHIFT_OPERATORS = true;
  public boolean SPACE_BEFORE_CATCH_PARENTHESES = true;
  public boolean SPACE_BEFORE_DO_LBRACE = true;
  public boolean SPACE_BEFORE_ELSE_LBRACE = true;
  public boolean SPACE_BEFORE_FOR_LBRACE = true;
  public boolean SPACE_BEFORE_FOR_PARENTHESES = true;
  public boolean SPACE_BEFORE_IF_LBRACE = true;
  public boolean SPACE_BEFORE_IF_PARENTHESES = true;
  public boolean SPACE_BEFORE_SWITCH_LBRACE = true;
  public boolean SPACE_BEFORE_SWITCH_PARENTHESES = true;
  public boolean SPACE_BEFORE_TRY_PARENTHESES = true;
  public boolean SPACE_BEFORE_WHILE_LBRACE = true;
  public boolean SPACE_BEFORE_WHILE_PARENTHESES = true;
  public boolean SPECIAL_ELSE_IF_TREATMENT = true;
  public boolean INDENT_CASE_FROM_SWITCH = true;
  public boolean SPACE_AFTER_COLON = true;
  public boolean SPACE_AFTER_QUEST = true;
  public boolean SPACE_BEFORE_COLON = true;
  public boolean SPACE_BEFORE_QUEST = true;
  public boolean SPACE_BEFORE_ELSE_KEYWORD = true;
  public boolean SPACE_BEFORE_METHOD_LBRACE = true;
  public boolean SPACE_BEFORE_CLASS_LBRACE = true;
  public boolean SPACE_BEFORE_TRY_LBRACE = true;
  public boolean SPACE_BEFORE_CATCH_LBRACE = true;
  public boolean SPACE_BEFORE_FINALLY_LBRACE = true;
  public boolean SPACE_BEFORE_CATCH_KEYWORD = true;
  public boolean SPACE_BEFORE_FINALLY_KEYWORD = true;
  public boolean SPACE_BEFORE_WHILE_KEYWORD = true;
  public boolean INDENT_BREAK_FROM_CASE = true;
  public boolean LINE_COMMENT_AT_FIRST_COLUMN = true;
  public boolean BLOCK_COMMENT_AT_FIRST_COLUMN = true;

  private IndentOptions myIndentOptions;

  /** The indent options of the language, made on first request. */
  public @org.jetbrains.annotations.NotNull IndentOptions getIndentOptions() {
    if (myIndentOptions == null) myIndentOptions = new IndentOptions();
    return myIndentOptions;
  }

  public @Nullable IndentOptions initIndentOptions() { return getIndentOptions(); }

  public static class IndentOptions implements Cloneable {
    public static final IndentOptions DEFAULT_INDENT_OPTIONS = new IndentOptions();

    public int INDENT_SIZE = 4;
    public int CONTINUATION_INDENT_SIZE = 8;
    public int TAB_SIZE = 4;
    public boolean USE_TAB_CHARACTER = false;
    public boolean SMART_TABS = false;
    public int LABEL_INDENT_SIZE = 0;
    public boolean LABEL_INDENT_ABSOLUTE = false;
    public boolean USE_RELATIVE_INDENTS = false;
    public boolean KEEP_INDENTS_ON_EMPTY_LINES = false;

    /**
     * Always false in this stub; on the platform an IndentOptions can be marked to override the
     * language's options.
     */
    public boolean isOverrideLanguageOptions() { return false; }

    public void copyFrom(@org.jetbrains.annotations.NotNull IndentOptions other) {
      INDENT_SIZE = other.INDENT_SIZE;
      CONTINUATION_INDENT_SIZE = other.CONTINUATION_INDENT_SIZE;
      TAB_SIZE = other.TAB_SIZE;
      USE_TAB_CHARACTER = other.USE_TAB_CHARACTER;
      SMART_TABS = other.SMART_TABS;
      LABEL_INDENT_SIZE = other.LABEL_INDENT_SIZE;
      LABEL_INDENT_ABSOLUTE = other.LABEL_INDENT_ABSOLUTE;
      USE_RELATIVE_INDENTS = other.USE_RELATIVE_INDENTS;
      KEEP_INDENTS_ON_EMPTY_LINES = other.KEEP_INDENTS_ON_EMPTY_LINES;
    }

    @Override
    public IndentOptions clone() {
      try {
        return (IndentOptions)super.clone();
      }
      catch (CloneNotSupportedException e) {
        throw new IllegalStateException(e);
      }
    }
  }
}
