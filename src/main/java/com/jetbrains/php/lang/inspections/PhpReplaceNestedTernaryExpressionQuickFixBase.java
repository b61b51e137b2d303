/*
 * Shared base for quick fixes that rewrite a nested ternary expression with explicit grouping.
 * Subclasses supply the rewritten text and the associativity word. The base uses both to title the
 * fix and to replace the expression by reparsing that text.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpReplaceNestedTernaryExpressionQuickFixBase extends LocalQuickFixOnPsiElement
{
	protected PhpReplaceNestedTernaryExpressionQuickFixBase(@NotNull TernaryExpression element)
	{
		super(element);
	}

	@Override
	public @NotNull String getText()
	{
		// The start element is held through a pointer and may have become invalid or changed type.
		// In that case, or when no rewrite exists, the title falls back to the family name.
		TernaryExpression element = ObjectUtils.tryCast(myStartElement.getElement(), TernaryExpression.class);

		if(element != null)
		{
			String text = getAssociativeTernaryExpressionText(element);

			if(text != null)
			{
				// The preview drops tabs and newlines and is cut to 25 characters with an
				// ellipsis.
				return PhpBundle.message("replace.with.0", StringUtil.first(text.replaceAll("[\t\n]", ""), 25, true));
			}
		}

		return getFamilyName();
	}

	@Override
	public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement)
	{
		TernaryExpression expression = ObjectUtils.tryCast(startElement, TernaryExpression.class);

		if(expression == null)
		{
			return;
		}

		String newExpressionText = getAssociativeTernaryExpressionText(expression);

		if(newExpressionText == null)
		{
			return;
		}

		// The new text is parsed as PHP, and the TernaryExpression taken from it replaces the
		// original node.
		expression.replace(PhpPsiElementFactory.createPhpPsiFromText(expression.getProject(), TernaryExpression.class, newExpressionText));
	}

	@Nullable
	protected abstract String getAssociativeTernaryExpressionText(TernaryExpression expression);

	@Override
	public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName()
	{
		return PhpBundle.message("quickfix.replace.nested.ternary.expression", getAssociativity());
	}

	/**
	 * The word inserted into the family name, such as left.
	 */
	@NotNull
	protected abstract String getAssociativity();
}
