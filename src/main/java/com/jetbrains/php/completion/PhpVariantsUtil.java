/*
 * Builds the code-completion lookup items that the PHP editor offers, and filters them by where
 * the caret sits. Class names are checked against a ClassUsageContext, then given an insert
 * handler chosen by that same context. Class members are filtered by the UsageContext's static or
 * dynamic state and by access rules that walk up the accessing class's hierarchy. Override
 * suggestions gather inheritable members from superclasses, interfaces and traits, and drop those
 * the class already declares. Variable suggestions merge PSI variables, debugger runtime variables
 * and superglobals. All members are static and keep no shared state.
 */
package com.jetbrains.php.completion;

import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.ui.IconManager;
import com.intellij.ui.icons.RowIcon;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.PhpClassMemberIconProvider;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.completion.insert.PhpClassConstructorAttributeInsertHandler;
import com.jetbrains.php.completion.insert.PhpClassConstructorInsertHandler;
import com.jetbrains.php.completion.insert.PhpClassStaticInsertHandler;
import com.jetbrains.php.completion.insert.PhpFieldInsertHandler;
import com.jetbrains.php.completion.insert.PhpFunctionInsertHandler;
import com.jetbrains.php.completion.insert.PhpMethodInsertHandler;
import com.jetbrains.php.completion.insert.PhpNamespaceInsertHandler;
import com.jetbrains.php.completion.insert.PhpOverriddenFieldInsertHandler;
import com.jetbrains.php.completion.insert.PhpOverriddenMethodInsertHandler;
import com.jetbrains.php.completion.insert.PhpReferenceInsertHandler;
import com.jetbrains.php.completion.insert.PhpTypeReferenceInsertHandler;
import com.jetbrains.php.completion.insert.PhpVariableInsertHandler;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.config.library.PhpRuntimeLibraryRootsProvider;
import com.jetbrains.php.debug.PhpDebugUtil;
import com.jetbrains.php.debug.common.PhpDebugRuntimeEnvironment;
import com.jetbrains.php.debug.common.PhpRuntimeVariable;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocProperty;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocVariable;
import com.jetbrains.php.lang.psi.PhpExpressionCodeFragment;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpElementWithModifier;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.Icon;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static-only helper; the private constructor below prevents instances.
 */
@SuppressWarnings({"UnusedDeclaration"})
public final class PhpVariantsUtil
{
	private PhpVariantsUtil()
	{
	}

	// Returns null when the class is not valid in this context. Otherwise it builds a
	// fully-qualified-name element if the registry flag is on, or a plain element if not, and
	// attaches the handler chosen for the context.
	@Nullable
	public static PhpLookupElement getLookupItemForClass(@NotNull PhpClass phpClass, @NotNull ClassUsageContext context)
	{
		if(!lookupItemForClassAvailable(phpClass, context))
		{
			return null;
		}

		PhpLookupElement lookupItem = fqcnCompletionEnabled() ? new PhpFqnLookupElement(phpClass) : new PhpLookupElement(phpClass);
		lookupItem.handler = getInsertHandlerForClassContext(context);
		return lookupItem;
	}

	// Since && binds tighter than ||, each context test carries its own condition. For example, an
	// abstract class is rejected in new or attribute position but accepted in extends, and in a
	// class-use position only traits pass. In a static position, a class passes either when the
	// language level supports the class-name constant or when the class has static members of its
	// own.
	public static boolean lookupItemForClassAvailable(@NotNull PhpClass phpClass, @NotNull ClassUsageContext context)
	{
		// Do not suggest Object in any variant.
		if(PhpLangUtil.isObject(phpClass))
		{
			return false;
		}

		return context.isGeneric() ||
			   context.isInInstanceof() ||
			   context.isInExtends() ||
			   context.isInImplements() ||
			   context.isStatic() && (PhpLanguageFeature.CLASS_NAME_CONST.isSupported(phpClass.getProject()) || phpClass.hasStaticMembers()) ||
			   context.isInParameterType() ||
			   context.isInFieldType() && PhpLanguageFeature.TYPED_PROPERTIES.isSupported(phpClass.getProject()) ||
			   context.isInReturnType() && PhpLanguageFeature.RETURN_TYPES.isSupported(phpClass.getProject()) ||
			   (context.isInNew() || context.isInAttribute()) && !phpClass.isAbstract() ||
			   context.isInClassUse() && phpClass.isTrait();
	}

