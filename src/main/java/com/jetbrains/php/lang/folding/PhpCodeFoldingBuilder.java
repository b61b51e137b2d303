/*
 * Builds the editor folding regions for a PHP file. A breadth-first walk over the PSI tree hands
 * each PHP element to a per-element overload, sends multi-line block comments and runs of line
 * comments to comment handling, and gathers PHP opening and closing tags so the spans between them
 * can be folded after the walk. Ranges come from buildRangeForBraces, buildRangeForAlternateSyntax
 * or buildRange. Every region except the tag spans is added through addDescriptorSmart, which
 * reuses the folding group of an earlier region on the same line. The descriptor list is the
 * shared state: lookups scan it backwards, so insertion order matters, and a registry value caps
 * its growth.
 */
package com.jetbrains.php.lang.folding;

import com.intellij.codeInsight.folding.CodeFoldingSettings;
import com.intellij.lang.ASTNode;
import com.intellij.lang.folding.CustomFoldingBuilder;
import com.intellij.lang.folding.FoldingDescriptor;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.FoldingGroup;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiInvalidElementAccessException;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.impl.source.SourceTreeToPsiMap;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.impl.source.tree.SharedImplUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.DocumentUtil;
import com.intellij.util.Function;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.formatter.PhpFormatterUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.Catch;
import com.jetbrains.php.lang.psi.elements.DoWhile;
import com.jetbrains.php.lang.psi.elements.Else;
import com.jetbrains.php.lang.psi.elements.ElseIf;
import com.jetbrains.php.lang.psi.elements.For;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.Try;
import com.jetbrains.php.lang.psi.elements.While;
import com.jetbrains.php.lang.psi.stubs.PhpFileElementType;

