/*
 * Turns a parsed AST node into the PSI element that wraps it, choosing the implementation class by
 * walking one if-else chain over the node's element type, where the first matching branch wins.
 * PhpDoc types are handed to PhpDocPsiCreator, and the doc comment type builds PhpDocCommentImpl;
 * both return at once, while every other branch stores its result and falls to a single return.
 * PHP element types are named unqualified because the class implements PhpElementTypes, and
 * several types share one implementation class. Any type the chain does not name gets a generic
 * PhpPsiElementImpl. No state is kept between calls.
 */
package com.jetbrains.php.lang.parser;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocElementType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocPsiCreator;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.PhpDocCommentImpl;
import com.jetbrains.php.lang.documentation.phpdoc.psi.stubs.PhpDocTagElementType;
import com.jetbrains.php.lang.psi.elements.impl.ArrayAccessExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.ArrayCreationExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.ArrayHashElementImpl;
import com.jetbrains.php.lang.psi.elements.impl.ArrayIndexImpl;
import com.jetbrains.php.lang.psi.elements.impl.AssignmentExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.BinaryExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.CatchImpl;
import com.jetbrains.php.lang.psi.elements.impl.ClassConstImpl;
import com.jetbrains.php.lang.psi.elements.impl.ClassConstantReferenceImpl;
import com.jetbrains.php.lang.psi.elements.impl.ClassReferenceImpl;
import com.jetbrains.php.lang.psi.elements.impl.ConcatenationExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.ConstantImpl;
import com.jetbrains.php.lang.psi.elements.impl.ConstantReferenceImpl;
import com.jetbrains.php.lang.psi.elements.impl.DeclareImpl;
import com.jetbrains.php.lang.psi.elements.impl.DoWhileImpl;
import com.jetbrains.php.lang.psi.elements.impl.ElseIfImpl;
import com.jetbrains.php.lang.psi.elements.impl.ElseImpl;
import com.jetbrains.php.lang.psi.elements.impl.ExtendsListImpl;
import com.jetbrains.php.lang.psi.elements.impl.FieldImpl;
import com.jetbrains.php.lang.psi.elements.impl.FieldReferenceImpl;
import com.jetbrains.php.lang.psi.elements.impl.FinallyImpl;
import com.jetbrains.php.lang.psi.elements.impl.ForImpl;
import com.jetbrains.php.lang.psi.elements.impl.ForeachImpl;
import com.jetbrains.php.lang.psi.elements.impl.FunctionImpl;
import com.jetbrains.php.lang.psi.elements.impl.FunctionReferenceImpl;
import com.jetbrains.php.lang.psi.elements.impl.GlobalImpl;
import com.jetbrains.php.lang.psi.elements.impl.GroupStatementImpl;
import com.jetbrains.php.lang.psi.elements.impl.GroupStatementSimpleImpl;
import com.jetbrains.php.lang.psi.elements.impl.IfImpl;
import com.jetbrains.php.lang.psi.elements.impl.ImplementsListImpl;
import com.jetbrains.php.lang.psi.elements.impl.IncludeImpl;
import com.jetbrains.php.lang.psi.elements.impl.MethodImpl;
import com.jetbrains.php.lang.psi.elements.impl.MethodReferenceImpl;
import com.jetbrains.php.lang.psi.elements.impl.MultiassignmentExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.NewExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.ParameterImpl;
import com.jetbrains.php.lang.psi.elements.impl.ParameterListImpl;
import com.jetbrains.php.lang.psi.elements.impl.ParenthesizedExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpAttributeImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpAttributesListImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpBackedEnumTypeImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpBreakImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpCallableFunctionImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpCallableMethodImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpCaseImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassConstantsListImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassFieldsListImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpContinueImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpDefaultMatchArmImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpDefineImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpEchoStatementImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpEmptyImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpEnumCaseImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpEvalImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpExitImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpFieldTypeImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpGotoImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpGotoLabelImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpIssetImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpMatchArmImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpMatchExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpModifierListImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpNamespaceImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpNamespaceReferenceImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpParameterTypeImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpPrintExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpPromotedFieldParameterImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpPsiElementImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpReturnImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpReturnTypeImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpShellCommandExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpStaticStatementImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpSwitchImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpThrowExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpThrowImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpTraitUseRuleImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpUnsetImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseListImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpYieldImpl;
import com.jetbrains.php.lang.psi.elements.impl.SelfAssignmentExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.StatementImpl;
import com.jetbrains.php.lang.psi.elements.impl.StringLiteralExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.TernaryExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.TryImpl;
import com.jetbrains.php.lang.psi.elements.impl.UnaryExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;
import com.jetbrains.php.lang.psi.elements.impl.WhileImpl;

