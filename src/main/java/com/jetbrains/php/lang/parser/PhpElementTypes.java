package com.jetbrains.php.lang.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.ILazyParseableElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocStubElementTypes;
import com.jetbrains.php.lang.lexer.PhpCodeFragmentLexer;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpElementType;
import com.jetbrains.php.lang.psi.elements.impl.GroupStatementImpl;
import com.jetbrains.php.lang.psi.stubs.PhpClassConstantsListElementType;
import com.jetbrains.php.lang.psi.stubs.PhpClassFieldsListElementType;
import com.jetbrains.php.lang.psi.stubs.PhpUseListElementType;

import org.jetbrains.annotations.NotNull;

/**
 * The element types of the PHP syntax tree: every node the parser builds, the sets callers test
 * nodes against, and the lazily parsed group statement and code fragment roots.
 */
public interface PhpElementTypes extends PhpStubElementTypes
{
	/**
	 * Returned by parsing routines that consumed nothing; never a node of the tree.
	 */
	IElementType EMPTY_INPUT = new PhpElementType("Empty input");
	IElementType PHP_OUTER_TYPE = new PhpElementType("PHP outer");
	IElementType HTML = new PhpElementType("HTML");

	// statements
	IElementType STATEMENT = new PhpElementType("Statement");
	IElementType CONSTANTS = new PhpElementType("Constants");
	IElementType ECHO = new PhpElementType("Echo");
	IElementType IF = new PhpElementType("If");
	IElementType ELSE_IF = new PhpElementType("Else if");
	IElementType ELSE = new PhpElementType("Else");
	IElementType WHILE = new PhpElementType("While");
	IElementType DO_WHILE = new PhpElementType("Do while");
	IElementType FOR = new PhpElementType("For");
	IElementType FOREACH = new PhpElementType("Foreach");
	IElementType SWITCH = new PhpElementType("Switch");
	IElementType CASE = new PhpElementType("Case");
	IElementType CASE_DEFAULT = new PhpElementType("Case default");
	IElementType BREAK = new PhpElementType("Break");
	IElementType CONTINUE = new PhpElementType("Continue");
	IElementType RETURN = new PhpElementType("Return");
	IElementType GLOBAL = new PhpElementType("Global");
	IElementType STATIC_STATEMENT = new PhpElementType("Static");
	IElementType UNSET = new PhpElementType("Unset");
	IElementType DECLARE = new PhpElementType("Declare");
	IElementType DECLARE_DIRECTIVE = new PhpElementType("Declare directive");
	IElementType TRY = new PhpElementType("Try");
	IElementType CATCH = new PhpElementType("Catch");
	IElementType FINALLY = new PhpElementType("Finally");
	IElementType THROW = new PhpElementType("Throw");
	IElementType GOTO = new PhpElementType("Goto");
	IElementType GOTO_LABEL = new PhpElementType("Goto label");
	/**
	 * Shares the debug name of GROUP_STATEMENT but is a distinct type; tests meant to cover both
	 * brace forms use ANY_GROUP_STATEMENT.
	 */
	IElementType NON_LAZY_GROUP_STATEMENT = new PhpElementType("Group statement");

	/**
	 * A brace block. The parser collapses it unparsed; its statements are parsed from its own text,
	 * lexed from the script state, when the node's children are first asked for.
	 */
	ILazyParseableElementType GROUP_STATEMENT = new ILazyParseableElementType("Group statement", PhpLanguage.INSTANCE) {
		@Override
		public ASTNode createNode(CharSequence text) {
			// The node starts out holding only the block's text; it has children only once
			// doParseContents has run.
			return new GroupStatementImpl(text);
		}

		@Override
		protected ASTNode doParseContents(@NotNull ASTNode chameleon, @NotNull PsiElement psi) {
			Project project = psi.getProject();
			Lexer lexer = new PhpCodeFragmentLexer(project);
			// The builder sees only the block's own characters, so every offset it reports is
			// relative to the block's start, not to the file.
			PsiBuilder builder = PsiBuilderFactory.getInstance().createBuilder(project, chameleon, lexer, getLanguage(), chameleon.getChars());
			// The block type itself is passed as the root type, and the returned children take the
			// place of the chameleon's unparsed text.
			return PhpPsiParser.parseBlockDeep(project, this, builder);
		}
	};

