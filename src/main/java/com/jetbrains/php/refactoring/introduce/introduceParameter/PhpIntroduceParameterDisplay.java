/*
 * Joins the introduce-variable display and the introduce-parameter settings into one type that
 * declares no members of its own.
 */
package com.jetbrains.php.refactoring.introduce.introduceParameter;

import com.jetbrains.php.refactoring.introduce.introduceVariable.PhpIntroduceVariableDisplay;

public interface PhpIntroduceParameterDisplay extends PhpIntroduceVariableDisplay, PhpIntroduceParameterSettings
{
}
