/*
 * Builds editor folds for a parsed Composer log: each message that has both a command and an
 * output gets its output folded behind " ...", and the fold starts collapsed when that message
 * reports success. buildFoldRegions walks the file's messages, and isCollapsedByDefault later
 * receives each fold's output node and asks its parent message.
 */
package com.jetbrains.php.composer.actions.log.lang;

import com.intellij.lang.ASTNode;
import com.intellij.lang.folding.FoldingBuilder;
import com.intellij.lang.folding.FoldingDescriptor;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.DumbAware;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.composer.actions.log.lang.parser.ComposerLogElementTypes;
import com.jetbrains.php.composer.actions.log.lang.psi.ComposerLogCommand;
import com.jetbrains.php.composer.actions.log.lang.psi.ComposerLogMessage;
import com.jetbrains.php.composer.actions.log.lang.psi.ComposerLogOutput;
import com.jetbrains.php.composer.actions.log.lang.psi.ComposerLogPsiFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComposerLogFoldingBuilder implements FoldingBuilder, DumbAware {

    @NotNull
    @Override
    public FoldingDescriptor[] buildFoldRegions(@NotNull ASTNode node, @NotNull Document document) {
        final PsiElement nodePsi = node.getPsi();
        // Only the file root is scanned, because messages are read from the file element; any
        // other node yields no folds.
        if (!(nodePsi instanceof ComposerLogPsiFile)) {
            return FoldingDescriptor.EMPTY;
        }

        final List<FoldingDescriptor> foldings = new ArrayList<FoldingDescriptor>();
        for (ComposerLogMessage message : ((ComposerLogPsiFile)nodePsi).getMessages()) {
            final ComposerLogCommand command = message.getComposerLogCommand();
            // A message missing either its command or its output is skipped, so only output that
            // follows a command can fold.
            if (command == null) {
                continue;
            }
            final ComposerLogOutput output = message.getComposerLogOutput();
            if (output == null) {
                continue;
            }
            foldings.add(new FoldingDescriptor(output.getNode(), output.getTextRange()));
        }
        return foldings.toArray(FoldingDescriptor.EMPTY);
    }

    @Nullable
    @Override
    public String getPlaceholderText(@NotNull ASTNode node) {
        return " ...";
    }

    @Override
    public boolean isCollapsedByDefault(@NotNull ASTNode node) {
        // Only output nodes, which are the ones buildFoldRegions registers, can start collapsed;
        // the parent message decides, so a failed command's output stays open.
        if (node.getElementType() == ComposerLogElementTypes.COMPOSER_LOG_OUTPUT) {
            final PsiElement psi = node.getTreeParent().getPsi();
            if (psi instanceof ComposerLogMessage) {
                return ((ComposerLogMessage)psi).isSuccessful();
            }
        }
        return false;
    }
}
