package com.jetbrains.php.lang.formatter;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.ChildAttributes;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.formatting.Wrap;
import com.intellij.formatting.templateLanguages.BlockWithParent;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.formatter.FormatterUtil;
import com.intellij.psi.formatter.xml.XmlFormattingPolicy;
import com.intellij.psi.tree.IElementType;
import com.intellij.xml.template.formatter.AbstractXmlTemplateFormattingModelBuilder;
import com.intellij.xml.template.formatter.TemplateLanguageBlock;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The formatting block of a PHP node: its children are the blocks of the child nodes (and of the markup among them), each
 * indented, aligned and wrapped by the PHP code style; the spacing between them comes from the spacing processor.
 */
public class PhpBlock extends TemplateLanguageBlock implements PhpAlignmentProcessor.ProcessorContainer {
  protected final PhpCodeStyleSettings myCustomPhpSettings;
  private final CommonCodeStyleSettings mySettings;
  private final PhpSpacingProcessor mySpacingProcessor;
  private final PhpAlignmentProcessor myAlignmentProcessor;
  private final PhpWrappingProcessor myWrappingProcessor;
  private Indent myIndent;
  private BlockWithParent myParent;
  private Wrap myChildWrap;

  protected PhpBlock(AbstractXmlTemplateFormattingModelBuilder builder, @NotNull ASTNode node, @Nullable Wrap wrap, @Nullable Alignment alignment,
                     CodeStyleSettings settings, XmlFormattingPolicy xmlFormattingPolicy, Indent indent) {
    super(builder, node, wrap, alignment, settings, xmlFormattingPolicy, indent);
    myIndent = indent;
    mySettings = settings.getCommonSettings(PhpLanguage.INSTANCE);
    myCustomPhpSettings = settings.getCustomSettings(PhpCodeStyleSettings.class);
    mySpacingProcessor = new PhpSpacingProcessor(node, mySettings, myCustomPhpSettings, xmlFormattingPolicy);
    myAlignmentProcessor = new PhpAlignmentProcessor(this, node, mySettings, myCustomPhpSettings);
    myWrappingProcessor = new PhpWrappingProcessor(this, node, mySettings, myCustomPhpSettings);
  }

  /** The children's blocks, each with this block as its parent; the wrap its children share is made first. */
  @Override
  protected List<Block> buildChildren() {
    // The shared wrap is taken before super.buildChildren(), because building the children calls
    // createChildWrap, which hands myChildWrap to each child. Taken afterwards, the children built
    // first would receive null.
    myChildWrap = myWrappingProcessor.getSharedWrap();
    final List<Block> children = super.buildChildren();
    for (Block child : children) {
      // Only children that are BlockWithParent get this block as their parent; the others are left
      // as built.
      if (child instanceof BlockWithParent) ((BlockWithParent)child).setParent(this);
    }
    return children;
  }

  /** A comment is laid out as a whole, but for a doc comment, whose lines are laid out; so is a node without children. */
  @Override
  public boolean isLeaf() {
    // Here && binds before ||. A node without children is always a leaf, and a comment is a leaf
    // unless inDoc() holds, so a doc comment and the nodes inside it are split into blocks.
    return myNode.getFirstChildNode() == null || PhpFormatterUtil.isComment(myNode.getElementType()) && !inDoc();
  }

  /** Whether the node is a doc comment or in one: there the spacing is kept as written. */
  private boolean inDoc() {
    // This walks up to the root, so each call costs the node's depth. It runs for every pair in
    // getSpacing and for every child in getChildIndent.
    for (ASTNode node = myNode; node != null; node = node.getTreeParent()) {
      if (node.getElementType() == PhpDocElementTypes.DOC_COMMENT) return true;
    }
    return false;
  }

  @Override
  public @Nullable Indent getIndent() {
    return myIndent;
  }

  /**
   * This replaces the indent given to the constructor, and getIndent returns the last value set.
   */
  void setIndent(Indent indent) {
    myIndent = indent;
  }

  /** The wrap this block's children share, where the settings wrap all of them or none. */
  Wrap getChildWrap() {
    return myChildWrap;
  }

  @Override
  public @Nullable Spacing getSpacing(@Nullable Block child1, @NotNull Block child2) {
    // Inside a doc comment, null keeps the white space as written.
    return inDoc() ? null : mySpacingProcessor.getSpacing(child1, child2);
  }

  @Override
  protected @Nullable Spacing getSpacing(TemplateLanguageBlock adjacentBlock) {
    // There is no spacing rule toward a neighbouring template-language block; null keeps what is
    // written.
    return null;
  }

  @Override
  protected @Nullable Alignment createChildAlignment(@NotNull ASTNode childNode) {
    return myAlignmentProcessor.createChildAlignment(childNode);
  }

  @Override
  protected @Nullable Wrap createChildWrap(@NotNull ASTNode childNode) {
    return myWrappingProcessor.createChildWrap(childNode, getWrap(), myChildWrap);
  }

