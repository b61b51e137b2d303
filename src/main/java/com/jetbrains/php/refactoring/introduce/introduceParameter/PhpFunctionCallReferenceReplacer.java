/*
 * Walks a new expression tree in step with its source tree, breadth-first, holding pairs of nodes
 * in a queue. Wherever a source variable resolves to a parameter of the given function, the paired
 * node in the new tree is replaced by the argument that the given call passes for that parameter.
 */
package com.jetbrains.php.refactoring.introduce.introduceParameter;

import com.intellij.psi.PsiElement;
import com.intellij.util.ArrayUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.Variable;

import java.util.ArrayDeque;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/*
  Replaces variables referring to function parameters in an expression by the actual arguments from a function call.
*/
public class PhpFunctionCallReferenceReplacer
{
	@NotNull
	private final Function myFunction;
	@NotNull
	private final FunctionReference myFunctionReference;

	public PhpFunctionCallReferenceReplacer(@NotNull Function function, @NotNull FunctionReference reference)
	{
		myFunction = function;
		myFunctionReference = reference;
	}

	/**
	 * newParameter is the tree that gets edited, and sourceExpression is only read to resolve
	 * variables.
	 */
	public void replaceReferences(@NotNull PsiElement newParameter, @NotNull PsiElement sourceExpression)
	{
		ArrayDeque<ExpressionMapping> toProcess = new ArrayDeque<>();
		toProcess.addLast(new ExpressionMapping(newParameter, sourceExpression));
		while(!toProcess.isEmpty())
		{
			ExpressionMapping mapping = toProcess.removeFirst();
			PsiElement oldExpression = mapping.myOldExpression;
			PsiElement newExpression = mapping.myNewExpression;
			if(oldExpression instanceof Variable)
			{
				Variable variable = (Variable) oldExpression;
				PsiElement resolvedValue = variable.resolve();
				// A variadic parameter can stand for several arguments, so no single argument can
				// replace it.
				if(resolvedValue instanceof Parameter && !((Parameter) resolvedValue).isVariadic())
				{
					PsiElement argumentForParameter = getArgumentByParameter(myFunction, myFunctionReference, resolvedValue);
					// The call may pass nothing for this parameter, and then the node is left
					// unchanged.
					if(argumentForParameter != null)
					{
						newExpression.replace(argumentForParameter);
					}
				}
			}
			PsiElement[] newChildren = newExpression.getChildren();
			PsiElement[] oldChildren = oldExpression.getChildren();
			// Children are paired by position, so a subtree is descended only when both sides have
			// the same child count. For example, 2 against 3 children stops that branch.
			if(oldChildren.length == newChildren.length)
			{
				for(int i = 0; i < oldChildren.length; i++)
				{
					toProcess.addLast(new ExpressionMapping(newChildren[i], oldChildren[i]));
				}
			}
		}
	}

	@Nullable
	private static PsiElement getArgumentByParameter(@NotNull Function function,
													@NotNull FunctionReference functionReference,
													@NotNull PsiElement parameter)
	{
		Parameter[] parameters = function.getParameters();
		// Gives -1 when the resolved parameter is not one of this function's parameters, for
		// example one declared by another function.
		int index = ArrayUtil.find(parameters, parameter);
		if(index == -1)
		{
			return null;
		}
		// Turns the parameter's position into the argument passed at the call, using both the
		// declared list and the call's list.
		return PhpIntroduceParameterHandler.getArgumentByParameterIndex(parameters, functionReference.getParameters(), index);
	}

	/**
	 * Pairs a node of the tree being edited with its counterpart in the source expression.
	 */
	private static class ExpressionMapping
	{
		@NotNull final PsiElement myNewExpression;
		@NotNull final PsiElement myOldExpression;

		ExpressionMapping(@NotNull PsiElement newExpression, @NotNull PsiElement oldExpression)
		{
			myNewExpression = newExpression;
			myOldExpression = oldExpression;
		}
	}
}