	// The flag defaults to true when the registry has no value for the key.
	public static boolean fqcnCompletionEnabled()
	{
		return Registry.is("php.fqcn.completion", true);
	}

	// The order of checks sets which handler wins. A context that is both an attribute and a new
	// expression gets the attribute constructor handler, and static is checked before type
	// declaration.
	@NotNull
	public static InsertHandler<LookupElement> getInsertHandlerForClassContext(ClassUsageContext context)
	{
		InsertHandler<LookupElement> handler;
		if(context.isInAttribute())
		{
			handler = PhpClassConstructorAttributeInsertHandler.INSTANCE;
		}
		else if(context.isInNew())
		{
			handler = PhpClassConstructorInsertHandler.getInstance();
		}
		else if(context.isStatic())
		{
			handler = PhpClassStaticInsertHandler.getInstance();
		}
		else if(context.isInTypeDeclaration())
		{
			handler = PhpTypeReferenceInsertHandler.getInstance();
		}
		else
		{
			handler = PhpReferenceInsertHandler.getInstance();
		}
		return handler;
	}

	// When context is null, shouldAdd is skipped and the input collection is used as is; only the
	// magic-name filter applies. Names starting with "__" are dropped whenever includeMagic is
	// false, even if shouldAdd accepted them. For example, __construct is dropped.
	public static List<LookupElement> getLookupItems(Collection<? extends PhpNamedElement> elements, boolean includeMagic,
			@Nullable UsageContext context)
	{
		Collection<PhpNamedElement> filtered;
		if(context != null)
		{
			filtered = new ArrayList<>();
			for(PhpNamedElement element : elements)
			{
				if(shouldAdd(element, context, elements, includeMagic))
				{
					filtered.add(element);
				}
			}
		}
		else
		{
			filtered = (Collection<PhpNamedElement>) elements;
		}

		List<LookupElement> items = new ArrayList<>();
		for(@NotNull PhpNamedElement element : filtered)
		{
			if(!includeMagic && StringUtil.startsWith(element.getNameCS(), "__"))
			{
				continue;
			}

			items.add(getLookupItem(element, context));
		}

		return items;
	}

	// Elements that are not PhpElementWithModifier always return false here, so a non-null context
	// drops them. A __clone method is accepted only through a parent reference. Public members
	// pass once shouldBeShown agrees; non-public members need both a containing class and an
	// access-filter class.
	public static boolean shouldAdd(PhpNamedElement element, @NotNull UsageContext context,
			Collection<? extends PhpNamedElement> allElements, boolean includeMagic)
	{
		if(element instanceof Function && context.isInAttribute())
		{
			return false;
		}

		if(element instanceof PhpElementWithModifier && !isDirectClone(element, context.getState()))
		{
			PhpModifier modifier = ((PhpElementWithModifier) element).getModifier();
			if(shouldBeShown(element, modifier, includeMagic, context, allElements))
			{
				if(modifier.isPublic())
				{
					return true;
				}

				// A non-public member that is not inside a class, or an access check with no
				// accessing class, falls through to false.
				PhpClass elementClass = (PhpClass) PhpPsiUtil.getParentByCondition(element, PhpClass.INSTANCEOF);
				if(elementClass != null)
				{
					PhpClass classForAccessFilter = context.getClassForAccessFilter();
					if(classForAccessFilter != null)
					{
						// walk up the hierarchy of the accessing class; only protected members may be reached through superclasses
						Collection<PhpClass> contextClasses = Collections.singleton(classForAccessFilter);
						Collection<PhpClass> visited = new HashSet<>();
						while(!contextClasses.isEmpty())
						{
							// The visited set stops the walk from revisiting classes, so a cyclic
							// hierarchy still ends.
							visited.addAll(contextClasses);

							// A member matches if its class is the current context class, is one
							// of that class's traits, or is a class that uses the trait being
							// completed in.
							if(ContainerUtil.exists(contextClasses, contextClass -> PhpClassHierarchyUtils.classesEqual(
									elementClass, contextClass) || PhpClassHierarchyUtils.isMyTrait(contextClass, elementClass, null) ||
									contextClass.isTrait() && context.getTraitUsers().contains(elementClass)))
							{
								return true;
							}

							// A private member can match only on the first pass, which checks the
							// accessing class itself. For example, a private member of A seen from
							// C extends B extends A fails here, while a protected one matches on
							// the third pass, when contextClasses is {A}.
							if(!modifier.isProtected())
							{
								return false;
							}

							contextClasses = contextClasses
									.stream()
									.flatMap(e -> e.getSuperClasses().stream())
									.filter(e -> !visited.contains(e))
									.collect(Collectors.toSet());
						}
					}
				}
			}
		}

		return false;
	}

