/*
 * Dialog for the introduce-parameter refactoring. It reuses the introduce-variable dialog and only
 * supplies its own help topic and localized title, while the display interface it implements adds
 * the parameter settings.
 */
package com.jetbrains.php.refactoring.introduce.introduceParameter;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.refactoring.introduce.introduceVariable.PhpIntroduceVariableDialog;

public class PhpIntroduceParameterDialog extends PhpIntroduceVariableDialog implements PhpIntroduceParameterDisplay
{

	public PhpIntroduceParameterDialog(Project project)
	{
		super(project);
	}

	@Override
	protected String getHelpId()
	{
		return "procedure.refactoring.introduce.parameter";
	}

	@Override
	public String getTitle()
	{
		return PhpBundle.message("refactoring.extract.parameter.name");
	}
}
