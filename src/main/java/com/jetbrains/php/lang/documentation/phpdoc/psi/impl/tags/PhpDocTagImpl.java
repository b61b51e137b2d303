/*
 * Implements the generic PHPDoc tag that the link, parameter, property, return and throws tags
 * extend. Name, type and value come from the green stub when one exists and are otherwise computed
 * from the AST, so both paths must agree. getTypeFromDeclaration builds the type from PhpDocType
 * children, and subclasses adjust it by overriding getTypeFromAst. The class also detects tags
 * written inline in braces and deletes a tag together with its line's leading asterisk.
 */
package com.jetbrains.php.lang.documentation.phpdoc.psi.impl.tags;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.stubs.IStubElementType;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.stubs.PhpDocTagStub;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.impl.PhpTypedElementImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes.DOC_LBRACE;
import static com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes.DOC_LEADING_ASTERISK;
import static com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes.DOC_RBRACE;
import static com.jetbrains.php.lang.documentation.phpdoc.psi.stubs.PhpDocTagElementType.getCustomValueToSaveIntoStubs;
import static com.jetbrains.php.lang.psi.PhpPsiUtil.getNextSiblingIgnoreWhitespace;
import static com.jetbrains.php.lang.psi.PhpPsiUtil.getPrevSiblingIgnoreWhitespace;
import static com.jetbrains.php.lang.psi.PhpPsiUtil.isOfType;
import static com.jetbrains.php.lang.psi.elements.impl.PhpTypeDeclarationImpl.updateTypeWithIntersection;

public class PhpDocTagImpl extends PhpTypedElementImpl<PhpDocTagStub> implements PhpDocTag {

  public PhpDocTagImpl(ASTNode astNode) {
    super(astNode);
  }

  public PhpDocTagImpl(final PhpDocTagStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor visitor) {
    visitor.visitPhpDocTag(this);
  }

  public @Nullable ASTNode getNameNode() {
    return getNode().findChildByType(PhpDocTokenTypes.DOC_TAG_NAME);
  }

  @Override
  public @NotNull String getName() {
    // The stub name avoids loading the AST. Without a stub, the DOC_TAG_NAME token text is used,
    // or an empty string when there is no name token.
    PhpDocTagStub stub = getGreenStub();
    if (stub != null) {
      return stub.getName();
    }

    ASTNode nameNode = getNameNode();
    return nameNode != null ? nameNode.getText() : "";
  }

  @Override
  public @NotNull CharSequence getNameCS() {
    // Same lookup as getName, but it returns the node's chars without building a String.
    PhpDocTagStub stub = getGreenStub();
    if (stub != null) {
      return stub.getName();
    }

    ASTNode nameNode = getNameNode();
    return nameNode != null ? nameNode.getChars() : "";
  }

  @Override
  public @NotNull PhpType getType() {
    final PhpDocTagStub stub = getGreenStub();
    // A stub already holds the stored type. A type computed from the AST is turned into an
    // immutable type before it is returned.
    return (stub != null ? stub.getType() : getTypeFromAst().createImmutableType());
  }

  @ApiStatus.Internal
  public @NotNull PhpType getTypeFromAst() {
    return getTypeFromDeclaration(this);
  }

  /**
   * Unites the types of all PhpDocType children. The ? and & flags apply to the whole result, not
   * only the type they precede, so ?A|B yields A, B and null.
   */
  public static PhpType getTypeFromDeclaration(PhpPsiElement docTypesParent) {
    boolean intersection = false;
    boolean nullable = false;
    PhpType type = new PhpType();
    for (PhpPsiElement child = docTypesParent.getFirstPsiChild(); child != null; child = child.getNextPsiSibling()) {
      if (child instanceof PhpDocType) {
        PhpType currentType = ((PhpDocType)child).getType();
        type.add(currentType);

        // Only the immediately preceding sibling is checked, so a marker separated from its type
        // by anything, whitespace included, is not seen.
        PsiElement prevSibling = child.getPrevSibling();
        if (isOfType(prevSibling, PhpDocTokenTypes.DOC_QUESTION_MARK)) {
          nullable = true;
        }
        else if (isOfType(prevSibling, PhpDocTokenTypes.DOC_AMPERSAND)) {
          intersection = true;
        }
      }
    }

    if (intersection) {
      // Unresolved parts are set aside, the known parts are combined by
      // updateTypeWithIntersection, and the unresolved parts are then added back unchanged.
      PhpType unresolved = type.filterOut(s -> !PhpType.isUnresolved(s));
      type = updateTypeWithIntersection(type.filterUnknown(), true);
      type.add(unresolved);
    }

    if (nullable) {
      type.add(PhpType.NULL);
    }

    return type;
  }

  @Override
  public @NotNull @NlsSafe String getTagValue() {
    // A null stub value means the stub stores none, so the value is computed from the tree
    // instead.
    final PhpDocTagStub stub = getGreenStub();
    if (stub != null) {
      String value = stub.getValue();
      if (value != null) {
        return value;
      }
    }

    return PhpDocUtil.getTagValue(this);
  }

  public @Nullable @NlsSafe String getCustomTagValue() {
    final PhpDocTagStub tagStub = getGreenStub();
    String stubTagValue = tagStub != null ? tagStub.getValue() : null;
    // Falls back to the same computation that produces the value saved into stubs, so parsed and
    // stub-backed tags agree.
    return stubTagValue != null ? stubTagValue : getCustomValueToSaveIntoStubs(this);
  }

  @Override
  public String toString() {
    return toStringWithValue(this, getName());
  }


  public static boolean isInline(@NotNull PhpDocTag tagElement) {
    return isOfType(getPrevSiblingIgnoreWhitespace(tagElement, true), DOC_LBRACE) &&
           isOfType(getNextSiblingIgnoreWhitespace(tagElement, true), DOC_RBRACE);
  }

  public void deleteWithLeadingAsterisk() {
    PsiElement prevSibling = getPrevSiblingIgnoreWhitespace(this, true);
    // The leading asterisk is deleted with the tag, and the white space after the tag with them, so no bare "*" line is left
    // behind and what followed the tag (the comment's end too) begins the line.
    if (isOfType(prevSibling, DOC_LEADING_ASTERISK)) {
      getParent().deleteChildRange(prevSibling, getNextSibling() instanceof PsiWhiteSpace ? getNextSibling() : this);
    }
    else {
      // With no leading asterisk before the tag, only the tag is removed and the whitespace around
      // it stays.
      delete();
    }
  }
}
