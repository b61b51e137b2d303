/*
 * Renders the compact one-line form of a debugger value. For an array or object held in a
 * PhpNavigatableValue it shows up to ten children in braces, with a count of the rest. A childless
 * object shows its presentable value instead. Other values show the presentable value, then the
 * base rendering of the constructor's value.
 */
package com.jetbrains.php.debug.common;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.xdebugger.frame.presentation.XRegularValuePresentation;
import com.intellij.xdebugger.frame.presentation.XValuePresentation;
import com.intellij.xdebugger.impl.evaluate.XValueCompactPresentation;
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCompactValuePresentation extends XRegularValuePresentation implements XValueCompactPresentation {

    /**
     * Upper bound on children fetched for the compact form.
     */
    private static final int MAX_ELEMENTS_COUNT = 10;

    public PhpCompactValuePresentation(@NotNull String value,
                                       @Nullable String type) {
        super(value, type);
    }

    @Override
    public void renderValue(@NotNull XValuePresentation.XValueTextRenderer renderer, @Nullable XValueNodeImpl node) {
        if (node != null && node.getValueContainer() instanceof PhpNavigatableValue) {
            final PhpNavigatableValue value = (PhpNavigatableValue) node.getValueContainer();
            if (value.isArray() || value.isObject()) {
                // Example: 25 children with 10 fetched renders "{c1, ..., c10, + 15 more}".
                List<String> values = value.getChildren(MAX_ELEMENTS_COUNT);
                if (!values.isEmpty()) {
                    int childrenCount = value.getChildrenCount();
                    String more = "";
                    // The suffix is added only when fewer children were fetched than the value
                    // reports.
                    if (values.size() < childrenCount) {
                        more = ", + " + (childrenCount - values.size()) + " more";
                    }
                    renderer.renderValue("{" + StringUtil.join(values, ", ") + more + "}");
                }
                else if (value.isObject()) {
                    // if object doesn't have children then display value
                    // that is class description
                    renderer.renderValue(value.getPresentableValue());
                    // Returning here skips the base rendering at the end of the method.
                    return;
                }
            }
            else {
                renderer.renderValue(value.getPresentableValue());
            }
        }
        // Reached on every path except the childless object, including an empty array and nodes
        // that are not PhpNavigatableValue.
        renderValue(renderer);
    }
}
