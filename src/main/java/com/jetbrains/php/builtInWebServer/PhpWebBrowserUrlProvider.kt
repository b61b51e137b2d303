/*
 * Lets the built-in server open a file in the browser when the file's base language is PHP.
 */
package com.jetbrains.php.builtInWebServer

import com.intellij.psi.PsiFile
import com.jetbrains.php.lang.PhpLanguage
import org.jetbrains.builtInWebServer.BuiltInWebBrowserUrlProvider

private class PhpWebBrowserUrlProvider : BuiltInWebBrowserUrlProvider() {
  override fun isFileOfMyLanguage(psiFile: PsiFile) = psiFile.viewProvider.baseLanguage == PhpLanguage.INSTANCE
}