import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCodeFoldingBuilder extends CustomFoldingBuilder implements DumbAware {

    /**
     * Used only to report a PsiInvalidElementAccessException from block-comment folding, with
     * diagnostic details, instead of letting it propagate.
     */
    private static final Logger LOG = Logger.getInstance(PhpCodeFoldingBuilder.class);

    /**
     * Read once when the class loads. It is a soft cap: once the list reaches it, children are no
     * longer queued and tag spans are no longer added, but elements already in the queue can still
     * add regions.
     */
    private static final int MAX_DESCRIPTORS = Registry.intValue("php.folding.max.descriptors");

    /**
     * Passed to findPreviousRegionOnSameLineAsRange so that only regions whose element is not a
     * PsiComment count as a neighbour.
     */
    private static final Function<FoldingDescriptor, Boolean> NON_COMMENT_FOLDING_PREDICATE = descriptor -> isNotComment(descriptor);

    @Override
    protected void buildLanguageFoldRegions(@NotNull List<FoldingDescriptor> descriptors, @NotNull PsiElement root, @NotNull Document document, boolean quick) {
        // Roots that are not PhpFile get no PHP regions here. Because root is typed PsiElement,
        // this call resolves to the breadth-first overload, not the PhpPsiElement one.
        if (root instanceof PhpFile) {
            addFoldingDescriptors(descriptors, root, document);
        }
    }

    /**
     * True for the statements that the range code also tries in the colon/end-keyword form when no
     * braces are found. Switch is matched by element type because there is no dedicated PSI class
     * check for it here.
     */
    private static boolean mayHaveAlternateSyntax(PhpPsiElement tag) {
        // in HTML PHP code may be inserted in word-by-word manner:
        // <?php if(): ?>...<?php endif; ?>
        // so, we should detect this case.

        ASTNode astNode = tag.getNode();
        return tag instanceof For
                || tag instanceof While
                || tag instanceof If
                || tag instanceof ElseIf
                || tag instanceof Else
                || tag instanceof ForeachStatement
                || (astNode != null && astNode.getElementType() == PhpElementTypes.SWITCH);
    }

    /**
     * Two offsets count as the same line when the document maps them to equal line numbers. Used
     * to tell a brace-wrapped case body, where the brace opens on the colon's line, from a plain
     * statement list.
     */
    private static boolean ifOnSameLine(int offset1, int offset2, @NotNull Document document) {
        return document.getLineNumber(offset1) == document.getLineNumber(offset2);
    }

    /**
     * Picks a range according to the element's kind and hands it to addDescriptorSmart. The range
     * stays null when nothing can be folded, and then no region is added.
     */
    private void addFoldingDescriptors(List<FoldingDescriptor> descriptors, PhpPsiElement tag, @NotNull Document document) {
        // Short single-line elements are not worth folding. A one-line if of 50 characters returns
        // here, while a one-line array of 250 characters, or any use list, goes on.
        if (tag.getTextLength() < 200 && !(tag instanceof PhpUseList) && !tag.getNode().textContains('\n')) {
            return;
        }

        final TextRange elementRange = tag.getTextRange();
        final int start = elementRange.getStartOffset();
        final int end = elementRange.getEndOffset();
        // At least two characters are needed for anything to fold.
        if (start + 1 < end) {
            TextRange range = null;
            boolean canSurvive = true;
            final ASTNode astNode = tag.getNode();
            if (astNode == null) {
                return;
            }

            IElementType type = astNode.getElementType();
            // Function is written out in full because its simple name is taken by the imported
            // com.intellij.util.Function.
            if (tag instanceof com.jetbrains.php.lang.psi.elements.Function || tag instanceof Try || tag instanceof For || tag instanceof While || tag instanceof DoWhile ||
                    tag instanceof If || tag instanceof ElseIf || tag instanceof Else || tag instanceof ForeachStatement || tag instanceof Catch) {
                //check that whole function definition is in range wrapped by ast node;
                final GroupStatement group = PsiTreeUtil.getChildOfType(tag, GroupStatement.class);
                if (group != null) {
                    ASTNode node = group.getNode();
                    if (node != null) {
                        // Cancellation is rethrown unchanged so the platform can abort the pass.
                        // Any other failure is wrapped with the element's text to make it
                        // traceable.
                        try {
                            range = buildRangeForBraces(range, node, PhpTokenTypes.chLBRACE, PhpTokenTypes.chRBRACE);
                        } catch (ProcessCanceledException e) {
                            throw e;
                        } catch (Exception e) {
                            throw new RuntimeException("buildRangeForBraces failed for tag '" + tag.getText() + "'", e);
                        }
                    }
                }
                // Blocks without braces may use the colon/end-keyword form, so that range is tried
                // as a fallback.
                if (range == null && mayHaveAlternateSyntax(tag)) {
                    range = buildRangeForAlternateSyntax(tag, range);
                }
            } else if (tag instanceof FunctionReference) {
                // A call folds its argument list, from just after "(" to just before ")".
                range = buildRangeForBraces(range, astNode, PhpTokenTypes.chLPAREN, PhpTokenTypes.chRPAREN);
            } else if (tag instanceof PhpClass) {
                range = buildRangeForBraces(range, astNode, PhpTokenTypes.chLBRACE, PhpTokenTypes.chRBRACE);
            } else if (tag instanceof ArrayCreationExpression) {
                final PsiElement firstChild = tag.getFirstChild();
                if (firstChild != null) {
                    // array(...) uses parentheses and the short form [...] uses brackets. The
                    // first child tells which form is present.
                    IElementType leftBraceType = PhpPsiUtil.isOfType(firstChild, PhpTokenTypes.kwARRAY) ? PhpTokenTypes.chLPAREN : PhpTokenTypes.chLBRACKET;
                    IElementType rightBraceType = leftBraceType == PhpTokenTypes.chLPAREN ? PhpTokenTypes.chRPAREN : PhpTokenTypes.chRBRACKET;
                    range = buildRangeForBraces(range, astNode, leftBraceType, rightBraceType);
                }
            } else if (isImportStatementWhichCanBeFolded(tag)) {
                // Only the first foldable use list of a run starts a region. Each later one has a
                // foldable previous sibling and is skipped, so the run gets exactly one region.
                final PhpPsiElement prevPsiSibling = tag.getPrevPsiSibling();
                if (!isImportStatementWhichCanBeFolded(prevPsiSibling)) {
                    PhpUseList latestUseList = ((PhpUseList) tag);
                    PhpPsiElement nextPsiSibling = tag.getNextPsiSibling();
                    // Walks forward to the last consecutive foldable use list. A lone use list
                    // leaves latestUseList equal to tag and gets no region.
                    while (isImportStatementWhichCanBeFolded(nextPsiSibling)) {
                        latestUseList = (PhpUseList) nextPsiSibling;
                        nextPsiSibling = nextPsiSibling.getNextPsiSibling();
                    }
                    if (latestUseList != null && latestUseList != tag) {
                        // Start is offset plus 3, and buildRange adds 1. A run starting at offset
                        // 0 with "use Foo;" therefore folds from offset 4, which keeps "use "
                        // visible. canSurvive false lets the region be dropped while collapsed.
                        range = buildRange(range, tag.getTextRange().getStartOffset() + 3, latestUseList.getTextRange().getEndOffset());
                        canSurvive = false;
                    }
                }
            } else if (type == PhpElementTypes.CASE || type == PhpElementTypes.CASE_DEFAULT) {
                final ASTNode colon = astNode.findChildByType(PhpTokenTypes.opCOLON);
                final GroupStatement group = PsiTreeUtil.getChildOfType(tag, GroupStatement.class);
                if (group != null && colon != null) {
                    ASTNode node = group.getNode();
                    if (node != null) {
                        final ASTNode lBrace = node.findChildByType(PhpTokenTypes.chLBRACE);
                        final ASTNode rBrace = node.findChildByType(PhpTokenTypes.chRBRACE);
                        // If the group's "{" sits on the colon's line, only the inside of the
                        // braces is folded. Otherwise the fold runs from after the colon to the
                        // end of the statement group.
                        if (lBrace != null && rBrace != null && ifOnSameLine(lBrace.getStartOffset(), colon.getStartOffset(), document)) {
                            range = buildRange(range, lBrace.getStartOffset(), rBrace.getStartOffset());
                        } else {
                            final TextRange groupTextRange = group.getTextRange();
                            // An empty case body produces no region.
                            if (groupTextRange.getLength() != 0) {
                                range = buildRange(range, colon.getStartOffset(), groupTextRange.getEndOffset());
                            }
                        }
                    }
                }
            } else if (type == PhpDocElementTypes.DOC_COMMENT) {
                final int offset = astNode.getStartOffset();
                range = buildRange(range, offset + "/**".length() - 1, offset + astNode.getTextLength() - "*/".length());
            } else if (type == PhpElementTypes.HEREDOC) {
                final ASTNode heredocStart = astNode.findChildByType(PhpTokenTypes.HEREDOC_START);
                final ASTNode heredocEnd = astNode.findChildByType(PhpTokenTypes.HEREDOC_END);
                if (heredocStart != null && heredocEnd != null) {
                    // The start token ends with its line break. Backing up by that break's length,
                    // 2 for CRLF and 1 otherwise, makes the fold begin at the break, so the opener
                    // stays on its own line.
                    int startoffset = heredocStart.getStartOffset() + heredocStart.getTextLength();
                    final String heredocStartString = heredocStart.getText();
                    if (heredocStartString.endsWith("\r\n")) {
                        startoffset -= 2;
                    } else {
                        --startoffset;
                    }
                    // The end token begins with a line break. Adding its length makes the fold
                    // stop after that break, so the closing label stays visible. For example,
                    // "<<<EOT\n" at 0 gives start 6.
                    int endoffset = heredocEnd.getStartOffset();
                    if (heredocEnd.getText().startsWith("\r\n")) {
                        endoffset += 2;
                    } else {
                        ++endoffset;
                    }
                    // The offsets are already exact, so TextRange is built directly rather than
                    // through buildRange, which would shift the start.
                    if (startoffset + 1 < endoffset) {
                        range = new TextRange(startoffset, endoffset);
                    }
                }
            } else if (type == PhpElementTypes.SWITCH || type == PhpElementTypes.DO_WHILE) {
                // Switch and do-while nodes matched by element type look for braces on the node
                // itself, with the alternate syntax as fallback.
                range = buildRangeForBraces(range, astNode, PhpTokenTypes.chLBRACE, PhpTokenTypes.chRBRACE);
                if (range == null && mayHaveAlternateSyntax(tag)) {
                    range = buildRangeForAlternateSyntax(tag, range);
                }
            }

            if (range != null) {
                addDescriptorSmart(descriptors, astNode, range, document, canSurvive);
            }
        }
    }

    /**
     * Trait imports inside classes and use lists with parse errors are not folded as imports. Null
     * or any non-use-list element gives false.
     */
    private static boolean isImportStatementWhichCanBeFolded(@Nullable PhpPsiElement tag) {
        return tag instanceof PhpUseList && !((PhpUseList) tag).isTraitImport() && !PsiTreeUtil.hasErrorElements(tag);
    }

    /**
     * Folds a run of more than three consecutive line comments into one region. Runs of three or
     * fewer lines, or runs holding a custom region marker, get no region.
     */
    private static PsiElement collapseConsequentCommentNodes(ASTNode node, List<FoldingDescriptor> descriptors, @NotNull Document document, Deque<PsiElement> queue) {
        int startOffset = node.getStartOffset();
        // A non-comment region on this comment's line means the comment trails code. It is
        // skipped, and the run starts at the next line comment if only whitespace separates them.
        FoldingDescriptor foldingDescriptor = findPreviousRegionOnSameLineAsRange(descriptors, TextRange.create(startOffset, startOffset), document, NON_COMMENT_FOLDING_PREDICATE);
        if (foldingDescriptor != null) {
            PsiElement nextSibling = node.getPsi().getNextSibling();
            if (!(nextSibling instanceof PsiWhiteSpace)) return node.getPsi();

            PsiElement nextSibling1 = nextSibling.getNextSibling();
            if (!PhpPsiUtil.isOfType(nextSibling1, PhpTokenTypes.LINE_COMMENT)) return node.getPsi();

            node = nextSibling1.getNode();
        }
        PsiElement lastEoLComment = node.getPsi();
        PsiElement current = lastEoLComment.getNextSibling();
        int numberOfLines = 1;
        // Lines continue the run only if they start with the same character, so "//" lines and "#"
        // lines never merge.
        final char firstChar = node.getChars().charAt(0);
        boolean containsCustomRegionMarker = isCustomRegionElement(lastEoLComment);

        // Whitespace holding more than one newline, such as a blank line, ends the run.
        while ((current != null) && (current instanceof PsiWhiteSpace) && StringUtil.countChars(current.getText(), '\n') <= 1) {
            current = current.getNextSibling();
            if (!PhpPsiUtil.isOfType(current, PhpTokenTypes.LINE_COMMENT)) {
                continue;
            }
            final char currFirstChar = current.getNode().getChars().charAt(0);
            if (currFirstChar != firstChar) {
                break;
            }
            lastEoLComment = current;
            // Remove already visited comments, so that we get [//...] for the first comment only.
            if (queue.peek().equals(current)) {
                queue.remove();
            }
            current = current.getNextSibling();
            ++numberOfLines;
            containsCustomRegionMarker |= isCustomRegionElement(lastEoLComment);
        }

        // Four "//" lines give numberOfLines 4 and are folded. Three lines return here without a
        // region.
        if (numberOfLines <= 3) {
            return lastEoLComment;
        }

        if (lastEoLComment != node.getPsi()) {
            // A run holding a region marker is left to the custom-region folding of the base
            // class.
            if (!containsCustomRegionMarker) {
                final TextRange rangeToFold = new TextRange(node.getStartOffset(), lastEoLComment.getTextOffset() + lastEoLComment.getTextLength());
                addDescriptorSmart(descriptors, node, rangeToFold, document, true);
            }
            return lastEoLComment;
        }

        return node.getPsi();
    }

    @Nullable
    static FoldingDescriptor findPreviousRegionOnSameLineAsRange(List<? extends FoldingDescriptor> descriptors, TextRange range, Document document, @Nullable Function<? super FoldingDescriptor, Boolean> predicate) {
        for (int i = descriptors.size() - 1; i >= 0; i--) {
            FoldingDescriptor foldingDescriptor = descriptors.get(i);
            if (getNumber(document, range.getEndOffset()) != getNumber(document, foldingDescriptor.getRange().getStartOffset()) &&
                    getNumber(document, range.getStartOffset()) != getNumber(document, foldingDescriptor.getRange().getEndOffset())) {
                break;
            }

            if (predicate == null || predicate.fun(foldingDescriptor) == Boolean.TRUE) {
                return foldingDescriptor;
            }
        }
        return null;
    }

    private static int getNumber(final Document document, final int offset) {
        // Offsets outside the document map to -1, so two invalid offsets compare as the same line.
        return DocumentUtil.isValidOffset(offset, document) ? document.getLineNumber(offset) : -1;
    }

    /**
     * Regions that share a line share a FoldingGroup, so they expand and collapse together.
     * canSurvive false marks the region as removable while collapsed.
     */
    private static void addDescriptorSmart(List<FoldingDescriptor> descriptors, ASTNode astNode, TextRange range, @NotNull Document document, boolean canSurvive) {
        //required for grouping
        FoldingDescriptor descriptorFromSameGroup = findPreviousRegionOnSameLineAsRange(descriptors, range, document, null);
        FoldingGroup group = null;
        if (descriptorFromSameGroup != null) {
            group = descriptorFromSameGroup.getGroup();
            // A comment region on a line that already has a code region is dropped, so a trailing
            // comment never folds together with that code.
            if (astNode.getPsi() instanceof PsiComment && !(descriptorFromSameGroup.getElement().getPsi() instanceof PsiComment)) {
                return;
            }
        }

        final FoldingDescriptor foldingDescriptor = new FoldingDescriptor(astNode, range, group);
        foldingDescriptor.setCanBeRemovedWhenCollapsed(!canSurvive);
        descriptors.add(foldingDescriptor);
    }

    @Nullable
    private static IElementType getClosingForAlternateSyntax(PhpPsiElement element) {
        // Else and ElseIf have no closing keyword of their own, so their range runs to the end of
        // their last child.
        if (element instanceof If) {
            return PhpTokenTypes.kwENDIF;
        }
        if (element instanceof Else) {
            return null;
        }
        if (element instanceof ElseIf) {
            return null;
        }
        if (element instanceof For) {
            return PhpTokenTypes.kwENDFOR;
        }
        if (element instanceof While) {
            return PhpTokenTypes.kwENDWHILE;
        }
        if (element instanceof ForeachStatement) {
            return PhpTokenTypes.kwENDFOREACH;
        }
        ASTNode node = element.getNode();
        if (node != null && node.getElementType() == PhpElementTypes.SWITCH) {
            return PhpTokenTypes.kwENDSWITCH;
        }
        return null;
    }

    /**
     * Folds the colon/end-keyword form from just after ":" to the start of the closing keyword, or
     * to the node's end when there is none. For "if ($a): ... endif;" with the colon at 8, the
     * fold starts at 9. Without a colon, the incoming range is returned unchanged.
     */
    private static TextRange buildRangeForAlternateSyntax(PhpPsiElement element, TextRange range) {
        ASTNode astNode = element.getNode();
        if (astNode == null) {
            return range;
        }

        ASTNode leftBorder = astNode.findChildByType(PhpTokenTypes.opCOLON);
        if (leftBorder == null) {
            return range;
        }

        IElementType closingElementType = getClosingForAlternateSyntax(element);
        int rightBorder = astNode.getLastChildNode().getTextRange().getEndOffset();
        if (closingElementType != null) {
            ASTNode closingNode = astNode.findChildByType(closingElementType);
            if (closingNode != null) {
                rightBorder = closingNode.getStartOffset();
            }
        }

        range = buildRange(range, leftBorder.getStartOffset(), rightBorder);
        return range;
    }

    private void addFoldingDescriptors(List<FoldingDescriptor> descriptors, PsiElement tag, @NotNull Document document) {
        // Breadth-first queue. The 1000 is only the initial capacity.
        Deque<PsiElement> queue = new ArrayDeque<>(1000);
        queue.add(tag);

        // Ordered by text offset so tags can be paired in document order. Two tags at the same
        // offset would count once.
        final TreeSet<PsiElement> phpTags = new TreeSet<>(Comparator.comparingInt(PsiElement::getTextOffset));
        while (!queue.isEmpty()) {
            final PsiElement child = queue.removeFirst();
            if (child instanceof PhpPsiElement) {
                addFoldingDescriptors(descriptors, (PhpPsiElement) child, document);

                // Doc comments are folded as a whole, so their children are not walked. Descent
                // also stops once the descriptor cap is reached.
                if (!(child instanceof PhpDocComment) && (descriptors.size() < MAX_DESCRIPTORS)) {
                    PsiElement candidate = child.getFirstChild();
                    while (candidate != null) {
                        if (!(candidate instanceof PsiWhiteSpace)) {
                            queue.add(candidate);
                        }

                        candidate = candidate.getNextSibling();
                    }
                }
            } else if (child instanceof PsiComment && child.textContains('\n')) {
                TextRange childRange = child.getTextRange();
                int startOffset = childRange.getStartOffset() + "/*".length();
                int endOffset = childRange.getEndOffset() - "*/".length();
                if (startOffset + 1 < endOffset) {
                    ASTNode childNode = child.getNode();
                    if (childNode != null) {
                        try {
                            addDescriptorSmart(descriptors, childNode, TextRange.create(startOffset, endOffset), document, true);
                        } catch (PsiInvalidElementAccessException e) {
                            PsiFile containingFile = SharedImplUtil.getContainingFile(childNode);
                            LOG.error(e + "\n" +
                                    "childNode.isValid() : " + childNode.getPsi().isValid() + "\n" +
                                    "containing file: " + (containingFile == null ? "null" : "not null") + "\n" +
                                    "childNode.getText(): " + childNode.getText() + "\n" +
                                    "childNode.getStartOffset(): " + childNode.getStartOffset() + "\n" +
                                    "childNode.getEndOffset(): " + childNode.getTextRange().getEndOffset() + "\n" +
                                    "childNode.getPsi().getContainingFile(): " + childNode.getPsi().getContainingFile().getText() + "\n" +
                                    "childNode.getPsi().getOriginalElement().getContainingFile(): " + childNode.getPsi().getOriginalElement().getContainingFile().getText() + "\n" +
                                    "childNode.getPsi().getContainingFile().getVirtualFile(): " + childNode.getPsi().getContainingFile().getVirtualFile().getCharset()
                            );
                        }
                    }
                }
            } else if (child instanceof PsiComment) {
                final ASTNode astNode = child.getNode();
                // Single-line comments matter only as line-comment runs.
                if (astNode != null && astNode.getElementType() == PhpTokenTypes.LINE_COMMENT) {
                    collapseConsequentCommentNodes(astNode, descriptors, document, queue);
                }
            } else if (child instanceof LeafPsiElement && PhpPsiUtil.isOfType(child, PhpTokenTypes.PHP_OPENING_TAG, PhpTokenTypes.PHP_ECHO_OPENING_TAG)) {
                phpTags.add(child);
            } else if (child instanceof LeafPsiElement && PhpPsiUtil.isOfType(child, PhpTokenTypes.PHP_CLOSING_TAG)) {
                phpTags.add(child);
            }
        }
        // Each opening tag replaces the pending one, and a closing tag pairs with the latest
        // opening tag. A closing tag with no pending opening tag is ignored.
        PsiElement startTag = null;
        for (PsiElement child : phpTags) {
            if (PhpPsiUtil.isOfType(child, PhpTokenTypes.PHP_OPENING_TAG, PhpTokenTypes.PHP_ECHO_OPENING_TAG)) {
                startTag = child;
            } else if (startTag != null && PhpPsiUtil.isOfType(child, PhpTokenTypes.PHP_CLOSING_TAG)) {
                int start = startTag.getTextOffset();
                int length = startTag.getTextLength();
                // The span runs from the end of the opening tag to the start of the closing tag.
                // "<?php" at 0 and "?>" at 40 give [5, 40).
                final TextRange range = TextRange.from(start + length, ((LeafPsiElement) child).getStartOffset() - start - length);
                if (range.getLength() > 0 && descriptors.size() < MAX_DESCRIPTORS) {
                    // Tag spans skip addDescriptorSmart, so they take no group and are kept even
                    // when another region shares their line.
                    FoldingDescriptor foldingDescriptor = new FoldingDescriptor(startTag.getNode(), range, null);
                    descriptors.add(foldingDescriptor);
                }
                startTag = null;
            }

        }
    }

    /**
     * Builds the range between the given pair of braces; for curly braces preceded by a line break
     * the range starts at the end of the node before that line break and includes the closing brace.
     */
    private static TextRange buildRangeForBraces(TextRange range, @NotNull ASTNode astNode, IElementType lbraceType, IElementType rbraceType) {
        // The range uses the first opening brace and the last closing brace among the node's
        // direct children. With no start, it inside the braces, after the opening one and before
        // the closing one.
        final ASTNode lBrace = astNode.findChildByType(lbraceType);
        final ASTNode rBrace = PhpPsiUtil.getLastChildByType(astNode, rbraceType);

        if (rBrace != null && lBrace != null) {
            int startOffset = lBrace.getTextRange().getStartOffset();
            int endOffset = rBrace.getTextRange().getStartOffset();

            // When "{" begins its own line, the fold starts right after the code before the line
            // break and takes in the closing brace. "function f()\n{...}" folds from after ")"
            // through "}", matching the "{...}" placeholder.
            if (lbraceType == PhpTokenTypes.chLBRACE) {
                ASTNode parent = lBrace.getTreeParent();
                IElementType parentType = parent != null ? parent.getElementType() : null;
                ASTNode nodeBeforeLineBreak = null;
                // A group statement starts with its brace, so the line break is looked for before
                // the group. For a class or switch, it is looked for before the brace itself.
                if (PhpElementTypes.ANY_GROUP_STATEMENT.contains(parentType)) {
                    nodeBeforeLineBreak = findNodeBeforeLineBreak(parent);
                } else if (parentType == PhpStubElementTypes.CLASS || parentType == PhpElementTypes.SWITCH) {
                    nodeBeforeLineBreak = findNodeBeforeLineBreak(lBrace);
                }
                if (nodeBeforeLineBreak != null) {
                    startOffset = nodeBeforeLineBreak.getTextRange().getEndOffset() - 1;
                    endOffset += rBrace.getTextLength();
                }
            }

            range = buildRange(range, startOffset, endOffset);
        }
        return range;
    }

    /**
     * Skips empty previous siblings. If the next one back is whitespace holding a newline, returns
     * the node before that whitespace; otherwise returns null.
     */
    private static ASTNode findNodeBeforeLineBreak(ASTNode node) {
        ASTNode prev;
        for (prev = node.getTreePrev(); prev != null && prev.getTextLength() == 0; prev = prev.getTreePrev()) ;
        if (prev instanceof PsiWhiteSpace && prev.textContains('\n')) {
            prev = prev.getTreePrev();
            if (prev != null) {
                return prev;
            }
        }
        return null;
    }

    /**
     * The fold starts one past leftOffset and must span at least two characters. Left 10 and right
     * 12 give no change; right 13 gives [11, 13). When too short, the incoming range, often null,
     * is returned.
     */
    private static TextRange buildRange(@Nullable TextRange range, int leftOffset, int rightOffset) {
        final int startOffset = leftOffset + 1;
        if (startOffset + 1 < rightOffset) {
            range = new TextRange(startOffset, rightOffset);
        }
        return range;
    }

    @Override
    public String getLanguagePlaceholderText(@NotNull ASTNode node, @NotNull TextRange range) {
        final IElementType type = node.getElementType();
        if (type == PhpDocElementTypes.DOC_COMMENT) {
            final String comment = node.getText();
            final String[] strings = comment.split("[\n\r]+");
            if (strings.length >= 2) {
                String commentInfo = strings[1];
                commentInfo = commentInfo.replaceFirst("\\s*[*]*", "");
                return commentInfo + " ...";
            }
        } else if (type == PhpTokenTypes.LINE_COMMENT) {
            return "//...";
        }
        // "{...}" is used only when the braces lie inside the range, as in the own-line brace case
        // of buildRangeForBraces.
        if (usesCompactBraceFolding(node, range)) {
            return "{...}";
        }
        return "...";
    }

    /**
     * Finds the first child starting at or after the range start. It gives true only if that child
     * is whitespace followed by a group that starts with "{". For a class, an implements list,
     * extends list or "{" also counts; for a switch, only "{". Any other first child gives false.
     */
    private static boolean usesCompactBraceFolding(ASTNode node, TextRange range) {
        ASTNode child = node.getFirstChildNode();
        while (child != null) {
            if (child.getTextRange().getStartOffset() >= range.getStartOffset()) {
                if (child instanceof PsiWhiteSpace) {
                    child = child.getTreeNext();
                    if (child != null) {
                        if (PhpElementTypes.ANY_GROUP_STATEMENT.contains(child.getElementType())) {
                            child = child.getFirstChildNode();
                            return child != null && child.getElementType() == PhpTokenTypes.chLBRACE;
                        } else if (node.getElementType() == PhpStubElementTypes.CLASS) {
                            IElementType childType = child.getElementType();
                            return childType == PhpElementTypes.IMPLEMENTS_LIST
                                    || childType == PhpElementTypes.EXTENDS_LIST
                                    || childType == PhpTokenTypes.chLBRACE;
                        } else if (node.getElementType() == PhpElementTypes.SWITCH) {
                            return child.getElementType() == PhpTokenTypes.chLBRACE;
                        }
                    }
                }
                return false;
            }
            child = child.getTreeNext();
        }
        return false;
    }

    @Override
    public boolean isRegionCollapsedByDefault(@NotNull ASTNode node) {
        // Checks run in order and the first match wins. Because a region may sit on the group
        // statement, a group under a method or function follows that body's setting. Methods are
        // checked before functions, so a method body uses the method setting.
        final PhpCodeFoldingConfiguration configuration = PhpCodeFoldingConfiguration.getInstance();

        final PsiElement element = SourceTreeToPsiMap.treeElementToPsi(node);
        if (PhpFormatterUtil.isFileHeader(element)) {
            return CodeFoldingSettings.getInstance().COLLAPSE_FILE_HEADER;
        }
        if (element instanceof Method || (element instanceof GroupStatement && element.getParent() instanceof Method)) {
            return configuration.isCollapseMethodBody();
        }
        if (element instanceof com.jetbrains.php.lang.psi.elements.Function ||
                (element instanceof GroupStatement && element.getParent() instanceof com.jetbrains.php.lang.psi.elements.Function)) {
            return configuration.isCollapseFunctionBody();
        }
        if (element instanceof PhpUseList) {
            return configuration.isCollapseImports();
        }
        if (node.getElementType() == PhpElementTypes.HEREDOC) {
            return configuration.isCollapseHereDocs();
        }
        if (element instanceof PhpDocComment) {
            return configuration.isCollapseDocComments();
        }
        if (element instanceof PhpClass) {
            return configuration.isCollapseClasses();
        }
        // Tag-span regions sit on the opening tag's node, so their default follows the PHP tag
        // setting.
        if (PhpPsiUtil.isOfType(node, PhpTokenTypes.PHP_OPENING_TAG, PhpTokenTypes.PHP_ECHO_OPENING_TAG)) {
            return configuration.isCollapsePhpTags();
        }
        return false;
    }

    @Override
    protected boolean isCustomFoldingCandidate(@NotNull ASTNode node) {
        // Only line comments are checked for custom region markers.
        return node.getElementType() == PhpTokenTypes.LINE_COMMENT;
    }

    @Override
    protected boolean isCustomFoldingRoot(@NotNull ASTNode node) {
        // Custom regions are looked for within files, functions, methods and classes.
        final IElementType nodeType = node.getElementType();
        return nodeType == PhpFileElementType.FILE ||
                nodeType == PhpStubElementTypes.FUNCTION ||
                nodeType == PhpStubElementTypes.CLASS_METHOD ||
                nodeType == PhpStubElementTypes.CLASS;
    }

    private static Boolean isNotComment(FoldingDescriptor foldingDescriptor) {
        // Used through NON_COMMENT_FOLDING_PREDICATE, so only regions on non-comment elements mark
        // a comment as trailing code.
        return !(foldingDescriptor.getElement() instanceof PsiComment);
    }
}
