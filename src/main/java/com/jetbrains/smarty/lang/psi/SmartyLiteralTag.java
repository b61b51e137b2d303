/*
 * SmartyTag subclass for LITERAL_TAG nodes, adding no behavior beyond SmartyTag.
 */
package com.jetbrains.smarty.lang.psi;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class SmartyLiteralTag extends SmartyTag
{
    public SmartyLiteralTag(@NotNull ASTNode node) {
        super(node);
    }
}
