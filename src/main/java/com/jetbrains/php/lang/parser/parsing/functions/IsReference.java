/*
 * Skips one optional '&' token without creating any node for it.
 */
package com.jetbrains.php.lang.parser.parsing.functions;

import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;

public class IsReference {
   static public void parse(PhpPsiBuilder builder) {

      builder.compareAndEat(PhpTokenTypes.opBIT_AND);

   }
}
