/*
 * Supplies the PHP rules for the shared duplicate-detection scope. These rules decide which tree
 * nodes count as noise, which tokens are anonymized, how nodes are weighted, which nodes are never
 * reported and which quick fixes are offered. Each token set is built lazily on first use per
 * instance, and the private plus helper chains the sets together. isAnonymized reads flags from
 * indexConfiguration, so literals, variables and called names are anonymized only when the
 * matching flag is on.
 */
package com.jetbrains.clones.languagescope

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.lang.LighterAST
import com.intellij.lang.LighterASTNode
import com.intellij.lang.LighterASTTokenNode
import com.intellij.openapi.project.Project
import com.intellij.psi.tree.TokenSet
import com.jetbrains.clones.languagescope.common.CommonDuplicateScope
import com.jetbrains.clones.structures.TextClone
import com.jetbrains.php.lang.lexer.PhpTokenTypes
import com.jetbrains.php.lang.lexer.PhpTokenTypes.IDENTIFIER
import com.jetbrains.php.lang.lexer.PhpTokenTypes.PHP_CLOSING_TAG
import com.jetbrains.php.lang.lexer.PhpTokenTypes.VARIABLE
import com.jetbrains.php.lang.lexer.PhpTokenTypes.tsBRACES
import com.jetbrains.php.lang.lexer.PhpTokenTypes.tsNUMBERS
import com.jetbrains.php.lang.lexer.PhpTokenTypes.tsPHP_OPENING_TAGS
import com.jetbrains.php.lang.lexer.PhpTokenTypes.tsSTRINGS
import com.jetbrains.php.lang.parser.PhpElementTypes
import com.jetbrains.php.lang.parser.PhpElementTypes.ANY_GROUP_STATEMENT
import com.jetbrains.php.lang.parser.PhpElementTypes.CLASS_REFERENCE
import com.jetbrains.php.lang.parser.PhpElementTypes.STATEMENTS
import com.jetbrains.php.lang.parser.PhpElementTypes.tsCOMMENTS
import com.jetbrains.php.lang.parser.PhpElementTypes.tsEXPRESSIONS
import com.jetbrains.php.lang.parser.PhpStubElementTypes

class PhpDuplicateScope : CommonDuplicateScope() {

  override val languageName = "PHP"

  /**
   * isNoise returns true for these token types: whitespace, comments, braces, and PHP opening and
   * closing tags.
   */
  private val noiseNodes by lazy {
    TokenSet.create(PhpTokenTypes.WHITE_SPACE, PHP_CLOSING_TAG)
      .plus(tsCOMMENTS)
      .plus(TokenSet.WHITE_SPACE)
      .plus(tsBRACES)
      .plus(tsPHP_OPENING_TAGS)
  }

  /**
   * Case, default, catch, else, finally, class and method nodes, plus every group statement, are
   * never reported as duplicates.
   */
  private val ignoredNodes by lazy {
    TokenSet.create(
      PhpElementTypes.CASE,
      PhpElementTypes.CASE_DEFAULT,
      PhpElementTypes.CATCH,
      PhpElementTypes.ELSE,
      PhpElementTypes.FINALLY,
      PhpStubElementTypes.CLASS,
      PhpStubElementTypes.CLASS_METHOD
    )
      .plus(ANY_GROUP_STATEMENT)
  }

  private val literals: TokenSet by lazy {
    tsSTRINGS.plus(tsNUMBERS)
  }

  private val methodsAndFields by lazy {
    TokenSet.create(
      PhpElementTypes.METHOD_REFERENCE,
      PhpElementTypes.FIELD_REFERENCE,
      PhpElementTypes.FUNCTION_CALL
    )
  }

  override fun isNoise(ast: LighterAST, node: LighterASTNode): Boolean {
    return node.tokenType in noiseNodes
  }

  override fun isAnonymized(ast: LighterAST, node: LighterASTTokenNode): Boolean {
    val parent = ast.getParent(node)
    return when {
      // The literal check comes first, so a string or number token is governed only by
      // anonymizeLiterals.
      node.tokenType in literals -> indexConfiguration.anonymizeLiterals
      node.tokenType == VARIABLE -> indexConfiguration.anonymizeIdentifiers
      // This matches an identifier whose parent is a method reference, field reference or function
      // call, such as the name in a call.
      node.tokenType == IDENTIFIER && parent?.tokenType in methodsAndFields -> indexConfiguration.anonymizeFunctions
      // Reached only by tokens that are not literals, variables or method, field or call
      // identifiers. Identifiers outside a class reference are anonymized; class names in a
      // class reference, keywords and operators stay as written.
      node.tokenType == IDENTIFIER && parent?.tokenType != CLASS_REFERENCE -> true
      else -> false
    }
  }

  /**
   * Returns true only for group statement parents, so child subsequences are considered under
   * those nodes alone.
   */
  override fun shouldAnalyzeChildSubsequences(ast: LighterAST, parent: LighterASTNode): Boolean {
    return parent.tokenType in ANY_GROUP_STATEMENT
  }

  override fun isIgnoredAsDuplicate(ast: LighterAST, node: LighterASTNode): Boolean {
    return node.tokenType in ignoredNodes
  }

  /**
   * A node that is in both STATEMENTS and tsEXPRESSIONS weighs 2, because the first matching
   * branch wins.
   */
  override fun weightOf(ast: LighterAST, node: LighterASTNode) = when (node.tokenType) {
    in STATEMENTS -> 2
    in tsEXPRESSIONS -> 1
    else -> 0
  }

  /**
   * Appends the PHP extract-method fix to the inherited fixes, and listOfNotNull drops it when
   * createFix returns null.
   */
  override fun createQuickFixes(project: Project, textClone: TextClone): List<LocalQuickFix> {
    return super.createQuickFixes(project, textClone) +
           listOfNotNull(
             PhpExtractDuplicatedMethodQuickFix.createFix(project, textClone)
           )
  }

  /**
   * Joins two token sets through TokenSet.orSet so the sets above can be chained.
   */
  private fun TokenSet.plus(other: TokenSet?): TokenSet = TokenSet.orSet(this, other)
}