public class PhpPsiElementCreator implements PhpElementTypes
{
	/**
	 * The node's element type alone decides the result. It is read once, then compared by identity
	 * for single types, by instanceof for the PhpDoc families, and by set membership for the
	 * binary and unary groups. A type that also belongs to a set stops at any earlier identity
	 * branch, so moving a branch can change which class a node gets.
	 */
	public static PsiElement create(final ASTNode node)
	{
		// Left unassigned here, because every PHP branch below, including the final else, assigns
		// it, so the compiler accepts the single return at the end.
		PsiElement psiElement;

		final IElementType type = node.getElementType();

			// Tested before any PHP type, so documentation nodes never reach the PHP branches. The
			// element and tag types are whole families matched with instanceof, while the special
			// tag, method and property types are single constants matched by identity.
			if(type instanceof PhpDocElementType || type instanceof PhpDocTagElementType || type == PhpDocElementTypes.phpDocSpecialTag || type == PhpDocElementTypes.phpDocMethod || type == PhpDocElementTypes.phpDocProperty)
			{
				// Returns directly, bypassing psiElement, so the doc-specific factory alone
				// decides the class for these nodes.
				return PhpDocPsiCreator.createElement(node);
			}
			else if(type == PhpDocElementTypes.DOC_COMMENT)
			{
				// The whole doc comment node is built here rather than in PhpDocPsiCreator, and it
				// also returns early.
				return new PhpDocCommentImpl(node);
			}
			else if(type == VARIABLE)
			{
				psiElement = new VariableImpl(node);
			}
			else if(type == STATEMENT)
			{
				psiElement = new StatementImpl(node);
			}
			else if(type == CONSTANTS)
			{
				// CONSTANTS nodes share StatementImpl with STATEMENT, so a caller telling them
				// apart must check the element type, not the class.
				psiElement = new StatementImpl(node);
			}
			else if(type == ECHO)
			{
				psiElement = new PhpEchoStatementImpl(node);
			}
			else if(type == THROW)
			{
				psiElement = new PhpThrowImpl(node);
			}
			else if(type == NON_LAZY_GROUP_STATEMENT)
			{
				// NON_LAZY_GROUP_STATEMENT gets GroupStatementSimpleImpl, a class distinct from
				// the one used for GROUP_STATEMENT.
				psiElement = new GroupStatementSimpleImpl(node);
			}
			else if(type == GROUP_STATEMENT)
			{
				psiElement = new GroupStatementImpl(null);
			}
			else if(type == SWITCH)
			{
				psiElement = new PhpSwitchImpl(node);
			}
			else if(type == CASE)
			{
				psiElement = new PhpCaseImpl(node);
			}
			else if(type == CASE_DEFAULT)
			{
				// Default cases map to the same PhpCaseImpl as ordinary cases, so the two differ
				// only by the node's element type.
				psiElement = new PhpCaseImpl(node);
			}
			else if(type == ARRAY_CREATION_EXPRESSION)
			{
				psiElement = new ArrayCreationExpressionImpl(node);
			}
			else if(type == HASH_ARRAY_ELEMENT)
			{
				psiElement = new ArrayHashElementImpl(node);
			}
			else if(type == ARRAY_ACCESS_EXPRESSION)
			{
				psiElement = new ArrayAccessExpressionImpl(node);
			}
			else if(type == ARRAY_INDEX)
			{
				psiElement = new ArrayIndexImpl(node);
			}
			else if(type == EXPRESSION || type == CLOSURE)
			{
				// Closures share the general PhpExpressionImpl with plain expressions instead of
				// having a class of their own.
				psiElement = new PhpExpressionImpl(node);
			}
			else if(type == EXIT_EXPRESSION)
			{
				psiElement = new PhpExitImpl(node);
			}
			else if(type == DO_WHILE)
			{
				psiElement = new DoWhileImpl(node);
			}
			else if(type == FUNCTION)
			{
				psiElement = new FunctionImpl(node);
			}
			else if(type == DEFINE)
			{
				// DEFINE nodes get PhpDefineImpl, while CONST nodes below get ConstantImpl; the
				// two are kept separate.
				psiElement = new PhpDefineImpl(node);
			}
			else if(type == CONST)
			{
				psiElement = new ConstantImpl(node);
			}
			else if(type == USE_LIST)
			{
				psiElement = new PhpUseListImpl(node);
			}
			else if(type == USE)
			{
				psiElement = new PhpUseImpl(node);
			}
			else if(type == TRAIT_USE_RULE)
			{
				psiElement = new PhpTraitUseRuleImpl(node);
			}
			else if(type == NS_REFERENCE)
			{
				psiElement = new PhpNamespaceReferenceImpl(node);
			}
			else if(type == PARAMETER_LIST)
			{
				psiElement = new ParameterListImpl(node);
			}
			else if(type == NOT_PROMOTED_PARAMETER)
			{
				// Plain parameters and promoted-field parameters are told apart by element type
				// and get separate classes.
				psiElement = new ParameterImpl(node);
			}
			else if(type == PROMOTED_FIELD_PARAMETER)
			{
				psiElement = new PhpPromotedFieldParameterImpl(node);
			}
			else if(type == RETURN_TYPE)
			{
				psiElement = new PhpReturnTypeImpl(node);
			}
			else if(type == NEW_EXPRESSION)
			{
				psiElement = new NewExpressionImpl(node);
			}
			else if(BINARY_EXPRESSIONS.contains(type))
			{
				// Concatenation is one member of the binary set but gets its own subclass. A
				// CONCATENATION_EXPRESSION node passes the set test, then this check, and yields
				// ConcatenationExpressionImpl, while any other set member yields
				// BinaryExpressionImpl.
				if(type == CONCATENATION_EXPRESSION)
				{
					psiElement = new ConcatenationExpressionImpl(node);
				}
				else
				{
					psiElement = new BinaryExpressionImpl(node);
				}
			}
			else if(UNARY_EXPRESSIONS.contains(type))
			{
				// All members of UNARY_EXPRESSIONS share this one class, whatever their operator.
				psiElement = new UnaryExpressionImpl(node);
			}
			else if(type == PARENTHESIZED_EXPRESSION)
			{
				psiElement = new ParenthesizedExpressionImpl(node);
			}
			else if(type == TERNARY_EXPRESSION)
			{
				psiElement = new TernaryExpressionImpl(node);
			}
			else if(type == SILENCE_EXPRESSION)
			{
				// SILENCE_EXPRESSION reuses UnaryExpressionImpl and is reached here only when the
				// type is not already in UNARY_EXPRESSIONS.
				psiElement = new UnaryExpressionImpl(node);
			}
			else if(type == ASSIGNMENT_EXPRESSION)
			{
				psiElement = new AssignmentExpressionImpl(node);
			}
			else if(type == RETURN)
			{
				psiElement = new PhpReturnImpl(node);
			}
			else if(type == YIELD)
			{
				psiElement = new PhpYieldImpl(node);
			}
			else if(type == SELF_ASSIGNMENT_EXPRESSION)
			{
				psiElement = new SelfAssignmentExpressionImpl(node);
			}
			else if(type == INCLUDE_EXPRESSION)
			{
				psiElement = new IncludeImpl(node);
			}
			else if(type == CLASS_METHOD)
			{
				// Class methods get MethodImpl, separate from the FunctionImpl used for FUNCTION
				// nodes.
				psiElement = new MethodImpl(node);
			}
			else if(type == NAMESPACE)
			{
				psiElement = new PhpNamespaceImpl(node);
			}
			else if(type == CLASS)
			{
				psiElement = new PhpClassImpl(node);
			}
			else if(type == ENUM_CASE)
			{
				psiElement = new PhpEnumCaseImpl(node);
			}
			else if(type == CATCH)
			{
				psiElement = new CatchImpl(node);
			}
			else if(type == FINALLY)
			{
				psiElement = new FinallyImpl(node);
			}
			else if(type == FOREACH)
			{
				psiElement = new ForeachImpl(node);
			}
			else if(type == WHILE)
			{
				psiElement = new WhileImpl(node);
			}
			else if(type == GLOBAL)
			{
				psiElement = new GlobalImpl(node);
			}
			else if(type == STATIC_STATEMENT)
			{
				psiElement = new PhpStaticStatementImpl(node);
			}
			else if(type == MULTIASSIGNMENT_EXPRESSION)
			{
				psiElement = new MultiassignmentExpressionImpl(node);
			}
			else if(type == CLASS_FIELD)
			{
				psiElement = new FieldImpl(node);
			}
			else if(type == CLASS_CONST)
			{
				psiElement = new ClassConstImpl(node);
			}
			else if(type == IF)
			{
				// The if, elseif and else parts are separate node types, each with its own class.
				psiElement = new IfImpl(node);
			}
			else if(type == ELSE_IF)
			{
				psiElement = new ElseIfImpl(node);
			}
			else if(type == ELSE)
			{
				psiElement = new ElseImpl(node);
			}
			else if(type == FOR)
			{
				psiElement = new ForImpl(node);
			}
			else if(type == CLASS_REFERENCE)
			{
				psiElement = new ClassReferenceImpl(node);
			}
			else if(type == FIELD_REFERENCE)
			{
				psiElement = new FieldReferenceImpl(node);
			}
			else if(type == FUNCTION_CALL)
			{
				// FUNCTION_CALL nodes are wrapped as FunctionReferenceImpl; this chain has no
				// separate call class.
				psiElement = new FunctionReferenceImpl(node);
			}
			else if(type == CALLABLE_FUNCTION)
			{
				// CALLABLE_FUNCTION and CALLABLE_METHOD get classes separate from those used for
				// FUNCTION_CALL and METHOD_REFERENCE.
				psiElement = new PhpCallableFunctionImpl(node);
			}
			else if(type == CALLABLE_METHOD)
			{
				psiElement = new PhpCallableMethodImpl(node);
			}
			else if(type == METHOD_REFERENCE)
			{
				psiElement = new MethodReferenceImpl(node);
			}
			else if(type == EXTENDS_LIST)
			{
				psiElement = new ExtendsListImpl(node);
			}
			else if(type == IMPLEMENTS_LIST)
			{
				psiElement = new ImplementsListImpl(node);
			}
			else if(type == CLASS_CONSTANT_REFERENCE)
			{
				psiElement = new ClassConstantReferenceImpl(node);
			}
			else if(type == CONSTANT_REF)
			{
				psiElement = new ConstantReferenceImpl(node);
			}
			else if(type == TRY)
			{
				// TRY nodes get TryImpl, while their CATCH and FINALLY types were matched by their
				// own branches above.
				psiElement = new TryImpl(node);
			}
			else if(type == DECLARE)
			{
				psiElement = new DeclareImpl(node);
			}
			else if(type == STRING)
			{
				psiElement = new StringLiteralExpressionImpl(node);
			}
			else if(type == NUMBER)
			{
				// NUMBER literals get the general PhpExpressionImpl, unlike STRING and HEREDOC,
				// which share StringLiteralExpressionImpl.
				psiElement = new PhpExpressionImpl(node);
			}
			else if(type == HEREDOC)
			{
				psiElement = new StringLiteralExpressionImpl(node);
			}
			else if(type == BREAK)
			{
				psiElement = new PhpBreakImpl(node);
			}
			else if(type == CONTINUE)
			{
				psiElement = new PhpContinueImpl(node);
			}
			else if(type == MODIFIER_LIST)
			{
				psiElement = new PhpModifierListImpl(node);
			}
			else if(type == ISSET_EXPRESSION)
			{
				psiElement = new PhpIssetImpl(node);
			}
			else if(type == EMPTY_EXPRESSION)
			{
				psiElement = new PhpEmptyImpl(node);
			}
			else if(type == EVAL_EXPRESSION)
			{
				psiElement = new PhpEvalImpl(node);
			}
			else if(type == UNSET)
			{
				psiElement = new PhpUnsetImpl(node);
			}
			else if(type == PRINT_EXPRESSION)
			{
				psiElement = new PhpPrintExpressionImpl(node);
			}
			else if(type == THROW_EXPRESSION)
			{
				// THROW_EXPRESSION is a different type from the THROW statement matched near the
				// top, and it gets its own class.
				psiElement = new PhpThrowExpressionImpl(node);
			}
			else if(type == GOTO)
			{
				psiElement = new PhpGotoImpl(node);
			}
			else if(type == GOTO_LABEL)
			{
				psiElement = new PhpGotoLabelImpl(node);
			}
			else if(type == SHELL_COMMAND)
			{
				psiElement = new PhpShellCommandExpressionImpl(node);
			}
			else if(type == PARAMETER_TYPE)
			{
				// Parameter, field and backed-enum type declarations each have their own type
				// wrapper class.
				psiElement = new PhpParameterTypeImpl(node);
			}
			else if(type == FIELD_TYPE)
			{
				psiElement = new PhpFieldTypeImpl(node);
			}
			else if (type == BACKED_ENUM_TYPE)
			{
				psiElement = new PhpBackedEnumTypeImpl(node);
			}
			else if (type == MATCH_EXPRESSION)
			{
				psiElement = new PhpMatchExpressionImpl(node);
			}
			else if (type == MATCH_ARM)
			{
				psiElement = new PhpMatchArmImpl(node);
			}
			else if (type == DEFAULT_MATCH_ARM)
			{
				// Default match arms get a class of their own, unlike the switch default case,
				// which shares PhpCaseImpl.
				psiElement = new PhpDefaultMatchArmImpl(node);
			}
			else if (type == ATTRIBUTE)
			{
				psiElement = new PhpAttributeImpl(node);
			}
			else if (type == ATTRIBUTES_LIST)
			{
				psiElement = new PhpAttributesListImpl(node);
			}
			else if (type == CLASS_FIELDS)
			{
				// The list types CLASS_FIELDS and CLASS_CONSTANTS get classes separate from the
				// single CLASS_FIELD and CLASS_CONST types matched earlier.
				psiElement = new PhpClassFieldsListImpl(node);
			}
			else if (type == CLASS_CONSTANTS)
			{
				psiElement = new PhpClassConstantsListImpl(node);
			}
			else
			{
				// Any element type that no branch names ends up as a generic PhpPsiElementImpl. A
				// new type therefore gets specific behaviour only once a branch for it is added
				// above this else.
				psiElement = new PhpPsiElementImpl<>(node);
			}

		// Reached by every branch except the two PhpDoc ones, which returned earlier.
		return psiElement;
	}
}
