// Stand-in for the IDE platform's CleanupAllIntention (code cleanup of the whole file); callers here only test for it, nothing offers it.
package com.intellij.codeInspection.actions;

import com.intellij.codeInsight.intention.IntentionAction;

public abstract class CleanupAllIntention implements IntentionAction {
}