	// names and references
	IElementType NS_REFERENCE = new PhpElementType("Namespace reference");
	IElementType CLASS_REFERENCE = new PhpElementType("Class reference");
	IElementType USE_LIST = new PhpUseListElementType("Use list");
	IElementType USE_BRACES = new PhpElementType("Use braces");
	IElementType EXTENDS_LIST = new PhpElementType("Extends list");
	IElementType IMPLEMENTS_LIST = new PhpElementType("Implements list");
	IElementType MODIFIER_LIST = new PhpElementType("Modifier list");
	IElementType CLASS_FIELDS = new PhpClassFieldsListElementType("Class fields");
	IElementType CLASS_CONSTANTS = new PhpClassConstantsListElementType("Class constants");
	IElementType BACKED_ENUM_TYPE = new PhpElementType("Backed enum type");
	IElementType ATTRIBUTES_LIST = new PhpElementType("Attributes list");
	IElementType PARAMETER_LIST = new PhpElementType("Parameter list");
	IElementType PARAMETER_DEFAULT_VALUE = new PhpElementType("Parameter default value");
	IElementType PARAMETER_TYPE = new PhpElementType("Parameter type");
	IElementType RETURN_TYPE = new PhpElementType("Return type");
	IElementType FIELD_TYPE = new PhpElementType("Field type");
	IElementType FUNCTION_CALL = new PhpElementType("Function call");
	IElementType METHOD_REFERENCE = new PhpElementType("Method reference");
	IElementType FIELD_REFERENCE = new PhpElementType("Field reference");
	IElementType CLASS_CONSTANT_REFERENCE = new PhpElementType("Class constant reference");
	IElementType CONSTANT_REF = new PhpElementType("Constant reference");
	IElementType CALLABLE_FUNCTION = new PhpElementType("Callable function");
	IElementType CALLABLE_METHOD = new PhpElementType("Callable method");

	// expressions
	IElementType EXPRESSION = new PhpElementType("Expression");
	IElementType CLOSURE = new PhpElementType("Closure");
	IElementType NUMBER = new PhpElementType("Number");
	IElementType STRING = new PhpElementType("String");
	IElementType HEREDOC = new PhpElementType("Heredoc");
	IElementType SHELL_COMMAND = new PhpElementType("Shell command");
	IElementType STATIC_SCALAR = new PhpElementType("Static scalar");
	IElementType COMMON_SCALAR = new PhpElementType("Common scalar");
	IElementType ARRAY_CREATION_EXPRESSION = new PhpElementType("Array creation expression");
	IElementType ARRAY_VALUE = new PhpElementType("Array value");
	IElementType ARRAY_KEY = new PhpElementType("Array key");
	IElementType HASH_ARRAY_ELEMENT = new PhpElementType("Hash array element");
	IElementType ARRAY_ACCESS_EXPRESSION = new PhpElementType("Array access expression");
	IElementType ARRAY_INDEX = new PhpElementType("Array index");
	IElementType NEW_EXPRESSION = new PhpElementType("New expression");
	IElementType CLONE_EXPRESSION = new PhpElementType("Clone expression");
	IElementType PARENTHESIZED_EXPRESSION = new PhpElementType("Parenthesized expression");
	IElementType ASSIGNMENT_EXPRESSION = new PhpElementType("Assignment expression");
	IElementType SELF_ASSIGNMENT_EXPRESSION = new PhpElementType("Self assignment expression");
	IElementType MULTIASSIGNMENT_EXPRESSION = new PhpElementType("Multiassignment expression");
	IElementType TERNARY_EXPRESSION = new PhpElementType("Ternary expression");
	IElementType COALESCE_EXPRESSION = new PhpElementType("Coalesce expression");
	IElementType LOGICAL_EXPRESSION = new PhpElementType("Logical expression");
	IElementType LITERAL_LOGICAL_EXPRESSION = new PhpElementType("Literal logical expression");
	IElementType BIT_EXPRESSION = new PhpElementType("Bit expression");
	IElementType EQUALITY_EXPRESSION = new PhpElementType("Equality expression");
	IElementType INSTANCEOF_EXPRESSION = new PhpElementType("Instanceof expression");
	IElementType ADDITIVE_EXPRESSION = new PhpElementType("Additive expression");
	IElementType MULTIPLICATIVE_EXPRESSION = new PhpElementType("Multiplicative expression");
	IElementType SHIFT_EXPRESSION = new PhpElementType("Shift expression");
	IElementType CONCATENATION_EXPRESSION = new PhpElementType("Concatenation expression");
	IElementType UNARY_EXPRESSION = new PhpElementType("Unary expression");
	IElementType CAST_EXPRESSION = new PhpElementType("Cast expression");
	IElementType POSTFIX_EXPRESSION = new PhpElementType("Postfix expression");
	IElementType INFIX_EXPRESSION = new PhpElementType("Infix expression");
	IElementType INFIX_WRITE_EXPRESSION = new PhpElementType("Infix write expression");
	IElementType SILENCE_EXPRESSION = new PhpElementType("Silence expression");
	IElementType ISSET_EXPRESSION = new PhpElementType("Isset expression");
	IElementType EMPTY_EXPRESSION = new PhpElementType("Empty expression");
	IElementType EVAL_EXPRESSION = new PhpElementType("Eval expression");
	IElementType EXIT_EXPRESSION = new PhpElementType("Exit expression");
	IElementType PRINT_EXPRESSION = new PhpElementType("Print expression");
	IElementType THROW_EXPRESSION = new PhpElementType("Throw expression");
	IElementType YIELD = new PhpElementType("Yield");
	IElementType MATCH_EXPRESSION = new PhpElementType("Match expression");
	IElementType MATCH_ARM = new PhpElementType("Match arm");
	IElementType DEFAULT_MATCH_ARM = new PhpElementType("Default match arm");

