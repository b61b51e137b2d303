/*
 * Element type bound to the PHP language, so each instance needs only a debug name.
 */
package com.jetbrains.php.lang.psi;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.PhpLanguage;

import org.jetbrains.annotations.NonNls;

public class PhpElementType extends IElementType
{

	public PhpElementType(final @NonNls String debugName)
	{
		super(debugName, PhpLanguage.INSTANCE);
	}
}