  /**
   * Statements and members are indented inside their braces (and in a body without braces); the items of a list and the
   * parts of an expression after its first are continued; braces, parentheses and what starts a node (after its attributes) are not indented.
   */
  @Override
  protected @NotNull Indent getChildIndent(@NotNull ASTNode child) {
    final IElementType type = myNode.getElementType();
    final IElementType childType = child.getElementType();
    // the lines of a doc comment after its first start one space in, under the first line's asterisk, at any depth
    if (inDoc()) {
      final boolean comment = type == PhpDocElementTypes.DOC_COMMENT;
      return comment && child == myNode.getFirstChildNode() ? Indent.getNoneIndent() : Indent.getSpaceIndent(comment ? 1 : 0, true);
    }
    // A braced group that forms a body stays at its owner's indent. Its statements take their
    // indent from the group, through the group check below.
    if (childType == PhpTokenTypes.chLBRACE || childType == PhpTokenTypes.chRBRACE ||
        PhpElementTypes.ANY_GROUP_STATEMENT.contains(childType) && !PhpElementTypes.ANY_GROUP_STATEMENT.contains(type) ||
        PhpPsiUtil.isOfType(child, PhpTokenTypes.PHP_OPENING_TAG, PhpTokenTypes.PHP_ECHO_OPENING_TAG, PhpTokenTypes.PHP_CLOSING_TAG)) {
      return Indent.getNoneIndent();
    }
    if (PhpElementTypes.ANY_GROUP_STATEMENT.contains(type)) return isIndentedGroup() ? Indent.getNormalIndent() : Indent.getNoneIndent();
    if (type == PhpStubElementTypes.CLASS && PhpFormatterUtil.isAfter(child, PhpTokenTypes.chLBRACE)) {
      // a member after a modifier list that stands before it (as a fix adds one) does not start its line: its body is still
      // indented from the member's own indent
      final ASTNode previous = FormatterUtil.getPreviousNonWhitespaceSibling(child);
      final boolean afterModifiers = previous != null && previous.getElementType() == PhpElementTypes.MODIFIER_LIST;
      return afterModifiers ? Indent.getIndent(Indent.Type.NORMAL, false, true) : Indent.getNormalIndent();
    }
    if (type == PhpElementTypes.SWITCH && PhpFormatterUtil.isAfter(child, PhpTokenTypes.chLBRACE)) {
      return mySettings.INDENT_CASE_FROM_SWITCH ? Indent.getNormalIndent() : Indent.getNoneIndent();
    }
    if (PhpFormatterUtil.isControlStatement(type)) {
      // An "if" directly under "else" is the "if" of "else if", so it lines up with the "else".
      if (childType == PhpElementTypes.ELSE || childType == PhpElementTypes.ELSE_IF || childType == PhpElementTypes.CATCH ||
          childType == PhpElementTypes.FINALLY || childType == PhpTokenTypes.kwWHILE || childType == PhpElementTypes.IF && type == PhpElementTypes.ELSE ||
          PhpFormatterUtil.isAltSyntaxEndKeyword(childType)) {
        return Indent.getNoneIndent();
      }
      if (PhpFormatterUtil.belongsToBody(child)) return Indent.getNormalIndent();
    }
    // the items of a list are continued from its first on
    if (type == PhpElementTypes.PARAMETER_LIST) return Indent.getContinuationIndent();
    final ASTNode previous = FormatterUtil.getPreviousNonWhitespaceSibling(child);
    // The first child, and the child right after the attributes, start where the node starts.
    if (previous == null || previous.getElementType() == PhpElementTypes.ATTRIBUTES_LIST) return Indent.getNoneIndent();
    // Closing parts and a declaration's parameter list line up with the node. Only the list's
    // items, inside it, are continued.
    if (childType == PhpTokenTypes.chLPAREN || childType == PhpTokenTypes.chRPAREN || childType == PhpTokenTypes.chRBRACKET ||
        childType == PhpTokenTypes.opSEMICOLON || childType == PhpElementTypes.PARAMETER_LIST) {
      return Indent.getNoneIndent();
    }
    return Indent.getContinuationIndent();
  }

  /** The statements of a group are indented unless the group is the file's or that of a namespace without braces. */
  private boolean isIndentedGroup() {
    final ASTNode parent = myNode.getTreeParent();
    if (parent == null || parent.getPsi() instanceof PsiFile) return false;
    // Only a namespace without braces leaves its statements unindented. A braced namespace, and
    // any other parent, indents them.
    return parent.getElementType() != PhpStubElementTypes.NAMESPACE || PhpFormatterUtil.isBlockGroupStatement(myNode);
  }

  @Override
  public @NotNull ChildAttributes getChildAttributes(int newChildIndex) {
    // These are the attributes for a child typed at newChildIndex, such as after Enter. Statement
    // groups follow isIndentedGroup, class members are indented, and anything else is continued.
    // No alignment is given in any case.
    if (PhpElementTypes.ANY_GROUP_STATEMENT.contains(myNode.getElementType())) {
      return new ChildAttributes(isIndentedGroup() ? Indent.getNormalIndent() : Indent.getNoneIndent(), null);
    }
    if (myNode.getElementType() == PhpStubElementTypes.CLASS) return new ChildAttributes(Indent.getNormalIndent(), null);
    // the statements of a namespace without braces are not indented
    if (myNode.getElementType() == PhpStubElementTypes.NAMESPACE) return new ChildAttributes(Indent.getNoneIndent(), null);
    return new ChildAttributes(Indent.getContinuationIndent(), null);
  }

  @Override
  public PhpAlignmentProcessor getAlignmentProcessor() {
    return myAlignmentProcessor;
  }

  @Override
  public BlockWithParent getParent() {
    return myParent;
  }

  @Override
  public void setParent(BlockWithParent newParent) {
    myParent = newParent;
  }
}
