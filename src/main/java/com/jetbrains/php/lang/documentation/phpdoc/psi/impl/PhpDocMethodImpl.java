/*
 * Models a method declared by a PHPDoc "@method" tag, which has no body. Most method traits are
 * fixed: public, not final, not deprecated, a regular method with no attributes, no declared
 * return type, and an empty scope and control flow. The static flag, parameters and type come from
 * the green stub when one exists and from the PSI tree otherwise. The containing class is the
 * element right after the enclosing doc comment, found through stub siblings or PSI siblings.
 */
package com.jetbrains.php.lang.documentation.phpdoc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.jetbrains.php.codeInsight.PhpScope;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlow;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.documentation.phpdoc.psi.stubs.PhpDocCommentStub;
import com.jetbrains.php.lang.documentation.phpdoc.psi.stubs.PhpDocMethodStub;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpExpressionCodeFragmentImpl;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReturnType;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.impl.MethodImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpNamedElementImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDocMethodImpl extends PhpNamedElementImpl<PhpDocMethodStub> implements PhpTokenTypes, PhpDocMethod {
  /**
   * The name token may be an identifier or any keyword, so a doc method named like a keyword still
   * has a name node.
   */
  private static final TokenSet NN = TokenSet.orSet(TokenSet.create(IDENTIFIER), tsKEYWORDS);
  /**
   * A single empty scope is shared by all instances and also supplies their control flow.
   */
  private static final PhpExpressionCodeFragmentImpl.CodeFragmentEmptyScope EMPTY_SCOPE =
    new PhpExpressionCodeFragmentImpl.CodeFragmentEmptyScope("PhpDocMethod");

  public PhpDocMethodImpl(ASTNode node) {
    super(node);
  }

  public PhpDocMethodImpl(PhpDocMethodStub stub) {
    super(stub, PhpDocElementTypes.phpDocMethod);
  }

  @Override
  public boolean isClosure() {
    return false;
  }

  @Override
  public @NotNull String getFQN() {
    PhpClass containingClass = getContainingClass();
    // If the class FQN is \A\B and the method name is run, the result is \A\B.run; with no
    // containing class it is .run.
    final String s = containingClass != null ? containingClass.getFQN() + "." + getName() : "." + getName();
    return s;
  }

  @Override
  public @NotNull @NlsSafe String getNamespaceName() {
    PhpClass containingClass = getContainingClass();
    // A method with no containing class is placed in the root namespace.
    return containingClass != null ? containingClass.getNamespaceName() : "\\";
  }

  @Override
  public boolean isDeprecated() {
    return false;
  }

  @Override
  public boolean isInternal() {
    return false;
  }

  @Override
  public Method.MethodType getMethodType(boolean allowAmbiguity) {
    return Method.MethodType.REGULAR_METHOD;
  }

  @Override
  public boolean isStatic() {
    // without a stub, the static modifier is detected from the text of the enclosing tag
    PhpDocMethodStub stub = getGreenStub();

    // The parent is the enclosing tag, and " static" preceded by a space is matched anywhere in
    // its text, so "@method static Foo make()" is static.
    return stub != null ? stub.isStatic() : getParent().getText().contains(" static");
  }

  @Override
  public boolean isFinal() {
    return false;
  }

  @Override
  public boolean isAbstract() {
    PhpClass containingClass = getContainingClass();
    // A doc method counts as abstract only when it is declared on an interface.
    return containingClass != null && containingClass.isInterface();
  }

  @Override
  public PhpModifier.Access getAccess() {
    return PhpModifier.Access.PUBLIC;
  }

  @Override
  public PhpClass getContainingClass() {
    return getContainingClass(this);
  }

  @Override
  public @Nullable PhpReturnType getTypeDeclaration() {
    return null;
  }

  @Override
  public @NotNull Collection<@NotNull PhpAttribute> getAttributes() {
    return Collections.emptyList();
  }

  /**
   * Finds the class documented by the element's doc comment, first through stubs and then through
   * PSI.
   */
  static @Nullable PhpClass getContainingClass(@NotNull PhpNamedElement element) {
    PhpDocComment docComment = element.getDocComment();
    if (docComment != null) {
      PhpDocCommentStub docCommentStub = docComment.getStub();
      if (docCommentStub != null) {
        StubElement<?> parent = docCommentStub.getParentStub();
        if (parent != null) {
          List<StubElement<?>> children = parent.getChildrenStubs();
          int i = children.indexOf(docCommentStub);
          // The class must be the stub right after the comment; if the comment is the last child
          // or the next stub is not a class, the result is null without a PSI fallback.
          return i != -1 && i < children.size() - 1 ? ObjectUtils.tryCast(children.get(i + 1).getPsi(), PhpClass.class) : null;
        }
      }
      PhpPsiElement next = docComment.getNextPsiSibling();
      PsiElement parent = docComment.getParent();
      // When the comment sits directly in a namespace and is followed by a group statement, the
      // class is looked for as that group's first child.
      if (parent instanceof PhpNamespace && next instanceof GroupStatement) {
        next = next.getFirstPsiChild();
      }
      return next instanceof PhpClass ? (PhpClass)next : null;
    }
    return null;
  }

  @Override
  public Parameter @NotNull [] getParameters() {
    PhpDocMethodStub stub = getGreenStub();
    if (stub != null) {
      return getStubParameters(stub);
    }
    ParameterList paramsList = getParameterList();
    if (paramsList != null) {
      // getChildrenOfType returns null when there are no parameters, which falls through to the
      // empty array.
      Parameter[] params = PsiTreeUtil.getChildrenOfType(paramsList, Parameter.class);
      if (params != null) {
        return params;
      }
    }

    return Parameter.EMPTY_ARRAY;
  }

  private static Parameter @NotNull [] getStubParameters(PhpDocMethodStub stub) {
    // Only non-promoted parameter stubs are collected as parameters.
    Parameter[] nonPromotedParameters =
      stub.getChildrenByType(PhpStubElementTypes.NOT_PROMOTED_PARAMETER, Parameter.ARRAY_FACTORY);
    return nonPromotedParameters;
  }

  private ParameterList getParameterList() {
    return findChildByClass(ParameterList.class);
  }

  @Override
  public @Nullable Parameter getParameter(int index) {
    // A negative index returns null; in the stub path an index past the end also returns null.
    if (index < 0) return null;
    PhpDocMethodStub stub = getGreenStub();
    if (stub != null) {
      Parameter[] parameters = getStubParameters(stub);
      return index < parameters.length ? parameters[index] : null;
    }
    return PhpPsiUtil.getNthChildOfClass(getParameterList(), index, Parameter.class);
  }

  @Override
  public boolean hasRefParams() {
    return false;
  }

  @Override
  public @NotNull PhpModifier getModifier() {
    // The modifier is always public and implemented; only the static or dynamic part varies,
    // following isStatic.
    PhpModifier m = isStatic() ? PhpModifier.PUBLIC_IMPLEMENTED_STATIC : PhpModifier.PUBLIC_IMPLEMENTED_DYNAMIC;
    return m;
  }

  @Override
  public ASTNode getNameNode() {
    PsiElement methodName = findChildByType(NN);
    return methodName != null ? methodName.getNode() : null;
  }

  @Override
  public PhpDocComment getDocComment() {
    // The doc comment is the nearest ancestor that is a PhpDocComment, which getContainingClass
    // then uses to locate the class.
    return PhpPsiUtil.getParentByCondition(this, PhpDocComment.INSTANCEOF);
  }

  @Override
  public void processDocs(Processor<PhpDocComment> processor) {
  }

  @Override
  public @NotNull PhpType getType() {
    PhpDocMethodStub stub = getGreenStub();
    if (stub != null) {
      PhpType type = stub.getType();
      return type;
    }
    PsiElement parent = getParent();
    // Without a stub, the type is taken from the parent tag when it is typed, and is empty
    // otherwise.
    if (parent instanceof PhpTypedElement) {
      PhpType type = ((PhpTypedElement)parent).getType();
      return type;
    }
    PhpType type = PhpType.EMPTY;
    return type;
  }

  @Override
  public @NotNull PhpType getLocalType(boolean interactive) {
    // The interactive flag is ignored and the full type is returned.
    PhpType type = getType();
    return type;
  }

  @Override
  public @Nullable PhpReturnType getReturnType() {
    return null;
  }

  @Override
  public PsiElement setName(@NonNls @NotNull String name) {
    ASTNode nameNode = getNameNode();
    if (nameNode != null && !name.equals(getName())) {
      PhpDocMethod method = PhpPsiElementFactory.createFromText(getProject(), PhpDocMethod.class, "/** @method " + name + "()");
      // The assertion fails, reporting the name, if the factory cannot build a doc method from
      // that text.
      assert method != null : name;
      nameNode.getTreeParent().replaceChild(nameNode, method.getNameNode());
    }
    return this;
  }

  @Override
  public Collection<String> getDocExceptions() {
    return Collections.emptyList();
  }

  @Override
  public @NotNull PhpScope getScope() {
    return EMPTY_SCOPE;
  }

  @Override
  public @NotNull PhpControlFlow getControlFlow() {
    return EMPTY_SCOPE.getControlFlow();
  }

  @Override
  public Icon getIcon() {
    // The icon comes from the same static logic used for real methods.
    return MethodImpl.getIcon(this);
  }

  @Override
  public @NotNull Set<CharSequence> getPredefinedVariables() {
    return Collections.emptySet();
  }
}
