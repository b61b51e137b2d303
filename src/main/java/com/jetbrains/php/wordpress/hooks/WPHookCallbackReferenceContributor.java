/*
 * Adds references from the callback arguments of hook registration calls to the PHP functions,
 * classes and methods those strings name. Both providers are attached to the parameter list of
 * calls whose names come from WPHookType.getRegistrationMethodNames(). Each provider returns no
 * reference unless the project's WPDataService is enabled and the string, or the array holding it,
 * is the call's second argument. SimpleHookReferenceProvider treats a plain string as a possibly
 * namespaced function name. CompositeHookReferenceProvider handles the first two items of an array
 * callback, resolving the first as a class and the second as a method, and tries a static lookup
 * on a class-name string before an instance lookup through the first item's PHP type.
 */
package com.jetbrains.php.wordpress.hooks;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ProcessingContext;
import com.intellij.util.SmartList;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpCallbackFunctionUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.wordpress.settings.WPDataService;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WPHookCallbackReferenceContributor extends PsiReferenceContributor
{

	@Override
	public void registerReferenceProviders(@NotNull final PsiReferenceRegistrar registrar)
	{

		// Shared by both registrations, so each provider only sees arguments of the registration
		// calls.
		final PsiElementPattern.Capture<PsiElement> parameterListCapture = WPHookUtils.getHookMethodParameterListCapture(WPHookType.getRegistrationMethodNames());

		// Callbacks given as a function name string
		registrar.registerReferenceProvider(PlatformPatterns.psiElement()
						.withParent(parameterListCapture)
				, new SimpleHookReferenceProvider()
		);

		// Callbacks given as array(class or instance, method name)
		final PsiElementPattern.Capture<PsiElement> arrayCreationCapture = PlatformPatterns.psiElement(PhpElementTypes.ARRAY_CREATION_EXPRESSION)
				.withParent(parameterListCapture);
		// Matches a string that is directly an array value of an array argument. For an argument
		// written as array($obj, 'run'), this matches 'run', and it would also match a string
		// first item.
		final PsiElementPattern.Capture<PsiElement> arrayValueCapture = PlatformPatterns.psiElement(PhpElementTypes.STRING)
				.withParent(PlatformPatterns.psiElement(PhpElementTypes.ARRAY_VALUE).withParent(arrayCreationCapture));

		registrar.registerReferenceProvider(arrayValueCapture
				, new CompositeHookReferenceProvider()
		);
	}

	/**
	 * Callbacks sit at zero-based index 1 of a registration call; both providers reject every
	 * other position.
	 */
	private static boolean isSecondParameter(@NotNull final PsiElement element)
	{
		return isIthParameter(element, 1);
	}

	/**
	 * Returns true only for a direct child of a ParameterList found at zero-based index i; an
	 * element nested deeper, or one outside any parameter list, gives false.
	 */
	public static boolean isIthParameter(@NotNull final PsiElement element, final int i)
	{
		final PsiElement parent = element.getParent();
		if (!(parent instanceof final ParameterList parameterList))
		{
			return false;
		}

		return element.equals(parameterList.getParameter(i));
	}

	/**
	 * Resolves string items of an array callback: the first item as a class name, the second as a
	 * method on the class or instance given by the first item.
	 */
	private static class CompositeHookReferenceProvider extends PsiReferenceProvider
	{

		@Override
		public PsiReference @NotNull [] getReferencesByElement(@NotNull final PsiElement element, @NotNull final ProcessingContext context)
		{
			final WPDataService service = WPDataService.getInstance(element.getProject());
			if (!service.isEnabled())
			{
				return PsiReference.EMPTY_ARRAY;
			}

			if (!(element instanceof StringLiteralExpression))
			{
				return PsiReference.EMPTY_ARRAY;
			}

			final StringLiteralExpression literal = (StringLiteralExpression) element;
			// Climbs from the string to its array value and then to the array, mirroring the
			// registered pattern; the array must then be the second call argument.
			final PsiElement arrayCreationElement = element.getParent().getParent();
			if (!(arrayCreationElement instanceof ArrayCreationExpression) || !isSecondParameter(arrayCreationElement))
			{
				return PsiReference.EMPTY_ARRAY;
			}
			final ArrayCreationExpression arrayCreation = (ArrayCreationExpression) arrayCreationElement;

			// Collects the first two ARRAY_VALUE children in source order, skipping other child
			// nodes by type. For array('Foo', 'bar') these are the 'Foo' and 'bar' values, and a
			// third item is never reached.
			PsiElement firstArrayElement = null;
			PsiElement secondArrayElement = null;
			for (final PsiElement child : arrayCreation.getChildren())
			{
				final IElementType childType = child.getNode().getElementType();
				if (PhpElementTypes.ARRAY_VALUE == childType)
				{
					if (firstArrayElement != null)
					{
						secondArrayElement = child;
						break;
					}
					firstArrayElement = child;
				}
			}
			final PsiElement elementOfArray = element.getParent();
			// A literal that is neither of the first two items, such as a third item, gets no
			// reference.
			if (elementOfArray.equals(firstArrayElement))
			{
				return resolveClasses(literal);
			}
			else if (elementOfArray.equals(secondArrayElement))
			{
				final String methodName = literal.getContents();
				// firstArrayElement cannot be null here, because a second item is only recorded
				// after a first one.
				final PsiElement[] firstElementChildren = firstArrayElement.getChildren();
				// The class part must be a single expression, such as one string or one variable,
				// or nothing is resolved.
				if (firstElementChildren.length != 1)
				{
					return PsiReference.EMPTY_ARRAY;
				}

				final PsiElement classOrInstance = firstElementChildren[0];
				// A null result means the first item is not a string, so the instance route is
				// tried next. An empty array is returned as is and skips the instance lookup.
				@Nullable final PsiReference[] resolveStaticMethod = resolveStaticMethod(classOrInstance, methodName, literal);
				if (resolveStaticMethod != null)
				{
					return resolveStaticMethod;
				}
				@Nullable final PsiReference[] resolveInstanceMethod = resolveInstanceMethod(classOrInstance, methodName, literal);
				if (resolveInstanceMethod != null)
				{
					return resolveInstanceMethod;
				}
			}

			return PsiReference.EMPTY_ARRAY;
		}

		private static PsiReference @NotNull [] resolveClasses(final StringLiteralExpression element)
		{
			// A null callback string gives no reference.
			final String className = PhpCallbackFunctionUtil.getCallbackString(element);
			if (className == null)
			{
				return PsiReference.EMPTY_ARRAY;
			}
			final String fqn = PhpLangUtil.toFQN(className);
			final Collection<PhpClass> classesByName = PhpIndex.getInstance(element.getProject()).getClassesByFQN(fqn);
			return WPHookFunctionReference.getClassReferences(classesByName, element);
		}

		/**
		 * Resolves the method name against the classes named by the first item's inferred type,
		 * such as $this or a variable holding an object. Returns null when the item is not typed,
		 * and the caller then returns no reference.
		 */
		private static PsiReference @Nullable [] resolveInstanceMethod(final PsiElement classOrInstance, final String methodName, final StringLiteralExpression element)
		{
			if (!(classOrInstance instanceof PhpTypedElement))
			{
				return null;
			}

			PhpType phpType = ((PhpTypedElement) classOrInstance).getType();
			phpType = phpType.globalLocationAware(classOrInstance);
			final Set<String> set = phpType.getTypes();
			final Project project = classOrInstance.getProject();
			// Type names are tried in set order, and the first one that yields any reference wins;
			// later types are not consulted.
			for (String fqn : set)
			{
				final PhpIndex index = PhpIndex.getInstance(project);
				final Collection<PhpClass> classes = index.getClassesByFQN(fqn);
				final List<PsiReference> references = new SmartList<>();
				for (PhpClass phpClass : classes)
				{
					for (Method method : phpClass.getMethods())
					{
						if (methodName.equals(method.getName()))
						{
							// Every method with this name is kept, static or not, across all
							// classes sharing the FQN. The flag is false here and true in
							// resolveStaticMethod, separating instance callbacks from static ones.
							references.add(WPHookFunctionReference.createReference(element, method, phpClass, false));
						}
					}
				}
				if (!references.isEmpty())
				{
					return references.toArray(PsiReference.EMPTY_ARRAY);
				}
				// With no matching method but exactly one class, a reference with a null method
				// still points at that class. Several candidate classes give nothing for this
				// type, and the loop moves on.
				if (classes.size() == 1)
				{
					return new PsiReference[]{WPHookFunctionReference.createReference(element, null, classes.iterator().next(), false)};
				}
			}
			return PsiReference.EMPTY_ARRAY;
		}

		private static PsiReference @Nullable [] resolveStaticMethod(final PsiElement classOrInstance, final String methodName, final StringLiteralExpression element)
		{
			// Only a string first item names a class directly; any other item returns null so that
			// the caller tries the instance route.
			if (!(classOrInstance instanceof final StringLiteralExpression classNameLiteral))
			{
				return null;
			}

			final String className = PhpCallbackFunctionUtil.getCallbackString(classNameLiteral);
			if (className == null)
			{
				return PsiReference.EMPTY_ARRAY;
			}

			final String fqn = PhpLangUtil.toFQN(className);
			final Collection<PhpClass> classesByName = PhpIndex.getInstance(element.getProject()).getClassesByFQN(fqn);
			// An unknown name, or one shared by several classes, gives no reference.
			if (classesByName.size() == 1)
			{
				final PhpClass phpClass = classesByName.iterator().next();
				for (Method method : phpClass.getMethods())
				{
					// Only a static method matches here; an instance method with this name is
					// skipped, and the class-only reference below is used instead.
					if (methodName.equals(method.getName()) && method.isStatic())
					{
						return new PsiReference[]{WPHookFunctionReference.createReference(element, method, phpClass, true)};
					}
				}
				return new PsiReference[]{WPHookFunctionReference.createReference(element, null, phpClass, true)};
			}
			return PsiReference.EMPTY_ARRAY;
		}
	}

	/**
	 * Resolves a plain string passed directly as the second argument to the global or namespaced
	 * functions it names.
	 */
	private static class SimpleHookReferenceProvider extends PsiReferenceProvider
	{

		@Override
		public PsiReference @NotNull [] getReferencesByElement(@NotNull final PsiElement element, @NotNull final ProcessingContext context)
		{

			final WPDataService service = WPDataService.getInstance(element.getProject());
			if (!service.isEnabled())
			{
				return PsiReference.EMPTY_ARRAY;
			}

			if (!(element instanceof StringLiteralExpression))
			{
				return PsiReference.EMPTY_ARRAY;
			}

			final StringLiteralExpression literal = (StringLiteralExpression) element;

			if (!isSecondParameter(literal))
			{
				return PsiReference.EMPTY_ARRAY;
			}

			final String functionFQN = PhpCallbackFunctionUtil.getCallbackString(literal);

			// Both null and empty callback strings stop here.
			if (!StringUtil.isNotEmpty(functionFQN))
			{
				return PsiReference.EMPTY_ARRAY;
			}

			// Splits at the last backslash: My\Ns\run gives the name run and the namespace My\Ns\,
			// while run with no backslash gives the namespace \.
			final int slash = functionFQN.lastIndexOf('\\');
			final String name = slash > -1 ? functionFQN.substring(slash + 1) : functionFQN;
			final String namespace = slash > -1 ? functionFQN.substring(0, slash + 1) : "\\";

			final PhpIndex index = PhpIndex.getInstance(element.getProject());
			// Functions are looked up by short name first and then narrowed to the namespace taken
			// from the string.
			final Collection<Function> function = index.getFunctionsByName(name);

			final Collection<Function> filteredFunctions = index.filterByNamespace(function, PhpLangUtil.toFQN(namespace), true);
			return WPHookFunctionReference.getFunctionReferences(filteredFunctions, literal);
		}
	}
}
