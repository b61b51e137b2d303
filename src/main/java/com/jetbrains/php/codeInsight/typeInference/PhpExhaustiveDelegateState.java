package com.jetbrains.php.codeInsight.typeInference;

/**
 * Marks a delegate-based state whose delegates are alternatives: the state holds when one of them holds, so it
 * is covered (or excluded) when any one of them is.
 */
public interface PhpExhaustiveDelegateState {
}