	// Hides __clone unless it is reached through a parent reference, as in parent::__clone().
	private static boolean isDirectClone(@NotNull PhpNamedElement element, PhpModifier.State contextState)
	{
		return element instanceof Method && PhpLangUtil.equalsMethodNames(element.getNameCS(), "__clone") &&
			   !contextState.equals(PhpModifier.State.PARENT);
	}

	// Fields and methods follow separate rules. Note that allowAnyMethod receives includeMagic, so
	// with magic on every non-field member passes. Methods that match no earlier branch fall back
	// to this: a parent reference shows everything, and otherwise the member's static or dynamic
	// state must equal the context state.
	private static boolean shouldBeShown(@NotNull PhpNamedElement element, @NotNull PhpModifier modifier, boolean allowAnyMethod,
			@NotNull UsageContext context, Collection<? extends PhpNamedElement> allElements)
	{
		boolean targetAndAccessClassAreEqual = PhpClassHierarchyUtils.classesEqual(context.getClassForAccessFilter(),
				context.getTargetObjectClass());
		boolean haveParentClassReference = context.getState() == PhpModifier.State.PARENT;

		if(element instanceof Field)
		{
			// An @property doc entry is shown in dynamic access. In a static state it is hidden
			// when a real field with the same name is also in the list, so the real field is not
			// listed twice.
			if(element instanceof PhpDocProperty)
			{
				return !context.getState().isStatic() || !ContainerUtil.exists(allElements,
						other -> other != element && isRealProperty(other, element.getName()));
			}
			// With no class reference before the caret, constants and static fields always show,
			// and instance fields show only in a dynamic scope.
			if(!context.havePredecessorClassReference())
			{
				return ((Field) element).isConstant() || modifier.isStatic() || context.getScope() == PhpModifier.State.DYNAMIC;
			}
			else if(haveParentClassReference)
			{
				return modifier.isStatic();
			}
			else
			{
				return modifier.isStatic() == context.getState().isStatic();
			}
		}
		else if(allowAnyMethod)
		{
			return true;
		}
		else if(targetAndAccessClassAreEqual)
		{
			// When the access class and target class are the same, instance methods are hidden
			// only in a static scope. Through $this, static or self, static methods are hidden in
			// a dynamic state unless the class is a test class.
			if(!context.havePredecessorClassReference())
			{
				return !modifier.isDynamic() || context.getScope() != PhpModifier.State.STATIC;
			}
			else if(context.isThis() || context.isStaticOrSelfKeyword())
			{
				return !context.getState().isDynamic() || !modifier.isStatic() || context.isTestClass();
			}
		}

		return haveParentClassReference || context.getState() == modifier.getState();
	}

	// Matches only declared fields, never doc properties, and compares names by PHP field-name
	// rules.
	private static boolean isRealProperty(PhpNamedElement e, @NotNull @NlsSafe String name)
	{
		return PhpLangUtil.equalsFieldNames(name, e.getName()) && e instanceof Field && !(e instanceof PhpDocProperty);
	}

