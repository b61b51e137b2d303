/*
 * Implements the PHPDoc link tag by reading a URL token and the text after it from the tag's value
 * node. Both readers start from the first PSI child and fall back to null or an empty string when
 * that child is not a tag value node.
 */
package com.jetbrains.php.lang.documentation.phpdoc.psi.impl.tags;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.stubs.PhpDocTagStub;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocLinkTag;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.jetbrains.php.lang.psi.PhpPsiUtil.getChildOfType;
import static com.jetbrains.php.lang.psi.PhpPsiUtil.isOfType;

public class PhpDocLinkTagImpl extends PhpDocTagImpl implements PhpDocLinkTag {

  public PhpDocLinkTagImpl(ASTNode astNode) {
    super(astNode);
  }

  public PhpDocLinkTagImpl(final PhpDocTagStub stub) {
    super(stub, PhpDocElementTypes.phpDocTag);
  }

  @Override
  public @Nullable
  @NlsSafe
  String getURL() {
    // Only a DOC_URL token directly under the value node counts. With no value node or no such
    // token, the result is null.
    PsiElement value = getFirstPsiChild();
    if (isOfType(value, PhpDocElementTypes.phpDocTagValue)) {
      PsiElement url = getChildOfType(value, PhpDocTokenTypes.DOC_URL);
      if (url != null) {
        return url.getText();
      }
    }
    return null;
  }

  /**
   * Returns the tag value text; if a URL is present, the trimmed text following it
   */
  @Override
  public @NotNull
  @NlsSafe
  String getTagValue() {
    PsiElement value = getFirstPsiChild();
    if (isOfType(value, PhpDocElementTypes.phpDocTagValue)) {
      String url = getURL();
      // The URL is removed by its length alone, so this relies on the value text starting with the
      // URL. For example, a 10-character URL followed by " see docs" leaves "see docs" after
      // trimming.
      String x = url != null ? value.getText().substring(url.length()).trim() : value.getText();
      return x;
    }
    return "";
  }
}
