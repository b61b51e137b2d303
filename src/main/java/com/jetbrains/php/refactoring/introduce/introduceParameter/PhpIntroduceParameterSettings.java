/*
 * Declares no members beyond the introduce-variable settings it extends.
 */
package com.jetbrains.php.refactoring.introduce.introduceParameter;

import com.jetbrains.php.refactoring.introduce.introduceVariable.PhpIntroduceVariableSettings;

public interface PhpIntroduceParameterSettings extends PhpIntroduceVariableSettings {
}
