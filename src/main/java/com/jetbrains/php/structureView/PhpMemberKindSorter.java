/*
 * Invisible sorter, shared through INSTANCE, that orders structure-view elements by ascending
 * member-kind weight. isVisible returns false, so no user toggle is offered for it.
 */
package com.jetbrains.php.structureView;

import com.intellij.ide.util.treeView.smartTree.ActionPresentation;
import com.intellij.ide.util.treeView.smartTree.Sorter;

import java.util.Comparator;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class PhpMemberKindSorter implements Sorter {
    public static final Sorter INSTANCE = new PhpMemberKindSorter();

    @NonNls private static final String ID = "KIND";
    @Override
    public @NotNull String getName() {
        return ID;
    }

    @SuppressWarnings({"HardCodedStringLiteral"})
    public @NotNull ActionPresentation getPresentation() {
        return null;
    }

    public @NotNull Comparator getComparator() {
        return myComparator;
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    private final Comparator myComparator = (o1, o2) -> {
        if (o1 instanceof PhpStructureViewTreeElement && o2 instanceof PhpStructureViewTreeElement) {
            PhpStructureViewTreeElement e1 = (PhpStructureViewTreeElement) o1;
            PhpStructureViewTreeElement e2 = (PhpStructureViewTreeElement) o2;
            // Subtraction gives a negative result when e1 has the lower weight, so lower weights
            // come first; for example, weights 1 and 3 give -2 and put e1 first.
            return e1.getMemberKindWeight() - e2.getMemberKindWeight();
        }
        // Pairs involving any other element type compare equal, so this sorter does not reorder
        // them.
        return 0;
    };
}