	// code fragments: a root parsed on its own, in script mode
	IFileElementType CODE_FRAGMENT = new PhpFragmentElementType("CODE_FRAGMENT", false);
	/**
	 * true selects PhpTypeCodeFragmentParser instead.
	 */
	IFileElementType TYPE_CODE_FRAGMENT = new PhpFragmentElementType("TYPE_CODE_FRAGMENT", true);
	/**
	 * These two roots belong to the regexp languages, not PhpLanguage, and keep the platform's
	 * default parsing for that language.
	 */
	IFileElementType PHP_REGEXP_FILE = new IFileElementType("PHP_REGEXP_FILE", com.jetbrains.php.codeInsight.regexp.PhpRegexpLanguage.INSTANCE);
	IFileElementType PHP_REGEXP_EXTENDED_FILE = new IFileElementType("PHP_REGEXP_EXTENDED_FILE", com.jetbrains.php.codeInsight.regexp.PhpRegexpExtendedLanguage.INSTANCE);

	/**
	 * Lexer comment tokens plus the PhpDoc comment element, so one test covers both kinds of
	 * comment.
	 */
	TokenSet tsCOMMENTS = TokenSet.orSet(PhpTokenTypes.COMMENTS, TokenSet.create(PhpDocStubElementTypes.DOC_COMMENT));

