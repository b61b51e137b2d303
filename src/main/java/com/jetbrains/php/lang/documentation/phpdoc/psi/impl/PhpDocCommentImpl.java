/*
 * Represents a PHPDoc comment block as a PSI element, built either from a stub or from a parsed
 * AST node. Class-based tag lookups all go through getDocTagByClass, which reads child stubs when
 * a green stub exists and walks PSI siblings otherwise; the param, property, var and method
 * accessors filter its results. Name-based lookups for return, throws and custom names go through
 * PhpDocUtil.processTagElementsByName. getOwner finds the element the comment documents by
 * starting from the next PSI sibling, unwrapping group nodes, and caching the result under
 * OWNER_KEY.
 */
package com.jetbrains.php.lang.documentation.phpdoc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethodTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.stubs.PhpDocCommentStub;
import com.jetbrains.php.lang.documentation.phpdoc.psi.stubs.PhpDocTagStub;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocLinkTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocPropertyTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocReturnTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpAttributesList;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.impl.PhpPsiElementImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDocCommentImpl extends PhpPsiElementImpl<PhpDocCommentStub> implements PhpDocComment {
  public PhpDocCommentImpl(PhpDocCommentStub stub) {
    super(stub, PhpDocElementTypes.DOC_COMMENT);
  }

  public PhpDocCommentImpl(ASTNode node) {
    super(node);
  }

  @NotNull
  public IElementType getTokenType() {
    return getElementType();
  }

  @Nullable
  @Override
  public PhpDocReturnTag getReturnTag() {
    // Returns the first tag found under "@return", or null when there is none; the cast relies on
    // every tag found under that name being a PhpDocReturnTag.
    return (PhpDocReturnTag)ArrayUtil.getFirstElement(getTagElementsByName("@return"));
  }

  @Override
  public PhpDocLinkTag @Nullable [] getLinkTags() {
    return getDocTagByClass(PhpDocLinkTag.class).toArray(new PhpDocLinkTag[0]);
  }

  @Override
  public @NotNull List<PhpDocParamTag> getParamTags() {
    // PhpDocParamTag instances can carry other names such as "@type", so only "@param" and "@var"
    // are kept, ignoring case: "@PARAM" passes while "@type" is dropped.
    List<PhpDocParamTag> result = ContainerUtil.filter(
      getDocTagByClass(PhpDocParamTag.class), tag -> {
        String name = tag.getName();
        return "@param".equalsIgnoreCase(name) || "@var".equalsIgnoreCase(name);
      });
    return result;
  }

  /**
   * Collects direct child tags of the given class in document order, skipping tags whose name is
   * null or empty; every class-based accessor here relies on it.
   */
  public <T extends PhpDocTag> List<T> getDocTagByClass(Class<T> aClass) {
    List<T> tags = new ArrayList<T>();
    // Reading the green stub lets the lookup avoid walking the parsed tree; the PSI branch below
    // is taken only when no stub is attached.
    PhpDocCommentStub stub = getGreenStub();
    if (stub != null) {
      for (StubElement child : stub.getChildrenStubs()) {
        if (child instanceof PhpDocTagStub) {
          final PhpDocTagStub docTagStub = (PhpDocTagStub)child;
          if (StringUtil.isNotEmpty(docTagStub.getName())) {
            PhpDocTag psi = docTagStub.getPsi();
            // Child stubs of every tag kind are mixed together, so each stub's PSI is filtered by
            // the requested class.
            if (aClass.isInstance(psi)) {
              tags.add((T)psi);
            }
          }
        }
      }
    }
    else {
      // Only direct children are visited; getNextSiblingOfType skips siblings of other classes.
      T tag = PsiTreeUtil.getChildOfType(this, aClass);
      while (tag != null) {
        if (StringUtil.isNotEmpty(tag.getName())) {
          tags.add(tag);
        }
        tag = PsiTreeUtil.getNextSiblingOfType(tag, aClass);
      }
    }
    return tags;
  }

  @Override
  public @NotNull List<PhpDocPropertyTag> getPropertyTags() {
    return getDocTagByClass(PhpDocPropertyTag.class);
  }

  public @Nullable PhpDocParamTag getVarTag() {
    List<PhpDocParamTag> tags = getDocTagByClass(PhpDocParamTag.class);
    // A var tag is reported only when the comment holds exactly one param-class tag; two "@var"
    // tags, or a "@param" next to a "@var", give null.
    if (tags.size() != 1) {
      return null;
    }
    PhpDocParamTag paramTag = tags.get(0);
    return isVarTag(paramTag) ? paramTag : null;
  }

  public static boolean isVarTag(PhpDocParamTag paramTag) {
    String name = paramTag.getName();
    // The comparison is case-sensitive, unlike getParamTags, so "@VAR" is not a var tag here but
    // still counts there.
    return "@var".equals(name) || "@type".equals(name);
  }

  @Override
  public PhpDocMethod @NotNull [] getMethods() {
    Collection<PhpDocMethod> result = new SmartList<PhpDocMethod>();
    List<PhpDocMethodTag> tags = getDocTagByClass(PhpDocMethodTag.class);
    for (PhpDocMethodTag tag : tags) {
      // A method tag with no method child, for example one whose body did not parse, adds nothing.
      ContainerUtil.addIfNotNull(result, PsiTreeUtil.getStubChildOfType(tag, PhpDocMethod.class));
    }
    // The shared empty array is returned when there are no methods, so no new array is allocated.
    return result.isEmpty() ? PhpDocMethod.EMPTY_ARRAY : result.toArray(PhpDocMethod.EMPTY_ARRAY);
  }

  @Override
  public PhpDocTag @NotNull [] getTagElementsByName(String tagName) {
    // A null name yields an empty array instead of reaching the tag processor.
    if (tagName == null) {
      return PhpDocTag.EMPTY_ARRAY;
    }
    final List<PhpDocTag> tags = new ArrayList<PhpDocTag>();
    PhpDocUtil.processTagElementsByName(this, tagName, phpDocTag -> tags.add(phpDocTag));
    return tags.toArray(PhpDocTag.EMPTY_ARRAY);
  }

  @Override
  public PhpType[] getExceptionClasses() {
    List<PhpType> exceptionClasses = new ArrayList<PhpType>();
    for (PhpDocTag exceptionTag : getTagElementsByName("@throws")) {
      // One type is added per "@throws" tag in document order, so repeated classes appear
      // repeatedly.
      exceptionClasses.add(exceptionTag.getType());
    }
    return exceptionClasses.toArray(new PhpType[exceptionClasses.size()]);
  }

  @Override
  public PsiElement getOwner() {
    PsiElement owner = getUserData(OWNER_KEY);
    // The cached owner is reused only while it is still valid; after an edit invalidates it, the
    // owner is computed again.
    if (owner != null && owner.isValid()) {
      return owner;
    }

    PsiElement next = getNextPsiSibling();
    if (next == null) {
      return null;
    }
    owner = findNextPhpPsiElement(next);
    if (owner == null) {
      return null;
    }
    IElementType elementType = owner.getNode().getElementType();
    // For a field or constant group such as "public $a, $b;", the first field or constant inside
    // the group becomes the owner.
    if (elementType == PhpElementTypes.CLASS_FIELDS) {
      owner = PhpPsiUtil.getChildOfType(owner, PhpStubElementTypes.CLASS_FIELD);
    }
    else if (elementType == PhpElementTypes.CLASS_CONSTANTS) {
      owner = PhpPsiUtil.getChildOfType(owner, PhpStubElementTypes.CLASS_CONST);
    }
    else if (elementType == PhpElementTypes.CONSTANTS) {
      owner = PhpPsiUtil.getChildOfType(owner, PhpStubElementTypes.CONST);
    }
    else if (owner instanceof ParameterList) {
      PsiElement parameter = ((ParameterList)owner).getParameter(0);
      if (parameter instanceof PhpPsiElement) {
        if (PhpPsiUtil.isOfType(parameter, PhpElementTypes.CLOSURE)) {
          owner = ((PhpPsiElement)parameter).getFirstPsiChild();
        }
      }
    }
    else if (PhpElementTypes.ANY_GROUP_STATEMENT.contains(elementType)) {
      PsiElement parent = owner.getParent();
      if (PhpPsiUtil.isOfType(parent, PhpStubElementTypes.NAMESPACE)) {
        owner = owner.getFirstChild();
      }
    }
    else if (!(owner instanceof PhpNamedElement)) {
      // when an attribute list precedes this comment, the parent is taken as the owner
      PsiElement prevAttribute = PhpPsiUtil.getPrevSiblingByCondition(this, PhpAttributesList.class::isInstance);
      if (prevAttribute != null) {
        owner = getParent();
      }
    }

    // Null results from the early returns above are never stored, so they are recomputed on every
    // call.
    putUserData(OWNER_KEY, owner);
    return owner;
  }

  @Override
  public @Nullable PhpDocParamTag getParamTagByName(String name) {
    // Returns the first param or var tag whose variable name equals the argument exactly; tags
    // without a variable name never match.
    for (PhpDocParamTag tag : getParamTags()) {
      String tn = tag.getVarName();
      if (tn != null && tn.equals(name)) {
        return tag;
      }
    }
    return null;
  }

  @Override
  public boolean hasInheritDocTag() {
    // Both spellings are checked because each lookup matches only the exact name given.
    return PhpDocUtil.hasDocTagWithName(this, "@inheritDoc") || PhpDocUtil.hasDocTagWithName(this, "@inheritdoc");
  }
}
