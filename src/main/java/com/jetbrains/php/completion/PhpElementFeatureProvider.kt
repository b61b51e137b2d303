/*
 * Computes per-item features that the IDE's machine-learning completion ranking uses for PHP
 * lookup items. calculateFeatures first classifies the item with getLookupElementType. It then
 * passes that type and the lookup string to findSpecialClassName, so the special-name feature
 * depends on the classification. When the item's PSI element is a named PHP element with usage
 * statistics, it also adds invocation and Composer usage counts as numeric features.
 */
package com.jetbrains.php.completion

import com.intellij.codeInsight.completion.CompletionLocation
import com.intellij.codeInsight.completion.ml.ContextFeatures
import com.intellij.codeInsight.completion.ml.ElementFeatureProvider
import com.intellij.codeInsight.completion.ml.MLFeatureValue
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.jetbrains.php.completion.insert.PhpNamespaceInsertHandler
import com.jetbrains.php.config.PhpExtensionsManager
import com.jetbrains.php.lang.PhpLangUtil
import com.jetbrains.php.lang.psi.elements.PhpNamedElement

internal class PhpElementFeatureProvider : ElementFeatureProvider {
    override fun getName(): String = "php_element"

    override fun calculateFeatures(
        element: LookupElement,
        location: CompletionLocation,
        contextFeatures: ContextFeatures
    ): Map<String, MLFeatureValue> {
        val type = getLookupElementType(element)
        // The map is mutable so the optional statistics entries can be added later; only these two
        // categorical features are present for every item.
        val result = hashMapOf(
            "element_type" to MLFeatureValue.categorical(type),
            "special_class_name" to MLFeatureValue.categorical(findSpecialClassName(element.lookupString, type))
        )

        val lookupObject = element.psiElement
        if (lookupObject is PhpNamedElement) {
            val stats = PhpExtensionsManager.getStatisticsManagerInstance().getUsageStatistics(lookupObject)
            if (stats != null) {
                val invocationStats = stats.invocations
                val composerUsages = stats.composerUsages
                // A negative count is left out rather than sent, while zero is kept. For example,
                // invocations = -1 and composerUsages = 3 produce only "composer_ext_stats".
                if (invocationStats >= 0) {
                    result["invocation_ext_stats"] = MLFeatureValue.float(invocationStats)
                }
                if (composerUsages >= 0) {
                    result["composer_ext_stats"] = MLFeatureValue.float(composerUsages)
                }
            }
        }

        return result
    }

    private fun getLookupElementType(element: LookupElement): PhpLookupElementType {
        // Unwrapping means a decorated item is classified by the element it wraps.
        val unwrappedElement = PhpCompletionSorting.unwrapLookupElement(element)
        if (unwrappedElement is PhpLookupElement) {
            return unwrappedElement.lookupElementType
        }

        val lookupString = unwrappedElement.lookupString
        // The keyword check runs before the namespace check, so a reserved word is KEYWORD even if
        // it carries a namespace insert handler.
        if (PhpLangUtil.isPhpReservedKeyword(lookupString)) {
            return PhpLookupElementType.KEYWORD
        }
        else if (unwrappedElement is LookupElementBuilder && unwrappedElement.insertHandler is PhpNamespaceInsertHandler) {
            return PhpLookupElementType.NAMESPACE
        }
        return PhpLookupElementType.OTHER
    }

    private fun findSpecialClassName(lookupString: String, type: PhpLookupElementType): PhpSpecialClassName {
        // A special name counts only under the matching type. For example, "static" classified as
        // KEYWORD yields UNDEFINED.
        if (type == PhpLookupElementType.CLASS) {
            when (lookupString) {
                "parent" -> return PhpSpecialClassName.PARENT
                "static" -> return PhpSpecialClassName.STATIC
                "self" -> return PhpSpecialClassName.SELF
            }
        }
        if (type == PhpLookupElementType.VARIABLE) {
            // Both the bare and the dollar-prefixed spelling map to THIS.
            when (lookupString) {
                "this" -> return PhpSpecialClassName.THIS
                "\$this" -> return PhpSpecialClassName.THIS
            }
        }
        return PhpSpecialClassName.UNDEFINED
    }
}
