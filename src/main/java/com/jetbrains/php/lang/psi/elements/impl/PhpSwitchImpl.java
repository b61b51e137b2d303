/*
 * PSI node for a PHP switch statement, giving visitors a typed callback and exposing its case
 * branches as direct children, either all of them, only the non-default ones, or the default
 * alone.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.elements.PhpCase;
import com.jetbrains.php.lang.psi.elements.PhpSwitch;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpSwitchImpl extends StatementWithArgumentImpl implements PhpSwitch {
    public PhpSwitchImpl(ASTNode node) {
        super(node);
    }

    protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
        phpElementVisitor.visitPhpSwitch(this);
    }

    /**
     * @return including default case
     */
    @NotNull
    public PhpCase[] getAllCases() {
        PhpCase[] phpCases = findChildrenByClass(PhpCase.class);

        return phpCases;
    }

    @NotNull
    public PhpCase[] getCases() {
        // Filtering by the CASE element type leaves out the CASE_DEFAULT child, so a switch whose
        // only branch is default yields an empty array.
        PhpCase[] phpCases = findChildrenByType(PhpElementTypes.CASE, PhpCase.class);

        return phpCases;
    }

    @Nullable
    public PhpCase getDefaultCase() {
        // Returns null when the switch has no default branch.
        return (PhpCase)findChildByType(PhpElementTypes.CASE_DEFAULT);
    }
}
