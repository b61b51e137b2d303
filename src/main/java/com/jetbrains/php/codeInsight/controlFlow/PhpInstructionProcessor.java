package com.jetbrains.php.codeInsight.controlFlow;

import com.jetbrains.php.codeInsight.controlFlow.instructions.*;
import org.jetbrains.annotations.NotNull;

/**
 * Visitor of control flow instructions: each instruction calls the method of its kind, which by default
 * falls back to {@link #processInstruction}. A false result stops the traversal.
 */
public class PhpInstructionProcessor {
  /**
   * Base of every fallback: a processor that overrides nothing visits all instructions and never
   * stops.
   */
  public boolean processInstruction(PhpInstruction instruction) {
    return true;
  }

  public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
    return processInstruction(instruction);
  }

  public boolean processAccessFieldByVariableInstruction(PhpAccessFieldByVariableInstruction instruction) {
    return processInstruction(instruction);
  }

  public boolean processAccessFieldInObjectContextInstruction(PhpAccessFieldInObjectContextInstruction instruction) {
    return processInstruction(instruction);
  }

  public boolean processAccessConstantInstruction(PhpAccessConstantInstruction instruction) {
    return processInstruction(instruction);
  }

  public boolean processArrayAccessInstruction(PhpArrayAccessInstruction instruction) {
    return processInstruction(instruction);
  }

  public boolean processPhpCallInstruction(PhpCallInstruction instruction) {
    return processInstruction(instruction);
  }

  public boolean processConstructorCallInstruction(PhpConstructorCallInstruction instruction) {
    return processInstruction(instruction);
  }

  public boolean processEntryPointInstruction(PhpEntryPointInstruction instruction) {
    return processInstruction(instruction);
  }

  public boolean processExitPointInstruction(PhpExitPointInstruction instruction) {
    return processInstruction(instruction);
  }

  public boolean processReturnInstruction(PhpReturnInstruction instruction) {
    return processInstruction(instruction);
  }

  public boolean processYieldInstruction(PhpYieldInstruction instruction) {
    return processInstruction(instruction);
  }

  public boolean processThrowInstruction(PhpThrowInstruction instruction) {
    return processInstruction(instruction);
  }

  public boolean processConditionInstruction(PhpConditionInstruction instruction) {
    return processInstruction(instruction);
  }

  public boolean processCaseConditionInstruction(PhpCaseConditionInstruction instruction) {
    return processInstruction(instruction);
  }

  public boolean processCatchConditionInstruction(PhpCatchConditionInstruction instruction) {
    return processInstruction(instruction);
  }

  public boolean processHostInstruction(PhpHostInstruction instruction) {
    return processInstruction(instruction);
  }

  public boolean processFinallyEndInstruction(PhpFinallyEndInstruction instruction) {
    // Falls back to processHostInstruction, not to processInstruction, so an override for host
    // instructions also sees finally ends.
    return processHostInstruction(instruction);
  }

  public boolean processStatementInstruction(PhpStatementInstruction instruction) {
    return processInstruction(instruction);
  }

  public boolean processBreakContinueInstruction(PhpBreakContinueInstruction instruction) {
    return processInstruction(instruction);
  }

  public boolean processIncludeInstruction(PhpIncludeInstruction instruction) {
    return processInstruction(instruction);
  }

  public boolean processInterruptScriptInstruction(PhpInterruptScriptInstruction instruction) {
    return processInstruction(instruction);
  }

  public boolean processVariableDocDeclarationInstruction(PhpVariableDocDeclarationInstruction instruction) {
    return processInstruction(instruction);
  }

  public boolean processFunctionDeclarationInstruction(PhpFunctionDeclarationInstruction instruction) {
    return processInstruction(instruction);
  }

  public boolean processClassDeclarationInstruction(PhpClassDeclarationInstruction instruction) {
    return processInstruction(instruction);
  }

  public boolean processConstantDeclarationInstruction(PhpConstantDeclarationInstruction instruction) {
    return processInstruction(instruction);
  }

  public boolean processGotoLabelDefinitionInstruction(PhpGotoLabelDefinitionInstruction instruction) {
    return processInstruction(instruction);
  }

  /**
   * Whether a traversal stops at an instruction that a throw interrupts (the rest of its block is not run).
   */
  public boolean stopTraverseOnThrowInterruptingInstruction() {
    // By default, a traversal goes on past instructions that a throw interrupts.
    return false;
  }

  /**
   * Whether the predecessors that a condition makes ambiguous are left out of a traversal.
   */
  public boolean shouldSkipAmbiguousPredecessors() {
    // By default, every predecessor is visited, including the ambiguous ones.
    return false;
  }

  /**
   * Called when a traversal that started at an instruction comes back to it (through a loop).
   */
  public void handleSelfInstructionRecurringProcess(@NotNull PhpInstruction originalInstruction,
                                                    @NotNull PhpInstruction recurrentlyProcessedInstruction) {
  }
}
