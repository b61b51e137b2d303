/*
 * Declares the shared stub element types that the PHP parser uses to complete markers for
 * stub-indexed declarations, such as functions, parameters, classes and their members, includes,
 * constants, use items, namespaces, attributes and enum cases. Parser code, including the
 * attribute and namespace parsers, finishes its markers with these constants, so a node's type is
 * one of these instances. Each constant pairs a stub class with the PSI interface it produces.
 */
package com.jetbrains.php.lang.parser;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Include;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpEnumCase;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpTraitUseRule;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.stubs.PhpAttributeElementType;
import com.jetbrains.php.lang.psi.stubs.PhpAttributeStub;
import com.jetbrains.php.lang.psi.stubs.PhpClassElementType;
import com.jetbrains.php.lang.psi.stubs.PhpClassStub;
import com.jetbrains.php.lang.psi.stubs.PhpConstantElementType;
import com.jetbrains.php.lang.psi.stubs.PhpConstantStub;
import com.jetbrains.php.lang.psi.stubs.PhpDefineElementType;
import com.jetbrains.php.lang.psi.stubs.PhpEnumCaseElementType;
import com.jetbrains.php.lang.psi.stubs.PhpEnumCaseStub;
import com.jetbrains.php.lang.psi.stubs.PhpFieldElementType;
import com.jetbrains.php.lang.psi.stubs.PhpFieldStub;
import com.jetbrains.php.lang.psi.stubs.PhpFunctionElementType;
import com.jetbrains.php.lang.psi.stubs.PhpFunctionStub;
import com.jetbrains.php.lang.psi.stubs.PhpIncludeElementType;
import com.jetbrains.php.lang.psi.stubs.PhpIncludeStub;
import com.jetbrains.php.lang.psi.stubs.PhpMethodElementType;
import com.jetbrains.php.lang.psi.stubs.PhpMethodStub;
import com.jetbrains.php.lang.psi.stubs.PhpNamespaceElementType;
import com.jetbrains.php.lang.psi.stubs.PhpNamespaceStub;
import com.jetbrains.php.lang.psi.stubs.PhpParameterElementType;
import com.jetbrains.php.lang.psi.stubs.PhpParameterStub;
import com.jetbrains.php.lang.psi.stubs.PhpStubElementType;
import com.jetbrains.php.lang.psi.stubs.PhpTraitUseRuleElementType;
import com.jetbrains.php.lang.psi.stubs.PhpTraitUseRuleStub;
import com.jetbrains.php.lang.psi.stubs.PhpUseElementType;
import com.jetbrains.php.lang.psi.stubs.PhpUseStub;
import com.jetbrains.php.lang.psi.stubs.PhpVariableElementType;
import com.jetbrains.php.lang.psi.stubs.PhpVariableStub;

/**
 * Interface fields are implicitly public static final, so each element type is created once when
 * the interface is initialized and then shared. IntelliJ element types are compared by identity,
 * so code must use these constants and not new instances with the same name.
 */
public interface PhpStubElementTypes
{
	public static final PhpStubElementType<PhpFunctionStub, Function> FUNCTION = new PhpFunctionElementType("Function");

	/**
	 * Both parameter kinds share one stub and PSI type and differ only by which instance marks the
	 * node, so a promoted constructor parameter can be told from an ordinary one by its node type
	 * alone.
	 */
	public static final PhpStubElementType<PhpParameterStub, Parameter> NOT_PROMOTED_PARAMETER = new PhpParameterElementType("Parameter");
	public static final PhpStubElementType<PhpParameterStub, Parameter> PROMOTED_FIELD_PARAMETER = new PhpParameterElementType("Promoted field Parameter");
	/**
	 * Groups both parameter kinds so that a single contains check matches either.
	 */
	public static final TokenSet PARAMETER = TokenSet.create(NOT_PROMOTED_PARAMETER, PROMOTED_FIELD_PARAMETER);

	public static final PhpStubElementType<PhpClassStub, PhpClass> CLASS = new PhpClassElementType("Class");
	public static final PhpStubElementType<PhpMethodStub, Method> CLASS_METHOD = new PhpMethodElementType("Class method");
	public static final PhpStubElementType<PhpFieldStub, Field> CLASS_FIELD = new PhpFieldElementType("Class field");
	/**
	 * Class constants reuse the field element type and stub, so both appear as Field in the PSI
	 * and differ only by which of these two instances marks them.
	 */
	public static final PhpStubElementType<PhpFieldStub, Field> CLASS_CONST = new PhpFieldElementType("Class const");

	public static final PhpStubElementType<PhpIncludeStub, Include> INCLUDE_EXPRESSION = new PhpIncludeElementType("Include expression");
	/**
	 * DEFINE and CONST build Constant stubs through different element type classes, so constants
	 * from a define call and from the const keyword share one PSI interface.
	 */
	public static final PhpStubElementType<PhpConstantStub, Constant> DEFINE = new PhpDefineElementType("define");

	public static final PhpStubElementType<PhpVariableStub, Variable> VARIABLE = new PhpVariableElementType("Variable");
	public static final PhpStubElementType<PhpUseStub, PhpUse> USE = new PhpUseElementType("Use");
	public static final PhpStubElementType<PhpNamespaceStub, PhpNamespace> NAMESPACE = new PhpNamespaceElementType("Namespace");

	public static final PhpStubElementType<PhpConstantStub, Constant> CONST = new PhpConstantElementType("Constant");
	public static final PhpStubElementType<PhpTraitUseRuleStub, PhpTraitUseRule> TRAIT_USE_RULE = new PhpTraitUseRuleElementType(
			"Trait use rule");
	public static final PhpStubElementType<PhpAttributeStub, PhpAttribute> ATTRIBUTE = new PhpAttributeElementType("Attribute");

	/**
	 * Unlike the others, this element type is built with no name argument.
	 */
	public static final PhpStubElementType<PhpEnumCaseStub, PhpEnumCase> ENUM_CASE = new PhpEnumCaseElementType();

}
