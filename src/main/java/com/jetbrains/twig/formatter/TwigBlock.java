/*
 * Formats Twig template nodes inside the XML/HTML template formatting model. Spacing between two
 * adjacent child blocks is chosen from the token types at Twig delimiters, using three switches
 * read once from the Twig code style settings when the block is built. Indentation of each child
 * is chosen by the parent's element type: a construct's own opening and closing tags stay flush
 * with it, and its contents get a normal indent. Whitespace between this block and a neighbouring
 * template block is never changed.
 */
package com.jetbrains.twig.formatter;

import com.intellij.formatting.ASTBlock;
import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.ChildAttributes;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.formatter.xml.XmlFormattingPolicy;
import com.intellij.psi.tree.IElementType;
import com.intellij.xml.template.formatter.AbstractXmlTemplateFormattingModelBuilder;
import com.intellij.xml.template.formatter.TemplateLanguageBlock;
import com.jetbrains.twig.TwigTokenTypes;
import com.jetbrains.twig.elements.TwigElementTypes;
import com.jetbrains.twig.parser.TwigBlockStatements;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TwigBlock extends TemplateLanguageBlock {

    private final TwigFormatterOptions myOptions;

    protected TwigBlock(AbstractXmlTemplateFormattingModelBuilder builder, @NotNull ASTNode node, @Nullable Wrap wrap, @Nullable Alignment alignment, CodeStyleSettings settings, XmlFormattingPolicy xmlFormattingPolicy, Indent indent) {
        super(builder, node, wrap, alignment, settings, xmlFormattingPolicy, indent);
        // Read once per block; both spacing rules below depend on these values.
        myOptions = settings.getCustomSettings(TwigFormatterOptions.class);
    }

    @Override
    protected Spacing getSpacing(TemplateLanguageBlock adjacentBlock) {
        // Read-only spacing leaves the existing whitespace next to an adjacent template-language
        // block exactly as the user wrote it.
        return Spacing.getReadOnlySpacing();
    }

    @Override
    public Spacing getSpacing(Block child1, @NotNull Block child2) {
        // Null means this block imposes no spacing rule, so the formatter falls back to its
        // defaults for blocks without an AST node.
        if (!(child1 instanceof ASTBlock)) return null;
        if (!(child2 instanceof ASTBlock)) return null;

        ASTNode node1 = ((ASTBlock) child1).getNode();
        ASTNode node2 = ((ASTBlock) child2).getNode();

        IElementType type1 = node1.getElementType();
        IElementType type2 = node2.getElementType();

        // The checks run in order, so a pair that matches a statement delimiter never reaches the
        // print or comment checks; with the option on, "{%if x%}" becomes "{% if x %}".
        if (type1 == TwigTokenTypes.STATEMENT_BLOCK_START || type2 == TwigTokenTypes.STATEMENT_BLOCK_END) {
            return createSingleSpace(myOptions.SPACES_INSIDE_DELIMITERS);
        }

        if (type1 == TwigTokenTypes.PRINT_BLOCK_START || type2 == TwigTokenTypes.PRINT_BLOCK_END) {
            return createSingleSpace(myOptions.SPACES_INSIDE_VARIABLE_DELIMITERS);
        }

        if (type1 == TwigTokenTypes.COMMENT_START || type2 == TwigTokenTypes.COMMENT_END) {
            // Comment delimiters use the preserving variant, so extra spaces or line breaks inside
            // a comment survive formatting.
            return createPreservingSpacesSpace(myOptions.SPACES_INSIDE_COMMENTS_DELIMITERS);
        }

        return null;
    }

    private static Spacing createPreservingSpacesSpace(boolean space) {
        // With space on, at least one space and no upper limit, keeping line breaks; with it off,
        // min and max are 0, so all spaces are removed.
        return Spacing.createSpacing(space ? 1 : 0, space ? Integer.MAX_VALUE : 0, 0, true, 0);
    }

    private static Spacing createSingleSpace(boolean space) {
        // Forces exactly one space or none, and line breaks are not kept.
        return Spacing.createSpacing(space ? 1 : 0, space ? 1 : 0, 0, false, 0);
    }

    @NotNull
    @Override
    protected Indent getChildIndent(@NotNull ASTNode childNode) {
        // The parent node's type picks the rule; any case that does not return a normal indent
        // falls through to no indent.
        IElementType type = myNode.getElementType();
        ASTNode firstChild = myNode.getFirstChildNode();
        ASTNode lastChild = myNode.getLastChildNode();
        IElementType childType = childNode.getElementType();

        // Everything between "{%" and "%}" is indented on continuation lines, while the two
        // delimiters stay flush.
        if (type == TwigElementTypes.TAG) {
            if (childType != TwigTokenTypes.STATEMENT_BLOCK_START && childType != TwigTokenTypes.STATEMENT_BLOCK_END) {
                return Indent.getNormalIndent();
            }
        } else if (type == TwigElementTypes.TWIG_STATEMENT) {

            // Only the statement's tags stay aligned with it; its body is indented.
            if (childType != TwigElementTypes.TAG) {
                return Indent.getNormalIndent();
            }

        } else if (TwigElementTypes.TAGS.contains(type)) {
            if (childType != TwigTokenTypes.STATEMENT_BLOCK_START && childType != TwigTokenTypes.STATEMENT_BLOCK_END) {
                return Indent.getNormalIndent();
            }
        } else if (type == TwigElementTypes.IF_STATEMENT) {
            // The if tag, else and elseif branches and the endif tag line up with the if; only the
            // body under the if tag is indented.
            if (childType != TwigElementTypes.IF_TAG &&
                    childType != TwigElementTypes.ELSE_STATEMENT &&
                    childType != TwigElementTypes.ELSE_TAG &&
                    childType != TwigElementTypes.ENDIF_TAG &&
                    childType != TwigElementTypes.ELSEIF_STATEMENT
                    ) {
                return Indent.getNormalIndent();
            }
        } else if (type == TwigElementTypes.ELSE_STATEMENT) {
            // ENDFOR_TAG is listed because an else statement can also be a child of a for
            // statement, as the for rule below shows.
            if (childType != TwigElementTypes.ELSE_TAG &&
                    childType != TwigElementTypes.ENDIF_TAG &&
                    childType != TwigElementTypes.ENDFOR_TAG
                    ) {
                return Indent.getNormalIndent();
            }
        } else if (type == TwigElementTypes.ELSEIF_STATEMENT) {
            if (childType != TwigElementTypes.ELSE_TAG &&
                    childType != TwigElementTypes.ELSE_STATEMENT &&
                    childType != TwigElementTypes.ENDIF_TAG &&
                    childType != TwigElementTypes.ELSEIF_STATEMENT &&
                    childType != TwigElementTypes.ELSEIF_TAG
                    ) {
                return Indent.getNormalIndent();
            }
        } else if (type == TwigElementTypes.FOR_STATEMENT) {
            if (childType != TwigElementTypes.FOR_TAG &&
                    childType != TwigElementTypes.ENDFOR_TAG &&
                    childType != TwigElementTypes.ELSE_STATEMENT
                    ) {
                return Indent.getNormalIndent();
            }
        } else if (type == TwigElementTypes.LITERAL && firstChild != null) {

            // Only literals that open with a curly brace indent. The position checks keep just the
            // outer braces flush: for "{ a: 1 }" the first "{" and the last "}" get no indent, the
            // entries get a normal indent.
            if (firstChild.getElementType() == TwigTokenTypes.LBRACE_CURL) {
                if ( (childType != TwigTokenTypes.LBRACE_CURL || childNode != firstChild) &&
                        (childType != TwigTokenTypes.RBRACE_CURL || childNode != lastChild) ) {
                    return Indent.getNormalIndent();
                }
            }

        } else if (type == TwigElementTypes.ARRAY_LITERAL) {
            if ( (childType != TwigTokenTypes.LBRACE_SQ || childNode != firstChild) &&
                    (childType != TwigTokenTypes.RBRACE_SQ || childNode != lastChild) ) {
                return Indent.getNormalIndent();
            }
        } else if (type == TwigElementTypes.FUNCTION_CALL || type == TwigElementTypes.METHOD_CALL) {
            if (firstChild != null) {
                // The first child, the node directly after it and any RBRACE token stay flush;
                // every other child, such as an argument, is indented.
                if (childNode != firstChild && childType != TwigTokenTypes.RBRACE && firstChild.getTreeNext() != childNode) {
                    return Indent.getNormalIndent();
                }
            }
        } else if (TwigBlockStatements.isBlockStatement(type)) {

            // A block statement with no registered definition gets no indent for any child.
            TwigBlockStatements.StatementDefinition statementDefinition = TwigBlockStatements.getStatementDefinitionByType(type);

            if (statementDefinition != null && ! statementDefinition.isStartTag(childType) && !statementDefinition.isEndTag(childType)) {
                return Indent.getNormalIndent();
            }
        }

        return Indent.getNoneIndent();
    }

    @NotNull
    @Override
    public ChildAttributes getChildAttributes(int newChildIndex) {
        // While typing, a new child gets a normal indent unless this block's node is the
        // comment-start token.
        if (myNode.getElementType() == TwigTokenTypes.COMMENT_START) {
            return new ChildAttributes(Indent.getNoneIndent(), null);
        }

        return new ChildAttributes(Indent.getNormalIndent(), null);
    }
}
