/*
 * PSI element for one PHP class field, which can be read from a stub or from the syntax tree. Most
 * getters check getGreenStub() first and only fall back to walking the tree when no stub is
 * loaded. This covers modifiers, the readonly flag, the default value text and the declared type.
 * Modifiers, doc comment and attributes all live on the enclosing PhpClassFieldsList, so every
 * field declared in one list shares them. Static helpers collect the fields or constants of an
 * enclosing class. updateType rewrites the type declaration, first splitting a grouped declaration
 * so that only this field changes.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.NamedStub;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpClassMemberIconProvider;
import com.jetbrains.php.PhpPresentationUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.inspections.classes.PhpHierarchyChecksInspection;
import com.jetbrains.php.lang.inspections.quickfix.type.PhpChangeFieldTypeToMatchSuperQuickFix;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassFieldsList;
import com.jetbrains.php.lang.psi.elements.PhpDeprecationAttributeOwner;
import com.jetbrains.php.lang.psi.elements.PhpFieldType;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpModifierList;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.resolve.types.PhpCustomDocTagTypeProvider;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.stubs.PhpFieldStub;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.lang.psi.visitors.PhpRecursiveElementVisitor;

import gnu.trove.THashSet;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FieldImpl extends PhpNamedElementImpl<PhpFieldStub> implements Field, StubBasedPsiElement<PhpFieldStub>, PhpDeprecationAttributeOwner
{
	/**
	 * The name node may be a variable token, a plain identifier or any keyword token; getNameNode
	 * takes the first direct child matching any of these.
	 */
	private static final TokenSet NAME_TOKENS = TokenSet.orSet(TokenSet.create(PhpTokenTypes.VARIABLE, PhpTokenTypes.IDENTIFIER), PhpTokenTypes.tsKEYWORDS);

	public FieldImpl(ASTNode astNode)
	{
		super(astNode);
	}

	public FieldImpl(PhpFieldStub phpFieldStub, IStubElementType elementType)
	{
		super(phpFieldStub, elementType);
	}

	@Override
	protected void accept(@NotNull PhpElementVisitor phpElementVisitor)
	{
		phpElementVisitor.visitPhpField(this);
	}

	@Nullable
	@Override
	public Icon getIcon()
	{
		return PhpClassMemberIconProvider.getFieldIcon(this);
	}

	@Nullable
	@Override
	public ItemPresentation getPresentation()
	{
		return PhpPresentationUtil.getFieldPresentation(this);
	}

	@Override
	@NotNull
	public String getName()
	{
		String s = super.getName();
		// Strips one leading '$', so a stored "$count" yields "count"; names without it are
		// returned unchanged.
		return s.charAt(0) == '$' ? s.substring(1) : s;
	}

	@Override
	@NotNull
	public CharSequence getNameCS()
	{
		CharSequence nameCS = super.getNameCS();
		// Same stripping as getName, but an empty name short-circuits to "" before charAt is
		// reached.
		return nameCS.length() > 0 ? nameCS.charAt(0) == '$' ? nameCS.subSequence(1, nameCS.length()) : nameCS : "";
	}

	@Override
	@Nullable
	public ASTNode getNameNode()
	{
		return getNode().findChildByType(NAME_TOKENS);
	}

	@Override
	public PsiElement setName(@NonNls @NotNull String name) throws IncorrectOperationException
	{
		ASTNode nameNode = getNameNode();
		// The new name is compared against the already stripped name, so renaming to the current
		// name does nothing.
		if(nameNode != null && !name.equals(getName()))
		{
			ASTNode clone = null;

			// A throwaway element is built from text and only its name node is reused: a
			// self::NAME reference when isConstant is true, a variable otherwise.
			if(isConstant())
				clone = PhpPsiElementFactory.createClassConstantReferenceUsingSelf(getProject(), name).getNameNode();
			else
				clone = PhpPsiElementFactory.createVariable(getProject(), name, true).getNameNode();

			if(clone != null)
			{
				ASTNode parent = nameNode.getTreeParent();
				// Swapping just the token under its existing parent leaves the modifiers, type and
				// default value of the declaration untouched.
				parent.replaceChild(nameNode, clone);
			}
		}
		return this;
	}

	@NotNull
	public PhpModifier getModifier()
	{
		// Defaults are public, non-static and implemented; they stand unless a stub flag or
		// keyword overrides them.
		PhpModifier.State state = PhpModifier.State.DYNAMIC;
		PhpModifier.Access access = PhpModifier.Access.PUBLIC;
		PhpModifier.Abstractness abstractness = PhpModifier.Abstractness.IMPLEMENTED;

		// Private is tested before protected, so if a stub had both flags set, protected would
		// win.
		PhpFieldStub stub = getGreenStub();
		if(stub != null)
		{
			if(stub.isPrivate())
			{
				access = PhpModifier.Access.PRIVATE;
			}
			if(stub.isProtected())
			{
				access = PhpModifier.Access.PROTECTED;
			}
			if(stub.isStatic())
			{
				state = PhpModifier.State.STATIC;
			}
			if(stub.isFinal())
			{
				abstractness = PhpModifier.Abstractness.FINAL;
			}
		}
		else
		{
			// Without a stub, keywords come from the enclosing list: 'private static $a, $b;'
			// makes both fields private static. A later access keyword overwrites an earlier one.
			PhpClassFieldsList r = getParentList();

			PhpModifierList modifierListElement = r != null ? r.getModifierList() : null;
			if(modifierListElement != null)
			{
				ASTNode[] modifiers = modifierListElement.getNode().getChildren(PhpTokenTypes.tsVARIABLE_MODIFIERS);
				for(ASTNode node : modifiers)
				{
					if(node.getElementType() == PhpTokenTypes.kwPRIVATE)
					{
						access = PhpModifier.Access.PRIVATE;
					}
					else if(node.getElementType() == PhpTokenTypes.kwPROTECTED)
					{
						access = PhpModifier.Access.PROTECTED;
					}
					else if(node.getElementType() == PhpTokenTypes.kwPUBLIC || node.getElementType() == PhpTokenTypes.kwVAR)
					{
						access = PhpModifier.Access.PUBLIC;
					}
					else if(node.getElementType() == PhpTokenTypes.kwSTATIC)
					{
						state = PhpModifier.State.STATIC;
					}
					else if(isConstant() && node.getElementType() == PhpTokenTypes.kwFINAL)
					{
						abstractness = PhpModifier.Abstractness.FINAL;
					}
				}
			}
		}

		// Constants are always reported static, whatever keywords or stub flags say.
		if(isConstant())
		{
			state = PhpModifier.State.STATIC;
		}

		return PhpModifier.instance(access, abstractness, state);
	}

	public boolean hasDefaultValue()
	{
		// True whenever a presentation text exists, whether it comes from the stub or is computed
		// from the tree.
		return getDefaultValuePresentation() != null;
	}

	@Nullable
	public static PsiElement getReadonlyKeyword(@NotNull PsiElement element)
	{
		// Only direct children of the given element are scanned, not deeper descendants.
		ASTNode readonlyNode = ContainerUtil.find(element.getNode().getChildren(null), FieldImpl::isReadonlyKeyword);
		return readonlyNode != null ? readonlyNode.getPsi() : null;
	}

	public static boolean isReadonlyKeyword(@NotNull ASTNode node)
	{
		// readonly arrives as an identifier token, matched case-insensitively. An occurrence whose
		// PSI parent is a ParameterList is not counted.
		if(PhpPsiUtil.isOfType(node, PhpTokenTypes.IDENTIFIER) && "readonly".equalsIgnoreCase(node.getText()))
		{
			PsiElement psi = node.getPsi();
			return psi != null && !(psi.getParent() instanceof ParameterList);
		}
		return false;
	}

	@Override
	public boolean isConstant()
	{
		return false;
	}

	@Override
	public boolean isReadonly()
	{
		// The stub flag wins; otherwise a missing list or missing modifier list means not
		// readonly.
		PhpFieldStub stub = getGreenStub();
		if(stub != null)
		{
			return stub.isReadonly();
		}

		PhpClassFieldsList r = getParentList();
		if(r == null)
		{
			return false;
		}

		PhpModifierList modifierList = r.getModifierList();
		if(modifierList == null)
		{
			return false;
		}

		return modifierList.hasReadonly();
	}

	@Nullable
	public PsiElement getDefaultValue()
	{
		// The first PSI child is taken as the initializer, with no check on its kind.
		return getFirstPsiChild();
	}

	@Nullable
	public String getDefaultValuePresentation()
	{
		// The stub carries a precomputed presentation; otherwise it is derived from the
		// initializer via ConstantImpl.
		final NamedStub stub = getGreenStub();
		if(stub != null)
		{
			return ((PhpFieldStub) stub).getDefaultValuePresentation();
		}
		return ConstantImpl.getValuePresentationInternal(getDefaultValue());
	}

	@Nullable
	public PhpClassFieldsList getParentList()
	{
		// Null when the parent is not a fields list.
		return ObjectUtils.tryCast(getParent(), PhpClassFieldsList.class);
	}

	@Nullable
	public PhpDocComment getDocComment()
	{
		PhpClassFieldsList parentList = getParentList();
		// The doc comment is attached to the whole list, so fields in a grouped declaration share
		// it.
		return parentList != null ? PhpPsiUtil.getDocCommentFor(parentList) : null;
	}

	@Nullable
	@Override
	public PhpClass getContainingClass()
	{
		// Walks stub parents when a stub is available, PSI parents otherwise.
		return getStubOrPsiParentOfType(PhpClass.class);
	}

	@Override
	public boolean isWriteAccess()
	{
		// A declaration always counts as a write.
		return true;
	}

	@NotNull
	public String getFQN()
	{
		PhpClass phpClass = getContainingClass();
		// For class \A\B, field count gives "\A\B.$count" and a constant NAME gives "\A\B.NAME".
		// With no containing class the result is "".
		return phpClass != null ? phpClass.getFQN() + "." + (isConstant() ? "" : "$") + getName() : "";
	}

	@Override
	@NotNull
	public PhpType getType()
	{
		// A type from the language map takes priority here and in getDeclaredType.
		PhpType typeFromLanguageMap = ParameterImpl.getTypeFromLanguageMap(this);
		if(typeFromLanguageMap != null)
		{
			return typeFromLanguageMap;
		}
		return super.getType();
	}

	@Override
	@NotNull
	public PhpType getDeclaredType()
	{
		PhpType typeFromLanguageMap = ParameterImpl.getTypeFromLanguageMap(this);
		if(typeFromLanguageMap != null)
		{
			return typeFromLanguageMap;
		}

		PhpFieldStub greenStub = getGreenStub();
		if(greenStub != null)
		{
			return greenStub.getDeclaredType();
		}

		// Tree fallback: the nearest preceding sibling that is a type declaration; constants
		// ignore it and get PhpType.EMPTY.
		PhpTypeDeclaration typeDeclaration = PhpPsiUtil.getPrevSiblingByCondition(this, PhpTypeDeclaration.class::isInstance);
		if(typeDeclaration != null && !isConstant())
		{
			return typeDeclaration.getType();
		}

		return PhpType.EMPTY;
	}

	@Override
	@NotNull
	public Collection<@NotNull PhpAttribute> getAttributes()
	{
		PhpClassFieldsList parent = getParentList();
		// Attributes sit on the shared list; the cast requires the list to be a
		// PhpClassFieldsListImpl.
		return parent != null ? getAttributesStubAware((PhpClassFieldsListImpl) parent) : Collections.emptyList();
	}

	@Nullable
	@Override
	public PhpDeprecationInfo getDeprecationInfo()
	{
		return FunctionImpl.getDeprecationInfoFromAttribute(this);
	}

	public static Set<? extends PhpNamedElement> collectFieldDeclarations(@NotNull final PhpPsiElement point)
	{
		return getCollectDeclarations(point, false);
	}

	private static Set<? extends PhpNamedElement> getCollectDeclarations(PhpPsiElement point, final boolean constants)
	{
		// A point outside any class yields an empty set.
		PhpClass aClass = PhpClassImpl.getContainingClass(point);
		if(aClass == null)
		{
			return Collections.emptySet();
		}

		final Set<Field> fieldSet = new THashSet<>();

		// The empty function and method overrides stop recursion at those nodes, so only elements
		// outside function bodies are visited. A field is kept only when its isConstant matches
		// the flag.
		aClass.acceptChildren(new PhpRecursiveElementVisitor()
		{
			@Override
			public void visitPhpField(Field field)
			{
				if(constants == field.isConstant())
				{
					fieldSet.add(field);
				}
			}

			@Override
			public void visitPhpFunction(Function function)
			{

			}

			@Override
			public void visitPhpMethod(Method method)
			{

			}
		});
		return fieldSet;
	}

	public static Set<? extends PhpNamedElement> collectClassConstDeclarations(@NotNull final PhpPsiElement point)
	{
		return getCollectDeclarations(point, true);
	}

	@NotNull
	@Override
	public PhpType getDocType()
	{
		// Merges the @var tag type with types from custom var-like tags of the list's doc comment.
		PhpType res = new PhpType();

		res.add(getDocTag());
		getCustomTags(getDocComment()).forEach(res::add);
		return res;
	}

	@Nullable
	private PhpDocParamTag getDocTag() {
		PhpDocComment comment = getDocComment();
		return comment != null ? comment.getVarTag() : null;
	}

	@Override
	public Collection<PhpDocTag> getDocTags() {
		// createMaybeSingletonSet yields an empty set when there is no @var tag, so only custom
		// tags remain.
		return ContainerUtil.union(getCustomTags(getDocComment()), ContainerUtil.createMaybeSingletonSet(getDocTag()));
	}

	@NotNull
	public static Collection<PhpDocTag> getCustomTags(@Nullable final PhpDocComment doc) {
		return PhpCustomDocTagTypeProvider.getTypeFromCustomTag(doc, PhpCustomDocTagTypeProvider::getVarTag);
	}

	@Nullable
	@Override
	public PhpFieldType getTypeDeclaration()
	{
		// Nearest preceding sibling that is a PhpFieldType, or null.
		return PhpPsiUtil.getPrevSiblingByCondition(this, PhpFieldType.class::isInstance);
	}

	@Override
	public boolean updateType(@NotNull PhpType type)
	{
		// Returns true even when changeFieldType leaves the tree unchanged.
		changeFieldType(getProject(), this, type);
		return true;
	}

	private static void changeFieldType(@NotNull Project project, @NotNull Field field, @NotNull PhpType newType)
	{
		PhpClassFieldsList fieldsList = field.getParentList();
		// Only lists of element type CLASS_FIELDS are edited; anything else is left as is.
		if(fieldsList == null || !PhpPsiUtil.isOfType(fieldsList, PhpElementTypes.CLASS_FIELDS))
		{
			return;
		}

		// A null string means the type declaration is removed further down.
		String newTypeString = PhpChangeFieldTypeToMatchSuperQuickFix.getDeclaredTypeString(project, newType, field);
		if(PhpHierarchyChecksInspection.isGroupedDeclarations(fieldsList))
		{
			// split the field out of a grouped declaration into its own list before retyping it
			PhpClassFieldsList newFieldsList = copyListWithSingleField(field, fieldsList);
			// The copy holds only this field and is retyped before insertion. The original field
			// and its comma are then removed, and the copy is placed right after the old list. For
			// example, retyping $b to string in 'public int $a, $b;' gives 'public int $a;'
			// followed by 'public string $b;'.
			changeFieldType(project, ContainerUtil.getFirstItem(newFieldsList.getFields()), newFieldsList, newTypeString);

			PhpCodeEditUtil.removeStatementWithDelivery(field, PhpTokenTypes.opCOMMA);
			fieldsList.getParent().addAfter(newFieldsList, fieldsList);
		}
		else
		{
			changeFieldType(project, field, fieldsList, newTypeString);
		}
	}

	@NotNull
	public static PhpClassFieldsList copyListWithSingleField(@NotNull Field field, PhpClassFieldsList fieldsList)
	{
		// Fields are matched by name, so any other field sharing this field's name would also stay
		// in the copy.
		PhpClassFieldsList newFieldsList = (PhpClassFieldsList) fieldsList.copy();
		newFieldsList.getFields()
				.stream()
				.filter(f -> !f.getName().equals(field.getName()))
				.forEach(f -> PhpCodeEditUtil.removeStatementWithDelivery(f, PhpTokenTypes.opCOMMA));
		return newFieldsList;
	}

	private static void changeFieldType(@NotNull Project project, @NotNull Field field, @NotNull PhpClassFieldsList fieldsList,
			@Nullable String newTypeString)
	{
		// Three cases: delete the existing type, replace it, or insert a new one before the field.
		// With no existing type and a null string, nothing happens.
		PhpTypeDeclaration fieldTypeDeclaration = field.getTypeDeclaration();
		if(fieldTypeDeclaration != null && newTypeString == null)
		{
			fieldTypeDeclaration.delete();
		}
		else if(fieldTypeDeclaration != null)
		{
			fieldTypeDeclaration.replace(createFieldType(project, newTypeString));
		}
		else if(newTypeString != null)
		{
			fieldsList.addBefore(createFieldType(project, newTypeString), field);
		}
	}

	@NotNull
	private static PhpFieldType createFieldType(@NotNull Project project, @NotNull String newTypeString)
	{
		// Parses a dummy class and extracts its field type, e.g. "?int" becomes "class A { public
		// ?int $a; }".
		return PhpPsiElementFactory.createPhpPsiFromText(project, PhpFieldType.class, "class A { public " + newTypeString + " $a; }");
	}
}