	// The item is bold when the element's enclosing class is exactly the target object class,
	// compared by reference.
	public static PhpLookupElement getLookupItem(PhpNamedElement element, @Nullable UsageContext context)
	{
		PhpLookupElement item = new PhpLookupElement(element);
		if(context != null)
		{
			PhpClass objectClass = context.getTargetObjectClass();
			if(PhpPsiUtil.getParentByCondition(element, PhpClass.INSTANCEOF) == objectClass)
			{
				item.bold = true;
			}
		}

		// Non-constant fields get a '$' prefix in a non-dynamic state, so static access completes
		// as Foo::$bar. Dynamic access keeps the bare name, as in $obj->bar.
		if(element instanceof Field && !((Field) element).isConstant())
		{
			if(context != null && !context.getState().isDynamic())
			{
				item.lookupString = '$' + item.lookupString;
			}
		}

		item.handler = getInsertHandler(element);
		return item;
	}

	// Returns null for an empty name and for any name ending with the platform's completion
	// placeholder text, so the identifier being typed is not offered back.
	@Nullable
	public static LookupElement getLookupElementForVariable(@NotNull PhpNamedElement element)
	{
		String name = element.getName();

		if(name.length() > 0 && !name.endsWith("IntellijIdeaRulezzz"))
		{
			PhpLookupElement phpLookupElement = new PhpLookupElement(element);
			phpLookupElement.handler = getInsertHandler(element);
			return phpLookupElement;
		}

		return null;
	}

	// The first matching type decides the handler, so method is tested before function and field
	// before constant. Any other element type gets null, and no handler is attached.
	@Nullable
	public static InsertHandler getInsertHandler(PhpNamedElement element)
	{
		if(element instanceof Method)
		{
			return PhpMethodInsertHandler.getInstance();
		}
		else if(element instanceof Field)
		{
			return PhpFieldInsertHandler.getInstance();
		}
		else if(element instanceof Function)
		{
			return PhpFunctionInsertHandler.getInstance();
		}
		else if(element instanceof PhpNamespace)
		{
			return PhpNamespaceInsertHandler.getInstance();
		}
		else if(element instanceof Constant)
		{
			return PhpReferenceInsertHandler.getInstance();
		}
		else if(element instanceof Parameter || element instanceof Variable || element instanceof PhpDocVariable)
		{
			return PhpVariableInsertHandler.getInstance();
		}
		return null;
	}

	// A member with no containing class gives an empty collection.
	@NotNull
	public static Collection<LookupElement> getLookupItemsToSuggestName(@NotNull PhpClassMember classMember, boolean includeMagic)
	{
		PhpClass currentClass = classMember.getContainingClass();
		Collection<LookupElement> result = currentClass != null
				? getLookupItemsToSuggestName(currentClass, classMember, includeMagic)
				: Collections.<LookupElement>emptyList();
		return result;
	}

