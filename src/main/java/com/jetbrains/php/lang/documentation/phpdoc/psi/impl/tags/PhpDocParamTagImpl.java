/*
 * Implements the PHPDoc parameter tag on top of the generic tag. The parameter's name and its
 * variadic marker come from the PhpDocVariable child, and the optional marker comes from the tag's
 * last child. A variadic parameter gets a pluralised type, and getType computes that form through
 * this override when no stub is present.
 */
package com.jetbrains.php.lang.documentation.phpdoc.psi.impl.tags;

import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocVariable;
import com.jetbrains.php.lang.documentation.phpdoc.psi.stubs.PhpDocTagStub;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDocParamTagImpl extends PhpDocTagImpl implements PhpDocParamTag {

  public PhpDocParamTagImpl(ASTNode astNode) {
    super(astNode);
  }

  public PhpDocParamTagImpl(final PhpDocTagStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  public @Nullable String getVarName() {
    return getVarName(this);
  }

  /**
   * Accepts any tag and returns an empty string, never null, when the tag has no PhpDocVariable
   * child.
   */
  public static @NotNull String getVarName(final PhpDocTag tag) {
    final PhpDocVariable phpDocVariable = PsiTreeUtil.getChildOfType(tag, PhpDocVariable.class);
    return phpDocVariable != null ? phpDocVariable.getName() : "";
  }

  /**
   * Does nothing when the tag has no variable to rename.
   */
  public void setVarName(String newName) {
    final PhpDocVariable phpDocVariable = PsiTreeUtil.getChildOfType(this, PhpDocVariable.class);
    if (phpDocVariable != null) {
      phpDocVariable.setName(newName);
    }
  }

  @Override
  public boolean isOptional() {
    // Only the last child's text is checked, so "[optional]" counts only when it opens that child.
    String text = this.getLastChild().getText();
    return text.startsWith("[optional]");
  }

  @Override
  public boolean isVariadic() {
    final PhpDocVariable phpDocVariable = PsiTreeUtil.getChildOfType(this, PhpDocVariable.class);
    // A variable whose first child is "...", as in ...$args, marks the parameter as variadic.
    return phpDocVariable != null && phpDocVariable.getFirstChild().getText().equals("...");
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor visitor) {
    visitor.visitPhpDocParamTag(this);
  }

  @Override
  @ApiStatus.Internal
  public @NotNull PhpType getTypeFromAst() {
    PhpType type = super.getTypeFromAst();
    if (isVariadic()) {
      type = type.pluralise();
    }
    return type;
  }
}
