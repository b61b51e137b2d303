// Stand-in for the IDE platform's HighPriorityAction: marks an action listed before the others.
package com.intellij.codeInsight.intention;

public interface HighPriorityAction {
}
