/*
 * Backs a PHPDoc method tag element, built from either a parsed AST node or a stub, and exposes
 * its name token and its declared type. getTypeFromAst scans the tag's direct PSI children and
 * merges the type of each method-type child into one PhpType. getType does not use that scan
 * directly; it asks PhpTypeInfo for the element's type.
 */
package com.jetbrains.php.lang.documentation.phpdoc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethodTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.tags.PhpDocTagImpl;
import com.jetbrains.php.lang.documentation.phpdoc.psi.stubs.PhpDocTagStub;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeInfo;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDocMethodTagImpl extends PhpDocTagImpl implements PhpDocMethodTag {
  public PhpDocMethodTagImpl(ASTNode node) {
    super(node);
  }

  public PhpDocMethodTagImpl(PhpDocTagStub stub) {
    super(stub, PhpDocElementTypes.phpDocSpecialTag);
  }

  @Override
  public @Nullable ASTNode getNameNode() {
    // The name is the first IDENTIFIER token directly under the tag node, or null when the tag has
    // none.
    return getNode().findChildByType(PhpTokenTypes.IDENTIFIER);
  }

  @ApiStatus.Internal
  @Override
  public @NotNull PhpType getTypeFromAst() {
    PhpType type = new PhpType();
    // Only direct PSI siblings are visited, and children of other element types are skipped, so a
    // tag with no method-type child yields an empty PhpType.
    for (PhpPsiElement element = getFirstPsiChild(); element != null; element = element.getNextPsiSibling()) {
      if (PhpPsiUtil.isOfType(element, PhpDocElementTypes.phpDocMethodType)) {
        PsiElement psi = element.getFirstChild();
        // A child that starts with a reference is resolved through PhpDocTypeImpl with the child's
        // whole text; any other child is treated as a leaf and converted by text.
        if (psi instanceof PhpReference) {
          type.add(PhpDocTypeImpl.getType((PhpReference)psi, element.getText()));
        }
        else {
          type.add(getTypeForLeafElement(element));
        }
      }
    }

    return type;
  }

  private @NotNull static String getTypeForLeafElement(@NotNull PhpPsiElement element) {
    String text = element.getText();
    boolean isPlural = PhpType.isPluralType(text);
    PsiElement firstChild = element.getFirstChild();
    // A text judged non-plural returns its first child's text. A missing first child also falls
    // through to the plural branch below.
    if (!isPlural && firstChild != null) {
      String childText = firstChild.getText();
      return childText;
    }
    else {
      // A plural primitive text is kept unchanged. Any other text gets "[]" appended, so a text T
      // becomes "T[]".
      String result = PhpType.isPluralPrimitiveType(text) ? text : text + "[]";
      return result;
    }
  }

  @Override
  public @NotNull PhpType getType() {
    PhpType type = PhpTypeInfo.getType(this);
    return type;
  }
}
