/*
 * A Smarty tag that keeps the include tag's file-name lookup and file references but reports the
 * name `config_load`.
 */
package com.jetbrains.smarty.lang;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class SmartyConfigLoadTag extends SmartyIncludeTag {
    private static final String ourTagName = "config_load";

    public SmartyConfigLoadTag(@NotNull ASTNode node) {
        super(node);
    }

    @Override
    @NotNull
    public String getName() {
        return ourTagName;
    }
}
