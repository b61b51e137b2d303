/*
 * Rewrites a ternary whose false branch is another ternary so that the nested ternary is grouped
 * from the left, keeping the short ?: form of either level.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.util.ObjectUtils;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PhpReplaceNestedTernaryExpressionWithLeftAssociativeExpressionQuickFix extends PhpReplaceNestedTernaryExpressionQuickFixBase
{
	PhpReplaceNestedTernaryExpressionWithLeftAssociativeExpressionQuickFix(@NotNull TernaryExpression element)
	{
		super(element);
	}

	@Override
	@Nullable
	protected String getAssociativeTernaryExpressionText(TernaryExpression expression)
	{
		// Example: a ? b : c ? d : e, parsed with c ? d : e as the false branch, becomes (a ? b :
		// c) ? d : e. With a short outer form, a ?: c ? d : e becomes (a ?: c) ? d : e.
		TernaryExpression nestedExpression = ObjectUtils.tryCast(expression.getFalseVariant(), TernaryExpression.class);

		if(nestedExpression == null)
		{
			return null;
		}

		PhpPsiElement condition = expression.getCondition();
		PhpPsiElement nestedCondition = nestedExpression.getCondition();
		PhpPsiElement trueVariant = expression.getTrueVariant();

		// All three parts must exist, including the outer true branch even when the outer form is
		// short; otherwise null leaves the code alone.
		if(condition == null || nestedCondition == null || trueVariant == null)
		{
			return null;
		}

		String conditionText = expression.isShort() ?
							   String.format("%s ?: %s", condition.getText(), nestedCondition.getText()) :
							   String.format("%s ? %s : %s", condition.getText(), trueVariant.getText(), nestedCondition.getText());


		PhpPsiElement nestedTrueVariant = nestedExpression.getTrueVariant();
		PhpPsiElement nestedFalseVariant = nestedExpression.getFalseVariant();

		// Both nested branches must be present even though a short nested form uses only its false
		// branch.
		if(nestedTrueVariant == null || nestedFalseVariant == null)
		{
			return null;
		}

		// A short nested ternary keeps only its false branch, so a ? b : c ?: e becomes (a ? b :
		// c) ?: e.
		String restText = nestedExpression.isShort() ?
						  String.format("?: %s", nestedFalseVariant.getText()) :
						  String.format("? %s : %s", nestedTrueVariant.getText(), nestedFalseVariant.getText());

		return String.format("(%s) %s", conditionText, restText);
	}

	@Override
	@NotNull
	protected String getAssociativity()
	{
		return "left";
	}
}
