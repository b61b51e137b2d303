package com.jetbrains.smarty.lang.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.smarty.lang.SmartyTokenTypes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Smarty tag, from its opening "{name ...}" through its content to its closing "{/name}" when it
 * has one. It is named by its function name.
 */
public class SmartyTag extends SmartyCompositeElement {
  public SmartyTag(@NotNull ASTNode node) {
    super(node);
  }

  /** The function name after the left delimiter (a predefined function or a plug-in's), or "" for a tag without one (such as "{$a}"). */
  public @NotNull String getTagName() {
    ASTNode start = getNode().findChildByType(SmartyTokenTypes.START_TAG_START);
    // In "{Name::X}" the node after the delimiter is a reference, not an identifier, so the tag is
    // unnamed, as the parser treats it.
    ASTNode name = start == null ? null : start.getTreeNext();
    boolean named = name != null && (name.getElementType() == SmartyTokenTypes.PREDEFINED_FUNCTION || name.getElementType() == SmartyTokenTypes.IDENTIFIER);
    return named ? name.getText() : "";
  }

  @Override
  public String getName() {
    return getTagName();
  }

  /** Whether the tag calls a function (has a function name) rather than printing an expression. */
  public boolean isFunction() {
    return !getTagName().isEmpty();
  }

  /** The attributes of the opening tag. */
  public SmartyAttribute @NotNull [] getAttributes() {
    // These are direct children only, so the attributes of tags nested in the content are not
    // included.
    return findChildrenByClass(SmartyAttribute.class);
  }

  /** The value of the attribute with the given name, or null. */
  public @Nullable PsiElement getAttributeValue(@NotNull String name) {
    // When a name repeats, the first attribute with it wins.
    for (SmartyAttribute attribute : getAttributes()) {
      if (name.equals(attribute.getName())) return attribute.getValue();
    }
    return null;
  }
}
