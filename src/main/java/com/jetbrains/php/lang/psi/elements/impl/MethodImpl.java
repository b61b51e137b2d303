/*
 * Represents a PHP class method in the syntax tree, backed either by a stub or by a parsed AST.
 * Most modifier queries (final, abstract, static, access, return by reference) read the green stub
 * first and only scan modifier tokens in the tree when no stub is loaded. getLocalType builds the
 * return type from the stub, the constructor rule, or declared and doc types plus super-member
 * signatures, then rewrites polymorphic class references. computeDeclaredType widens a declared
 * return of the class itself to a polymorphic signature when some return statement yields $this or
 * a polymorphic value.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.TokenType;
import com.intellij.psi.stubs.NamedStub;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.ui.IconManager;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.Processor;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.PhpClassMemberIconProvider;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.PhpPresentationUtil;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpReturnInstruction;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.PhpDocTypeImpl;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocReturnTag;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpDeprecationAttributeOwner;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpModifierList;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpOptionalCompletionTP;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeInfo;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;
import com.jetbrains.php.lang.psi.stubs.PhpMethodStub;
import com.jetbrains.php.lang.psi.stubs.PhpTypedStub;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.function.Function;

import javax.swing.Icon;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.jetbrains.php.lang.lexer.PhpTokenTypes.kwABSTRACT;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.kwFINAL;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.kwFUNCTION;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.kwPRIVATE;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.kwPROTECTED;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.kwPUBLIC;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.kwSTATIC;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.opBIT_AND;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.tsMODIFIERS;
import static com.jetbrains.php.lang.psi.PhpPsiUtil.isOfType;

public final class MethodImpl extends FunctionImpl implements Method, StubBasedPsiElement<NamedStub> {
  /**
   * Shared evaluator for the deferred icon: the icon manager shows PhpIcons.METHOD until this
   * lambda computes the real member icon.
   */
  private static final Function<Method, Icon> METHOD_ICON_EVALUATOR = method -> PhpClassMemberIconProvider.getMethodIcon(method);

  public MethodImpl(final ASTNode astNode) {
    super(astNode);
  }

  public static Icon getIcon(@NotNull final Method method) {
    return IconManager.getInstance().createDeferredIcon(PhpIcons.METHOD, method, METHOD_ICON_EVALUATOR);
  }

  @Override
  public void processDocs(final @NotNull Processor<PhpDocComment> processor) {
    // The method's own doc comment goes first; if the processor returns false here, super methods
    // are never visited.
    if (!processor.process(getDocComment())) return;

    // Each super method's doc comment is handed over in the order processSuperMethods yields them;
    // returning the processor's result lets it stop the walk early.
    PhpClassHierarchyUtils.processSuperMethods(this, (method, subClass, baseClass) -> {
      return processor.process(method.getDocComment());
    });
  }

  public MethodImpl(final PhpMethodStub stub) {
    super(stub, PhpStubElementTypes.CLASS_METHOD);
  }

  @Override
  public PsiElement setName(@NonNls @NotNull final String name) throws IncorrectOperationException {
    final ASTNode methodNameNode = getNameNode();
    final String oldName = getName();

    // Renaming happens only when a name node exists, the current name is not a new-style
    // constructor name, and the name changes (compared case-sensitively, so "foo" to "Foo" still
    // replaces); otherwise the element is returned untouched without error.
    if (methodNameNode != null && !PhpLangUtil.isNewStyleConstructor(oldName) && !oldName.equals(name)) {
      // A throwaway method is parsed from "function NAME(){}" so the new name token comes from the
      // parser; only that token is swapped in, leaving parameters and body as they were.
      final Method function = PhpPsiElementFactory.createMethod(getProject(), "function " + name + "(){}");
      final ASTNode functionNameNode = function.getNameNode();
      assert functionNameNode != null;
      methodNameNode.getTreeParent().replaceChild(methodNameNode, functionNameNode);
    }

    return this;
  }

  @Override
  public @Nullable Icon getIcon() {
    return getIcon(this);
  }

  @Override
  public ItemPresentation getPresentation() {
    return PhpPresentationUtil.getMethodPresentation(this);
  }

  @Override
  protected void accept(final @NotNull PhpElementVisitor visitor) {
    visitor.visitPhpMethod(this);
  }

  @Override
  public @NotNull PhpModifier getModifier() {
    // Defaults are implemented and dynamic. Abstract is checked before final, so a method
    // reporting both flags gets ABSTRACT.
    PhpModifier.Abstractness abstractness = PhpModifier.Abstractness.IMPLEMENTED;
    PhpModifier.State state = PhpModifier.State.DYNAMIC;

    if (isStatic()) {
      state = PhpModifier.State.STATIC;
    }

    if (isAbstract()) {
      abstractness = PhpModifier.Abstractness.ABSTRACT;
    }
    else if (isFinal()) {
      abstractness = PhpModifier.Abstractness.FINAL;
    }

    // Access comes from getAccess, which also prefers the stub over the tree.
    final PhpModifier modifier = PhpModifier.instance(getAccess(), abstractness, state);
    return modifier;
  }

  @Override
  public boolean isFinal() {
    // With a green stub present, flags are read from it so the AST need not be loaded; the cast
    // assumes the stub is a PhpMethodStub.
    PhpTypedStub stub = (PhpTypedStub)getGreenStub();
    if (stub != null) {
      return ((PhpMethodStub)stub).isFinal();
    }
    // AST fallback: any kwFINAL token among the modifier tokens makes the method final.
    final PhpPsiElement modifierList = getModifierList();

    for (ASTNode token : modifierList.getNode().getChildren(tsMODIFIERS)) {
      if (token.getElementType() == kwFINAL) {
        return true;
      }
    }

    return false;
  }

  @Override
  public @Nullable ASTNode getNameNode() {
    ASTNode result = getNode().findChildByType(kwFUNCTION).getTreeNext();
    while (isOfType(result, opBIT_AND) || result instanceof PsiWhiteSpace || result instanceof PsiComment) {
      result = result.getTreeNext();
    }
    return !isOfType(result, TokenType.ERROR_ELEMENT) ? result : null;
  }

  @Override
  public boolean isAbstract() {
    PhpMethodStub stub = (PhpMethodStub)getGreenStub();
    if (stub != null) {
      return stub.isAbstract();
    }

    final PhpPsiElement modifierList = getModifierList();
    // An explicit abstract keyword decides first; the interface rule below applies only without
    // it.
    for (ASTNode token : modifierList.getNode().getChildren(tsMODIFIERS)) {
      if (token.getElementType() == kwABSTRACT) {
        return true;
      }
    }

    final PhpClass phpInterface = PsiTreeUtil.getParentOfType(this, PhpClass.class);
    if (phpInterface != null && phpInterface.isInterface()) {
      // interface methods are abstract, except in the implicit enum interfaces
      return !PhpClassImpl.isImplicitEnumFQN(phpInterface.getFQN());
    }

    return false;
  }

  @Override
  public boolean isReturningByReference() {
    PhpMethodStub stub = (PhpMethodStub)getGreenStub();
    if (stub != null) {
      return stub.isReturningByReference();
    }

    // AST fallback: the method returns by reference exactly when the inherited lookup finds the
    // '&' token.
    return getReturnByReferenceTokenFromAST() != null;
  }

  @Override
  public PhpModifier.Access getAccess() {
    // Private is tested before protected; a stub with neither flag means public, matching PHP's
    // default visibility.
    PhpTypedStub stub = (PhpTypedStub)getGreenStub();
    if (stub != null) {
      if (((PhpMethodStub)stub).isPrivate()) {
        return PhpModifier.Access.PRIVATE;
      }
      if (((PhpMethodStub)stub).isProtected()) {
        return PhpModifier.Access.PROTECTED;
      }
      return PhpModifier.Access.PUBLIC;
    }

    final PhpPsiElement modifierList = getModifierList();
    return getAccess(modifierList.getNode());
  }

  public @NotNull PhpPsiElement getModifierList() {
    // The modifier list is taken to be the first child after any attributes; the cast assumes that
    // child is a PhpPsiElement.
    PsiElement prev = PhpClassFieldsListImpl.getFirstChildNodeSkippingAttributes(this).getPsi();
    return (PhpPsiElement)prev;
  }

  /**
   * The first visibility keyword in token order wins; with none present the result is PUBLIC, e.g.
   * "static function f()" is public.
   */
  public static @NotNull PhpModifier.Access getAccess(final ASTNode node) {
    for (ASTNode token : node.getChildren(tsMODIFIERS)) {
      if (token.getElementType() == kwPRIVATE) {
        return PhpModifier.Access.PRIVATE;
      }
      if (token.getElementType() == kwPROTECTED) {
        return PhpModifier.Access.PROTECTED;
      }
      if (token.getElementType() == kwPUBLIC) {
        return PhpModifier.Access.PUBLIC;
      }
    }
    return PhpModifier.Access.PUBLIC;
  }

  @Override
  public @Nullable MethodType getMethodType(boolean allowAmbiguity) {
    final CharSequence myName = getNameCS();
    // A new-style constructor name always means CONSTRUCTOR, whatever the class.
    if (PhpLangUtil.isNewStyleConstructor(myName)) {
      return MethodType.CONSTRUCTOR;
    }

    final PhpClass clazz = getContainingClass();
    // Old-style constructors (method named like its class) are considered only for classes whose
    // namespace is the global "\\".
    if (clazz != null && "\\".equals(clazz.getNamespaceName())) {
      //old style constructor
      if (PhpLangUtil.equalsMethodNames(myName, clazz.getNameCS())) {
        // When ambiguity is allowed the class-named method is reported as UNDEFINED instead of
        // deciding.
        if (allowAmbiguity) {
          return MethodType.UNDEFINED;
        }
        // Otherwise it is a constructor only if the class has no own __construct; e.g. class Foo
        // with both foo() and __construct() makes foo a regular method.
        return clazz.findOwnMethodByName("__construct") == null ? MethodType.CONSTRUCTOR : MethodType.REGULAR_METHOD;
      }
    }

    return MethodType.REGULAR_METHOD;
  }

  @Override
  public boolean isStatic() {
    PhpTypedStub stub = (PhpTypedStub)getGreenStub();
    if (stub != null) {
      return ((PhpMethodStub)stub).isStatic();
    }

    // AST fallback looks for the first PhpModifierList child; with no such list the method is not
    // static.
    final PhpModifierList modifierList = PhpPsiUtil.getChildByCondition(this, PhpModifierList.INSTANCEOF);
    if (modifierList != null) {
      return PhpPsiUtil.getChildOfType(modifierList, kwSTATIC) != null;
    }
    return false;
  }

  @Override
  public @Nullable PhpClass getContainingClass() {
    // Only a direct PhpClass parent counts, unlike isAbstract, which searches the nearest
    // enclosing class.
    final PsiElement parent = getParent();
    return parent instanceof PhpClass ? (PhpClass)parent : null;
  }

  @Override
  public @NotNull String getFQN() {
    return getFQN(this);
  }

  /**
   * The FQN is the class FQN, a dot and the member name, e.g. class \A\B with method foo gives
   * "\A\B.foo"; a member without a class yields "".
   */
  public static @NotNull String getFQN(@NotNull PhpClassMember method) {
    final PhpClass containingClass = method.getContainingClass();
    return containingClass != null ? containingClass.getFQN() + "." + method.getName() : "";
  }

  @Override
  protected @Nullable PhpType getTypeFromLanguageMap() {
    // A null inherited type passes through as null, and with no containing class it is returned
    // unchanged.
    final PhpType resultByMagicMethodType = super.getTypeFromLanguageMap();
    if (resultByMagicMethodType == null) {
      return null;
    }

    final PhpClass aClass = getContainingClass();
    if (aClass == null) {
      return resultByMagicMethodType;
    }

    final String fqn = aClass.getFQN();
    // Each type entry that is a special class name is replaced by the polymorphic-class signature
    // of the containing class; all other entries are kept.
    return resultByMagicMethodType.map(ts -> {
      return PhpLangUtil.isClassNameSpecial(ts) ? PhpTypeSignatureKey.POLYMORPHIC_CLASS.sign(fqn) : ts;
    });
  }

  @Override
  public @NotNull PhpType getLocalType(boolean useInterfaces) {
    // A stub already stores the computed type, which is returned as is, skipping all the steps
    // below.
    final PhpTypedStub stub = (PhpTypedStub)getGreenStub();

    if (stub != null) {
      PhpType type = stub.getType();
      return type;
    }

    // Constructors, including old-style ones decided without ambiguity, are typed as their
    // containing class.
    if (getMethodType(false) == MethodType.CONSTRUCTOR) {
      return new PhpType().add(getContainingClass());
    }

    final PhpType type = super.getLocalType(useInterfaces);
    final PhpDocComment comment = getDocComment();
    final PhpDocReturnTag returnTag = comment != null ? comment.getReturnTag() : null;
    final PsiElement returnType = getTypeDeclaration();

    // A missing @return tag and a tag with an empty type both count as absent.
    var docReturnTypeIsAbsent = returnTag == null || returnTag.getType().isEmpty();
    final PhpClass aClass = getContainingClass();
    assert aClass != null;
    // The super method's type is queried only when the type holds no void or is still incomplete,
    // there is neither a doc nor a declared return type, and the class has a parent or at least
    // one interface.
    var shouldAddTypeFromSuperMethod =
      (type.filter(PhpType.VOID).isEmpty() || !type.filterOutIntermediateTypes().isComplete()) &&
      docReturnTypeIsAbsent &&
      PhpTypeInfo.getType(returnType).isEmpty() &&
      (aClass.getSuperFQN() != null || aClass.getInterfaceNames().length != 0);
    // Signature of this method in its own class, used to look up the super member's type and doc.
    String methodSignature = getMethodSignature(aClass.getFQN(), getName());
    if (shouldAddTypeFromSuperMethod) {
      // The super-member signature is wrapped in the optional-completion key before being added.
      type.add(PhpOptionalCompletionTP.TYPE_KEY.sign(PhpTypeSignatureKey.SUPER_MEMBER.sign(methodSignature)));
    }

    if (docReturnTypeIsAbsent) {
      // Without its own doc return type, the super member's doc type is merged in; the flags pass
      // whether this doc has an inheritDoc tag and whether the type so far intersects array.
      type.add(ParameterImpl.tryGetDocOfSuperMember(methodSignature, (comment != null && comment.hasInheritDocTag()), PhpType.intersects(type, PhpType.ARRAY)));
    }

    final PhpType out = new PhpType();

    // replace polymorphic class references with the polymorphic signature of the containing class
    for (String p : type.getTypesWithParametrisedParts()) {
      // Each entry is unpluralised before the check and the replacement is re-pluralised with the
      // same dimension, so an entry of dimension 2 stays dimension 2 after substitution.
      final int pluralDimension = PhpType.getPluralDimension(p);
      final String unpluralize = PhpType.unpluralize(p, pluralDimension);

      final PhpClass containingClass = getContainingClass();
      if (PhpDocTypeImpl.isPolymorphicClassReference(unpluralize, containingClass)) {
        out.add(new PhpType().add(PhpTypeSignatureKey.POLYMORPHIC_CLASS.sign(containingClass.getFQN())).pluralise(pluralDimension));
      }
      else {
        out.add(p);
      }
    }

    return out;
  }

  @Override
  protected @NotNull PhpType computeDeclaredType(PhpType typeFromDeclaration) {
    // Abstract, private and static methods, and declarations already holding a polymorphic
    // signature, keep the declared type unchanged.
    if (isAbstract() || getModifier().isPrivate() || isStatic() || typeFromDeclaration.getTypes().stream().anyMatch(PhpTypeSignatureKey.POLYMORPHIC_CLASS::isSigned)) {
      return typeFromDeclaration;
    }

    final PhpClass containingClass = getContainingClass();
    if (containingClass == null) {
      return typeFromDeclaration;
    }

    String containingClassFQN = containingClass.getFQN();

    String currentSelf = PhpTypeSignatureKey.SELF_CLASS.sign(containingClassFQN);

    // Removes entries naming the containing class, either as its self signature (compared ignoring
    // case) or as its FQN.
    PhpType typeWithoutCurrentClasses = typeFromDeclaration.filterOut(s -> currentSelf.equalsIgnoreCase(s) || PhpLangUtil.equalsClassNames(containingClassFQN, s));

    // Equal sizes mean the declaration never names the class itself, so there is nothing to widen.
    if (typeWithoutCurrentClasses.size() == typeFromDeclaration.size()) {
      return typeFromDeclaration;
    }

    // Every return instruction feeding the control-flow exit is checked; if any returns $this or a
    // polymorphic value, the class entries are replaced by the polymorphic signature, e.g. a
    // declared self|null with "return $this" becomes null plus the polymorphic class.
    var havePolymorphicReturn = StreamEx.of(getControlFlow().getExitPoint().getPredecessors())
      .select(PhpReturnInstruction.class)
      .map(PhpReturnInstruction::getArgument)
      .anyMatch(MethodImpl::isPolymorphicReturn);
    if (havePolymorphicReturn) {
      PhpType typeWithoutCurrentClass = new PhpType().add(typeWithoutCurrentClasses);
      typeWithoutCurrentClass.add(PhpTypeSignatureKey.POLYMORPHIC_CLASS.sign(containingClassFQN));
      return typeWithoutCurrentClass;
    }
    return typeFromDeclaration;
  }

  private static boolean isPolymorphicReturn(PsiElement element) {
    // True for a $this reference, or when the expression's own type already contains a polymorphic
    // signature.
    return PhpLangUtil.isThisReference(element) || new PhpType().add(element).getTypes().stream().anyMatch(PhpTypeSignatureKey.POLYMORPHIC_CLASS::isSigned);
  }

  private static @NotNull String getMethodSignature(String classFQN, String methodName) {
    // E.g. class "\A" and method "foo" give "\A.foo" signed as CLASS, then wrapped as METHOD.
    return PhpTypeSignatureKey.METHOD.sign(PhpTypeSignatureKey.CLASS.sign(classFQN + "." + methodName));
  }

  @Override
  public boolean isClosure() {
    return false;
  }

  @Override
  public @NotNull Set<CharSequence> getPredefinedVariables() {
    // Non-static methods expose the predefined dynamic field set; static methods get none.
    return !isStatic() ? PhpLangUtil.PREDEFINED_DYNAMIC_FIELDS_SET : Collections.emptySet();
  }

  @Override
  public Collection<String> getDocExceptions() {
    PhpTypedStub stub = (PhpTypedStub)getGreenStub();
    // A missing stub or one that is not a method stub falls back to collecting exceptions from the
    // doc comment.
    if (stub instanceof PhpMethodStub) {
      return ((PhpMethodStub)stub).getDocExceptions();
    }
    return getDocExceptions(this);
  }

  @Override
  public @Nullable PhpDeprecationAttributeOwner.PhpDeprecationInfo getDeprecationInfo() {
    // Deprecation is read only from an attribute on this method.
    return getDeprecationInfoFromAttribute(this);
  }
}