	/**
	 * Ternary and assignment forms are not here; instanceof and ?? are, as two-operand nodes.
	 */
	TokenSet BINARY_EXPRESSIONS = TokenSet.create(CONCATENATION_EXPRESSION, LOGICAL_EXPRESSION, LITERAL_LOGICAL_EXPRESSION, BIT_EXPRESSION,
	                                              EQUALITY_EXPRESSION, INSTANCEOF_EXPRESSION, ADDITIVE_EXPRESSION, MULTIPLICATIVE_EXPRESSION,
	                                              SHIFT_EXPRESSION, COALESCE_EXPRESSION);
	/**
	 * CLONE_EXPRESSION counts as unary: one operand after a keyword.
	 */
	TokenSet UNARY_EXPRESSIONS = TokenSet.create(UNARY_EXPRESSION, CAST_EXPRESSION, POSTFIX_EXPRESSION, INFIX_EXPRESSION, INFIX_WRITE_EXPRESSION,
	                                             CLONE_EXPRESSION);
	TokenSet SCALARS = TokenSet.create(NUMBER, STRING, HEREDOC, STATIC_SCALAR, COMMON_SCALAR);
	TokenSet tsARRAY_EXPRESSIONS = TokenSet.create(ARRAY_CREATION_EXPRESSION, ARRAY_VALUE, ARRAY_KEY, HASH_ARRAY_ELEMENT);
	/**
	 * VARIABLE is inherited from PhpStubElementTypes; MULTIASSIGNMENT_EXPRESSION counts as a
	 * target alongside variables, indexes and members.
	 */
	TokenSet ASSIGNABLE = TokenSet.create(VARIABLE, ARRAY_ACCESS_EXPRESSION, FIELD_REFERENCE, CLASS_CONSTANT_REFERENCE, MULTIASSIGNMENT_EXPRESSION);
	TokenSet ANY_GROUP_STATEMENT = TokenSet.create(GROUP_STATEMENT, NON_LAZY_GROUP_STATEMENT);
	/**
	 * Only whole statements: ELSE_IF, ELSE, CASE, CASE_DEFAULT, CATCH, FINALLY and
	 * DECLARE_DIRECTIVE are left out, so clauses never match. HTML counts as a statement.
	 */
	TokenSet STATEMENTS = TokenSet.create(STATEMENT, CONSTANTS, ECHO, IF, WHILE, DO_WHILE, FOR, FOREACH, SWITCH, BREAK, CONTINUE, RETURN, GLOBAL,
	                                      STATIC_STATEMENT, UNSET, DECLARE, TRY, THROW, GOTO, GOTO_LABEL, GROUP_STATEMENT, NON_LAZY_GROUP_STATEMENT,
	                                      HTML);
	/**
	 * Sets may overlap (ARRAY_ACCESS_EXPRESSION is also in ASSIGNABLE); the union keeps one entry.
	 * Every set must stay below the fields it lists, since an interface field initializer cannot
	 * refer by simple name to a field declared after it. INCLUDE_EXPRESSION is inherited.
	 */
	TokenSet tsEXPRESSIONS = TokenSet.orSet(BINARY_EXPRESSIONS, UNARY_EXPRESSIONS, SCALARS, tsARRAY_EXPRESSIONS, ASSIGNABLE, TokenSet.create(
	  EXPRESSION, CLOSURE, SHELL_COMMAND, ARRAY_ACCESS_EXPRESSION, NEW_EXPRESSION, PARENTHESIZED_EXPRESSION, ASSIGNMENT_EXPRESSION,
	  SELF_ASSIGNMENT_EXPRESSION, TERNARY_EXPRESSION, SILENCE_EXPRESSION, ISSET_EXPRESSION, EMPTY_EXPRESSION, EVAL_EXPRESSION, EXIT_EXPRESSION,
	  PRINT_EXPRESSION, THROW_EXPRESSION, YIELD, MATCH_EXPRESSION, FUNCTION_CALL, METHOD_REFERENCE, CONSTANT_REF, CLASS_REFERENCE,
	  INCLUDE_EXPRESSION));

	/**
	 * A code fragment root: the fragment's text is lexed in script mode and parsed by the fragment parser.
	 */
	final class PhpFragmentElementType extends IFileElementType {
		private final boolean myTypeFragment;

		PhpFragmentElementType(@NotNull String debugName, boolean typeFragment) {
			super(debugName, PhpLanguage.INSTANCE);
			myTypeFragment = typeFragment;
		}

		@Override
		protected ASTNode doParseContents(@NotNull ASTNode chameleon, @NotNull PsiElement psi) {
			Project project = psi.getProject();
			// Same lexer as GROUP_STATEMENT, over the fragment's own text only.
			PsiBuilder builder = PsiBuilderFactory.getInstance()
				.createBuilder(project, chameleon, new PhpCodeFragmentLexer(project), getLanguage(), chameleon.getChars());
			// A new parser for each parse; which kind is fixed when the type is constructed.
			PsiParser parser = myTypeFragment ? new PhpTypeCodeFragmentParser(project) : new PhpExpressionCodeFragmentParser(project);
			return parser.parse(this, builder);
		}
	}
}