	// With classMember null, both methods and fields are suggested with full modifier text. With a
	// member at the position, only its own kind is suggested, matched to its modifiers.
	@NotNull
	public static Collection<LookupElement> getLookupItemsToSuggestName(@NotNull PhpClass currentClass, @Nullable PhpClassMember classMember,
			boolean includeMagic)
	{
		Collection<LookupElement> filtered = new ArrayList<>();

		PhpModifier positionModifier = classMember != null ? classMember.getModifier() : null;
		// positionModifier is null only when classMember is null, and the short-circuit means it
		// is never dereferenced in that case. A private position yields nothing unless
		// includeMagic is on.
		if(classMember == null || !positionModifier.isPrivate() || includeMagic)
		{
			Collection<PhpClass> superClasses = CompletionUtil.getOriginalOrSelf(currentClass).getSuperClasses();

			Collection<PhpClassMember> members = new ArrayList<>();

			if(classMember == null || classMember instanceof Method)
			{
				// Only superclass methods are de-duplicated by name, and the first one in
				// getSuperClasses order is kept. Object, interface and trait methods are added
				// without de-duplication.
				StreamEx.of(superClasses).flatMap(s -> s.getMethods().stream()).distinct(PhpNamedElement::getName).forEach(members::add);
				if(includeMagic)
				{
					PhpClass object = PhpClassHierarchyUtils.getObject(currentClass.getProject());
					if(object != null)
					{
						members.addAll(object.getMethods());
					}
				}
				for(PhpClass anInterface : currentClass.getImplementedInterfaces())
				{
					members.addAll(anInterface.getMethods());
				}
				for(PhpClass trait : currentClass.getTraits())
				{
					members.addAll(trait.getMethods());
				}
			}
			if(classMember == null || classMember instanceof Field)
			{
				for(PhpClass superClass : superClasses)
				{
					for(Field field : superClass.getFields())
					{
						PhpClass containingClass = field.getContainingClass();
						// Fields declared in interfaces, which are constants, are skipped. Fields
						// with no containing class are skipped too.
						if(containingClass != null && !containingClass.isInterface())
						{
							members.add(field);
						}
					}
				}
				for(PhpClass trait : currentClass.getTraits())
				{
					members.addAll(trait.getFields());
				}
			}

			if(!members.isEmpty())
			{
				Collection<PhpNamedElement> ownMembers = new ArrayList<>();
				if(classMember == null || classMember instanceof Method)
				{
					ownMembers.addAll(Arrays.asList(currentClass.getOwnMethods()));
				}
				if(classMember == null || classMember instanceof Field)
				{
					ownMembers.addAll(Arrays.asList(currentClass.getOwnFields()));
				}

				// Members already declared in the current class are excluded by name, so they are
				// not offered for overriding again.
				Set<String> ownMembersNames = new HashSet<>(ownMembers.size());
				for(PhpNamedElement ownMember : ownMembers)
				{
					ownMembersNames.add(ownMember.getName());
				}

				for(PhpClassMember member : members)
				{
					PhpModifier memberModifier = member.getModifier();
					String memberName = member.getName();
					// Final and private members never qualify. When a position member exists, its
					// static-ness and constant-ness must match, and the candidate's access must
					// not be weaker than the position's, unless includeMagic is on and the name
					// starts with "__". For example, a public static method fits a protected
					// static position, but an instance method does not.
					if(!memberModifier.isFinal() && !memberModifier.isPrivate() && !ownMembersNames.contains(memberName) &&
							(
									classMember == null ||
											(
													memberModifier.isStatic() == positionModifier.isStatic() &&
															(
																	!memberModifier.getAccess().isWeakerThan(positionModifier.getAccess()) ||
																			includeMagic &&
																					memberName.startsWith("__")
															) &&
															isConstant(member) == isConstant(classMember)
											)
							)
					)
					{
						// When a position member exists, its modifiers are already typed, so the
						// lookup shows only the name.
						filtered.add(getLookupItemToSuggestName(currentClass, member, classMember != null));
					}
				}
			}
		}

		return filtered;
	}

	// Without modifiers the lookup string is the full declaration head, as in "protected static
	// function foo". With modifiers it is the bare name, bold when declared in the current class.
	// The method tail is "(){...}" except in an interface. Fields get a '$' unless they are
	// constants. Any other member type throws.
	private static LookupElement getLookupItemToSuggestName(@NotNull PhpClass currentClass, @NotNull PhpClassMember member,
			boolean hasModifiers)
	{
		PhpClass clazz = member.getContainingClass();

		if(member instanceof Method)
		{
			return (hasModifiers ?
					LookupElementBuilder.create(member, member.getName()).withBoldness(currentClass == clazz) :
					LookupElementBuilder.create(member, (getModifiers(member) + member.getName()).trim())).withTailText(
					"()" + (currentClass.isInterface() ? "" : "{...}"),
					true).withIcon(createOverridingIcon(PhpClassMemberIconProvider.getMethodIcon((Method) member),
					clazz != null && clazz.isInterface())).withInsertHandler(PhpOverriddenMethodInsertHandler.getInstance());
		}
		else if(member instanceof Field)
		{
			boolean constant = ((Field) member).isConstant();
			String fieldName = (constant ? "" : "$") + member.getName();
			return (hasModifiers ?
					LookupElementBuilder.create(member, fieldName).withBoldness(currentClass == clazz) :
					LookupElementBuilder.create(member, getModifiers(member) + fieldName)).withIcon(createOverridingIcon(
					PhpClassMemberIconProvider.getFieldIcon((Field) member),
					false)).withInsertHandler(PhpOverriddenFieldInsertHandler.getInstance());
		}

		throw new IllegalStateException("Unexpected class member " + member.getClass().getName());
	}

