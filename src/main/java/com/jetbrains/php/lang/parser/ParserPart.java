/*
 * One parsing step; it returns EMPTY_INPUT when nothing matched.
 */
package com.jetbrains.php.lang.parser;

import com.intellij.psi.tree.IElementType;

/*
* represent parser subpart
* */
public interface ParserPart
{
	public IElementType parse(PhpPsiBuilder builder);
}
