/*
 * Describes a try statement: an optional body statement, a never-null array of catch clauses, and
 * an optional finally block.
 */
package com.jetbrains.php.lang.psi.elements;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Try extends Statement {
    @Nullable
    Statement getStatement();

    Catch @NotNull [] getCatchClauses();

    @Nullable
    Finally getFinallyBlock();
}
