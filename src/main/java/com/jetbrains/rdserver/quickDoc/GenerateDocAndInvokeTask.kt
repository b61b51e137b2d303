/*
 * Runnable that generates HTML documentation for a target element, wraps it as rich text in a
 * QuickDocElementInfo with the other two fields null, and passes it to the callback later through
 * the application's invokeLater.
 */
package com.jetbrains.rdserver.quickDoc

import com.intellij.codeInsight.documentation.DocumentationManager
import com.intellij.openapi.application.ApplicationManager
import com.intellij.psi.PsiElement
import com.jetbrains.rd.ide.model.QuickDocElementInfo

internal class GenerateDocAndInvokeTask(private val documentationManager: DocumentationManager,
                                        private val targetElement: PsiElement,
                                        private val element: PsiElement,
                                        private val withDoc: (QuickDocElementInfo) -> Unit) : Runnable {
  override fun run() {
    // A null result falls back to the host's placeholder text, so the callback always gets a
    // response.
    val htmlText = documentationManager.generateDocumentation(targetElement, element, false)
                   ?: BackendQuickDocHost.NO_DOCUMENTATION_TEXT

    val response = QuickDocElementInfo(BackendQuickDocHost.getRichText(htmlText),
                                       null,
                                       null)
    ApplicationManager.getApplication().invokeLater {
      withDoc(response)
    }
  }
}