	// The result ends with a space so the name can be appended directly. For example, a protected
	// static method gives "protected static function ". A constant gets "public " only when
	// constant visibility is supported, so without it a plain "const " comes out. Constants never
	// get "static ".
	@NotNull
	private static String getModifiers(@NotNull PhpClassMember member)
	{
		StringBuilder result = new StringBuilder();

		PhpModifier modifier = member.getModifier();
		if(modifier.isPrivate())
		{
			result.append("private ");
		}
		else if(modifier.isProtected())
		{
			result.append("protected ");
		}
		else if(!(member instanceof Field) || !((Field) member).isConstant() ||
				PhpLanguageFeature.CLASS_CONSTANT_VISIBILITY.isSupported(member.getProject()))
		{
			result.append("public ");
		}

		if(member instanceof Field && ((Field) member).isReadonly())
		{
			result.append("readonly ");
		}

		if(modifier.isStatic() && (!(member instanceof Field) || !((Field) member).isConstant()))
		{
			result.append("static ");
		}

		if(member instanceof Method)
		{
			result.append("function ");
		}
		else if(member instanceof Field && ((Field) member).isConstant())
		{
			result.append("const ");
		}

		String modifiers = result.toString();
		return modifiers;
	}

	// If the base icon is already a row icon, only its first layer is reused. It is paired with
	// the gutter implementing-method icon for interface members and the overriding-method icon for
	// others.
	@NotNull
	private static Icon createOverridingIcon(@NotNull Icon icon, boolean implemented)
	{
		Icon overriding = implemented ? AllIcons.Gutter.ImplementingMethod : AllIcons.Gutter.OverridingMethod;
		RowIcon icon1 = IconManager
				.getInstance()
				.createRowIcon(new Icon[]{icon instanceof RowIcon ? ((RowIcon) icon).getIcon(0) : icon, overriding});
		return icon1;
	}

	private static boolean isConstant(PhpClassMember member)
	{
		return member instanceof Field && ((Field) member).isConstant();
	}

	// Code fragments add extra sources. While a debugger session has a runtime environment, its
	// live variables are listed with their resolved types. Without one, variables visible at the
	// fragment's host context are added instead.
	@NotNull
	public static Collection<LookupElement> getVariableVariants(@NotNull PsiElement position, @Nullable PsiElement originalPosition,
			boolean includeGlobals, boolean includeSuperGlobals)
	{
		Collection<LookupElement> variants = new ArrayList<>(
				Arrays.asList(VariableImpl.getVariableVariants(position, originalPosition, includeGlobals)));
		PsiFile containingFile = position.getContainingFile();
		if(containingFile instanceof PhpExpressionCodeFragment)
		{
			PhpDebugRuntimeEnvironment environment = PhpDebugUtil.getCurrentRuntimeEnvironment(position.getProject());
			if(environment != null)
			{
				Collection<PhpRuntimeVariable> runtimeVariables = environment.getDefinedVariables();

				for(PhpRuntimeVariable variable : runtimeVariables)
				{
					LookupElementBuilder lookupElement = LookupElementBuilder
							.create(variable.getPresentableName())
							.withIcon(PhpIcons.VARIABLE)
							.withTypeText(variable.getType().toStringResolved())
							.withInsertHandler(PhpVariableInsertHandler.getInstance());

					variants.add(lookupElement);
				}
			}
			else
			{
				PsiElement positionContext = containingFile.getContext();
				if(positionContext != null)
				{
					variants.addAll(Arrays.asList(VariableImpl.getVariableVariants(positionContext, includeGlobals)));
				}
			}
		}

		if(includeSuperGlobals)
		{
			// Superglobals come from the top-level variable definitions of the bundled
			// _superglobals.php file. They are skipped when completing inside that file itself.
			// With a null context, getLookupItem adds no bold and no '$' change.
			VirtualFile superglobals = PhpRuntimeLibraryRootsProvider.findFile("_superglobals.php", position.getProject());
			PsiFile include = superglobals != null ? position.getManager().findFile(superglobals) : null;

			if(include != containingFile && include instanceof PhpFile)
			{
				((PhpFile) include)
						.getTopLevelDefs().values().stream().filter(v -> v instanceof Variable)
						.forEach(v -> variants.add(getLookupItem(v, null)));
			}
		}
		return variants;
	}
}
