/*
 * Contract for a finally block's host instruction: it reports whether catch clauses exist and
 * which interruptible instructions lead into it.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpHostInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public interface PhpFinallyHostInstruction extends PhpHostInstruction
{
	boolean haveCatchClauses();

	@NotNull
	Collection<PhpInstruction> getInterruptiblePredecessors();
}
