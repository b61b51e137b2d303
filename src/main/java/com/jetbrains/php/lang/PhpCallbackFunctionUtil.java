/*
 * Classifies calls to PHP built-in functions whose arguments name callbacks, classes, methods or
 * properties, and wraps callback expressions in holders that point at their target elements.
 * Static name sets filled by the initializer back the predicates, which take a call plus the index
 * of the argument being examined. isFunctionCallbackFunction falls back to the resolved function's
 * parameter type when the name is not a known built-in. createCallback maps a two-value array to a
 * member holder and a string literal to a plain holder, while createStaticCallback splits a
 * "Class::method" string.
 */
package com.jetbrains.php.lang;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import gnu.trove.THashSet;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCallbackFunctionUtil
{
	private static final Set<String> functionCallback = new THashSet();
	private static final Set<String> classCallback = new THashSet();
	private static final Set<String> existsClassCallbacks = new THashSet();
	private static final Set<String> existsCallbacks = new THashSet();

	private static final String VARIABLE_CALLBACK = "compact";
	private static final String METHOD_CALLBACK = "method_exists";
	private static final String FIELD_CALLBACK = "property_exists";
	private static final String FUNCTION_EXISTS = "function_exists";
	private static final String IS_CALLABLE = "is_callable";
	public static final String CLASS_ALIAS = "class_alias";
	/**
	 * True when the element sits directly inside a ParameterList, i.e. it is one argument of a
	 * call.
	 */
	public static final Condition<PsiElement> FUNCTION_ARGUMENT = element -> element.getParent() instanceof ParameterList;
	/**
	 * True when the element's parent node is an ARRAY_VALUE entry of an array literal.
	 */
	public static final Condition<PsiElement> ARRAY_VALUE = element -> PhpPsiUtil.isOfType(element.getParent(), PhpElementTypes.ARRAY_VALUE);


	static {
		// function_exists is also added to existsCallbacks below, so it counts both as a function
		// callback and as an existence check.
		functionCallback.add(FUNCTION_EXISTS);
		functionCallback.add("unregister_tick_function");

		classCallback.add("__autoload");
		classCallback.add(CLASS_ALIAS);
		classCallback.add("get_class_methods");
		classCallback.add("get_class_vars");
		classCallback.add("get_parent_class");
		classCallback.add("is_a");
		classCallback.add("is_subclass_of");

		// class exists
		existsClassCallbacks.add("class_exists");
		existsClassCallbacks.add("interface_exists");
		existsClassCallbacks.add("trait_exists");

		// Merging here makes class_exists, interface_exists and trait_exists class callbacks too,
		// while isExistsCallbackFunction still consults the separate set.
		classCallback.addAll(existsClassCallbacks);

		existsCallbacks.add(METHOD_CALLBACK);
		existsCallbacks.add(FIELD_CALLBACK);
		existsCallbacks.add(FUNCTION_EXISTS);
		existsCallbacks.add(IS_CALLABLE);


	}

	/**
	 * Name-only test with no index check: true for method_exists, property_exists,
	 * function_exists, is_callable and the three class, interface and trait existence checks.
	 */
	public static boolean isExistsCallbackFunction(@NotNull String name)
	{
		return existsCallbacks.contains(name) || existsClassCallbacks.contains(name);
	}

	public static boolean isClassCallbackFunction(@NotNull FunctionReference function, final int selectedIndex)
	{
		final String name = function.getName();
		// is_a is accepted at any index, but class_alias is accepted only at indexes other than 1.
		// method_exists and property_exists count only at index 0, their object-or-class argument.
		return classCallback.contains(name) && (selectedIndex != 1 || !CLASS_ALIAS.equals(name)) ||
			(selectedIndex == 0 && (METHOD_CALLBACK.equals(name) || FIELD_CALLBACK.equals(name)));
	}

	public static boolean isMethodCallbackFunction(@NotNull FunctionReference function, final int selectedIndex)
	{
		// Index 1 is the method-name argument of method_exists.
		return METHOD_CALLBACK.equals(function.getName()) && selectedIndex == 1;
	}

	public static boolean isVariableCallbackFunction(@NotNull FunctionReference function)
	{
		return VARIABLE_CALLBACK.equals(function.getName());
	}

	public static boolean isFieldCallbackFunction(@NotNull FunctionReference function, final int selectedIndex)
	{
		return FIELD_CALLBACK.equals(function.getName()) && selectedIndex == 1;
	}

	public static boolean isFunctionCallbackFunction(@NotNull FunctionReference function, final int selectedIndex)
	{
		final String name = function.getName();

		// A call with a null or empty name skips every check and is treated as a possible
		// callback.
		if (StringUtil.isNotEmpty(name)) {
			if (isStandardFunctionCallbackFunction(name)) {
				return true;
			}

			PsiElement element = function.resolve();

			// Passing -1 skips the parameter check. For a user function f(callable $cb), index 0
			// resolves to $cb, whose callable type makes this true.
			if (selectedIndex != -1 && element instanceof Function) {
				Parameter parameter = ((Function) element).getParameter(selectedIndex);
				if (parameter != null) {
					return isCallable(parameter.getGlobalType());
				}
			}

			return false;
		}
		return true;
	}

	public static boolean isStandardFunctionCallbackFunction(@NotNull String name)
	{
		return functionCallback.contains(name);
	}

	public static boolean isCallable(@NotNull PhpType phpType)
	{
		// A single callable member of a union type is enough, and an empty type set gives false.
		Set<String> types = phpType.getTypes();
		for (String type : types) {
			if (PhpType.isCallableType(type)) {
				return true;
			}
		}
		return false;
	}

	@Nullable
	public static PhpType getClassReferenceType(@Nullable PsiElement element)
	{
		// For Foo::class the element is swapped for the Foo reference, so the result is Foo's type
		// rather than the type of the constant access. A nameless reference that has a class
		// keyword child takes the same path. Any element that is not an expression gives null.
		if (element instanceof ClassConstantReference) {
			CharSequence name = ((ClassConstantReference) element).getNameCS();
			if (PhpLangUtil.equalsConstantNames(name, "class") || StringUtil.isEmpty(name) &&
																  PhpPsiUtil.getChildOfType(element, PhpTokenTypes.kwCLASS) != null) {
				element = ((ClassConstantReference) element).getClassReference();
			}
		}

		return element instanceof PhpExpression ? ((PhpExpression) element).getGlobalType() : null;
	}

	@Nullable
	public static PsiElement getArrayValueContent(@Nullable PsiElement element)
	{
		if (element == null) {
			return null;
		}
		// A string literal child is preferred, and any other expression child is the fallback.
		StringLiteralExpression innerStringElement = (StringLiteralExpression) PhpPsiUtil
			.getChildByCondition(element, StringLiteralExpression.INSTANCEOF);
		return innerStringElement == null ? PhpPsiUtil.getChildByCondition(element, PhpExpression.INSTANCEOF) : innerStringElement;
	}

	@Nullable
	public static String getCallbackString(@NotNull PsiElement element)
	{
		String name = PhpCodeInsightUtil.toString(element);
		// Each pair of backslashes in the text collapses to one, so App\\Foo becomes App\Foo.
		return name == null ? null : StringUtil.replace(name, "\\\\", "\\");
	}

	@Nullable
	public static PhpCallbackInfoHolder createCallback(@NotNull final PsiElement callback)
	{
		return createCallback(callback, null);
	}

	@Nullable
	public static PhpCallbackInfoHolder createCallback(@NotNull final PsiElement callback, @Nullable final PsiElement original)
	{
		// The first array value is the class part and the value found after it is the member part.
		// When original is given, it must be one of those two elements, or no holder is made.
		// Other element kinds give null.
		if(callback instanceof ArrayCreationExpression) {
			PsiElement firstValue = PhpPsiUtil.getChildOfType(callback, PhpElementTypes.ARRAY_VALUE);
			PsiElement classElement = getArrayValueContent(firstValue);
			if(classElement != null) {
				PsiElement secondValue = PhpPsiUtil.getChildOfType(callback, PhpElementTypes.ARRAY_VALUE, firstValue);
				PsiElement callbackElement = getArrayValueContent(secondValue);
				if(callbackElement != null && (original == null || original == classElement || original == callbackElement)) {
					return new PhpMemberCallbackInfoHolder(classElement, callbackElement);
				}
			}
		}
		else if(callback instanceof StringLiteralExpression)
		{
			return new PhpCallbackInfoHolder(callback);
		}
		return null;
	}

	@Nullable
	public static PhpStaticCallback createStaticCallback(@NotNull StringLiteralExpression expression)
	{
		String content = expression.getContents();
		// "Foo::bar" gives Foo and bar. "bar" and "A::b::c" give null. Because split drops
		// trailing empty strings, "Foo::" also gives null, while "::bar" yields an empty class
		// name.
		String[] parts = content.split("::");
		if (parts.length != 2)
			return null;

		// Only the class part has its doubled backslashes collapsed, and the method part is kept
		// as written.
		return new PhpStaticCallback(StringUtil.replace(parts[0], "\\\\", "\\"), parts[1]);
	}

	/**
	 * Immutable class and method name pair, constructible only from within this package.
	 */
	public static class PhpStaticCallback
	{
		@NotNull
		public final String myClassName;
		@NotNull
		public final String myMethodName;

		PhpStaticCallback(@NotNull String className, @NotNull String methodName)
		{
			this.myClassName = className;
			this.myMethodName = methodName;
		}

	}

	public static class PhpCallbackInfoHolder
	{
		private final PsiElement myCallbackElement;

		public PhpCallbackInfoHolder(@NotNull PsiElement element)
		{
			myCallbackElement = element;
		}

		public PsiElement getCallbackElement()
		{
			return myCallbackElement;
		}

		@NotNull
		public String getCallbackText()
		{
			// Falls back to an empty string when the element has no string form.
			return StringUtil.notNullize(getCallbackString(myCallbackElement));
		}
	}

	/**
	 * The inherited callback element is the member part (the second array value), and the class
	 * element is the first.
	 */
	public static class PhpMemberCallbackInfoHolder extends PhpCallbackInfoHolder
	{
		private final PsiElement myClassElement;

		public PhpMemberCallbackInfoHolder(@NotNull PsiElement clazzElement, @NotNull PsiElement callback)
		{
			super(callback);
			myClassElement = clazzElement;
		}

		public PsiElement getClassElement()
		{
			return myClassElement;
		}
	}
}
