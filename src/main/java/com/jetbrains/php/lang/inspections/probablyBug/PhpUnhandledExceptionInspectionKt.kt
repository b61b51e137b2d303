/*
 * Drops exceptions from an unhandled-exception report when an earlier PHPUnit `expectException` or
 * `setExpectedException` call in the same test method already names them.
 * `filterOutPhpUnitExpectedTypes` is the entry point. It first checks that the enclosing function
 * is a method of a class extending the root PHPUnit test class. For each thrown item, it finds the
 * statement holding the throw and walks that statement's control-flow predecessors to gather the
 * expected types. Those types are removed from the item's exception type, and an item left with no
 * types is dropped entirely.
 */
@file:JvmName("PhpUnhandledExceptionInspectionKt")

package com.jetbrains.php.lang.inspections.probablyBug

import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.jetbrains.php.codeInsight.PhpScopeHolder
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction
import com.jetbrains.php.lang.PhpLangUtil
import com.jetbrains.php.lang.inspections.exception.PhpExceptionAnalysisService.PhpThrownExceptionItem
import com.jetbrains.php.lang.psi.PhpPsiUtil
import com.jetbrains.php.lang.psi.elements.ClassConstantReference
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.FunctionReference
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.Statement
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.jetbrains.php.phpunit.PhpUnitUtil
import java.util.function.Predicate

// Collects exception types declared via PHPUnit expectation calls that precede the given statement in control flow.
private fun collectExpectedPhpUnitExceptionsBeforeStatement(
  containingFunction: Function,
  statement: Statement?,
): PhpType {
  // A throw that has no statement expects nothing, so an empty type means nothing is filtered.
  if (statement == null) return PhpType.EMPTY
  // A statement with no instruction in the function's control flow also yields an empty type.
  val instruction = PhpControlFlowUtil.getStatementInstruction(containingFunction.controlFlow, statement)
                    ?: return PhpType.EMPTY

  val result = PhpType()
  // Only calls on paths leading into the statement are visited, so an expectation placed after the
  // throw does not count; hits from every visited call accumulate in `result`.
  PhpControlFlowUtil.processPredecessors(instruction, false, object : PhpInstructionProcessor() {
    override fun processPhpCallInstruction(instruction: PhpCallInstruction?): Boolean {
      val functionReference = instruction?.functionReference
      if (functionReference != null && isExpectedExceptionCall(functionReference)) {
        functionReference.getParameter(0)?.let { parameter ->
          getExceptionFqns(parameter).forEach { result.add(PhpLangUtil.toFQN(it)) }
        }
      }
      // Delegating to the base processor keeps its decision on whether the walk continues.
      return super.processPhpCallInstruction(instruction)
    }
  })
  return result
}

private fun isExpectedExceptionCall(functionReference: FunctionReference): Boolean {
  // The cheap name check runs before the costlier resolve.
  if (functionReference.name != "setExpectedException" && functionReference.name != "expectException") return false

  // If any resolve candidate is one of the two `TestCase` methods, that is enough, so an ambiguous
  // reference still counts.
  val results = functionReference.multiResolve(false)
  return results.map { it.element }.any {
    it is Method && (PhpLangUtil.equalsClassNames(it.fqn, "\\PHPUnit\\Framework\\TestCase.setExpectedException") ||
                     PhpLangUtil.equalsClassNames(it.fqn, "\\PHPUnit\\Framework\\TestCase.expectException"))
  }
}

private fun getExceptionFqns(element: PsiElement): Collection<String> {
  if (element is StringLiteralExpression) {
    // Single-quoted contents get backslash unescaping, so `'\\App\\FooException'` becomes
    // `\App\FooException`; double-quoted contents are used as they are.
    val unquoted: String = if (element.isSingleQuote) StringUtil.unescapeBackSlashes(element.contents) else element.contents
    return listOf(unquoted)
  }
  // Only a `Foo::class` constant is accepted; variables and other expressions give no names.
  if (element !is ClassConstantReference || element.name != "class") {
    return emptyList()
  }
  // For `FooException::class`, this is the type of the class reference, e.g. `\App\FooException`.
  return element.classReference?.type?.types ?: emptyList()
}

@Suppress("UnstableApiUsage")
fun filterOutPhpUnitExpectedTypes(
  scopeHolder: PhpScopeHolder,
  thrownExceptions: Set<PhpThrownExceptionItem>,
): Set<PhpThrownExceptionItem> {
  val method = PhpPsiUtil.getParentByCondition(scopeHolder, false, Function.INSTANCEOF) as Function?
  if (method !is Method || method.containingClass?.let { PhpUnitUtil.extendsRootTestClass(it) } != true) {
    // Outside a PHPUnit test class, the input comes back unchanged as a new set.
    return thrownExceptions.toSet()
  }

  val result = mutableSetOf<PhpThrownExceptionItem>()
  val file = scopeHolder.containingFile
  for (exceptionItem in thrownExceptions) {
    val thrownRange = exceptionItem.thrownRange

    // The statement is found from the leaf at the start of the thrown range.
    val statement = PhpPsiUtil.getParentByCondition(file.findElementAt(thrownRange.startOffset), false, Statement.INSTANCEOF) as Statement?

    if (statement == null) {
      // An item with no enclosing statement is kept as it is.
      result.add(exceptionItem)
      continue
    }

    // The predecessor walk runs again for every item, even when several items share one statement.
    val phpUnitExpectedTypes = collectExpectedPhpUnitExceptionsBeforeStatement(method, statement)

    // Drop the types the test already expects to be thrown
    val filteredExceptions = exceptionItem.exception.filterOut(Predicate { type ->
      phpUnitExpectedTypes.types.contains(type)
    })

    // Example: an item throwing `A|B`, where the test expects `A`, becomes an item with just `B`;
    // if both are expected, the item is dropped.
    if (!filteredExceptions.isEmpty) {
      result.add(PhpThrownExceptionItem(filteredExceptions, exceptionItem.thrownRange, false))
    }
  }

  return result
}
