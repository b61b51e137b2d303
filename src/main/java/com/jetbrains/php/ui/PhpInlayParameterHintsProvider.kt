/*
 * Supplies PHP parameter-name inlay hints to the platform's hint framework. For an element that
 * owns a parameter list, getParameterHints passes the element and the current values of the two
 * companion options to PhpParameterHintManager, which builds the hints; other elements get none.
 * getHintInfo resolves a call to its function so that its name and parameter names can be matched
 * against the exclusion patterns from getDefaultBlackList, which getBlacklistExplanationHTML
 * explains to the user.
 */
package com.jetbrains.php.ui

import com.intellij.codeInsight.hints.HintInfo
import com.intellij.codeInsight.hints.InlayInfo
import com.intellij.codeInsight.hints.InlayParameterHintsProvider
import com.intellij.codeInsight.hints.Option
import com.intellij.openapi.util.text.HtmlBuilder
import com.intellij.openapi.util.text.HtmlChunk
import com.intellij.openapi.util.text.HtmlChunk.raw
import com.intellij.openapi.util.text.HtmlChunk.text
import com.intellij.psi.PsiElement
import com.jetbrains.php.PhpBundle
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.FunctionReference
import com.jetbrains.php.lang.psi.elements.ParameterListOwner
import kotlin.jvm.JvmField

class PhpInlayParameterHintsProvider : InlayParameterHintsProvider {
  override fun getParameterHints(element: PsiElement): List<InlayInfo> {
    if(element is ParameterListOwner) {
      val hintManager = PhpParameterHintManager(
        element,
        NAMES_FOR_ALL_ARGS.get(),
        PASS_BY_REFERENCE.get(),
      )

      return hintManager.getDescriptors();
    }
    return emptyList();
  }

  override fun getHintInfo(element: PsiElement): HintInfo.MethodInfo? {
    if (element is FunctionReference) {
      // If the reference does not resolve, or resolves to something other than a Function, the
      // result is null, so there is no method info to match against patterns.
      val resolve = element.resolve()
      if (resolve is Function) {
        return getMethodInfo(resolve)
      }
    }
    return null
  }

  private fun getMethodInfo(method: Function): HintInfo.MethodInfo {
    // Parameter names keep declaration order; for example, a function declared with $key and
    // $value gives [key, value], which the "(key, value)" pattern matches.
    val paramNames = method.parameters.map{ it.name };
    return HintInfo.MethodInfo(method.fqn, paramNames);
  }

  override fun getSupportedOptions(): List<Option> {
    return listOf(NAMES_FOR_ALL_ARGS, PASS_BY_REFERENCE);
  }

  override fun getDefaultBlackList(): Set<String> {
    // A pattern is an optional qualified-name part plus a parenthesized list of parameter names,
    // with * as a wildcard; for example, "(min*, max*)" excludes any two-parameter method whose
    // names start with min and max.
    return setOf(
      "*Exception",
      "(begin*, end*)",
      "(start*, end*)",
      "(first*, last*)",
      "(first*, second*)",
      "(from*, to*)",
      "(min*, max*)",
      "(key, value)",
      "(format, arg*)",
      "(message)",
      "(message, error)",
       // 3-argument
      "\\define(*,*,*)",
      "*.add(*)",
      "*.set(*,*)",
      "*.get(*)",
      "",
    )
  }

  override fun getBlacklistExplanationHTML(): String {
    // Plain message text is added through append or text(), which escape it. The list items use
    // raw() so their <code> and <em> markup survives, and the emphasized words are escaped with
    // text() before being embedded.
    return HtmlBuilder().also {
      it.append(PhpBundle.message("no.in.line.parameter.name.hints.will.be.shown.for.methods.matching.any.of.these.patterns"))
      it.br()
      it.append(PhpBundle.message("patterns.are.matched.on.fully.qualified.name.parameter.count.and.parameter.names"))
      it.append(text(PhpBundle.message("you.can.always.add.a.precise.exclusion.via.alt.enter.and.then.edit.it.to.broaden.as.needed")).wrapWith("p"))
      it.append(HtmlChunk.ul().children(
        HtmlChunk.li().child(
          HtmlChunk.raw(
            PhpBundle.message(
              "code.global.code.matches.function.with.two.parameters",
              "<code>\\global(*, *)</code>",
            )
          )
        ),
        HtmlChunk.li().child(
          raw(
            PhpBundle.message(
              "code.info.code.matches.all.single.parameter.methods.where.the.parameter.name.ends.with.em.info.em",
              "<code>(*info)</code>",
              text(PhpBundle.message("info")).wrapWith("em").toString(),
            )
          )
        ),
        HtmlChunk.li().child(
          raw(
            PhpBundle.message(
              "code.key.value.code.matches.all.methods.with.parameters.em.key.em.and.em.value.em",
              "<code>(key, value)</code>",
              text(PhpBundle.message("key")).wrapWith("em").toString(),
              text(PhpBundle.message("value")).wrapWith("em").toString(),

              )
          )
        ),
        HtmlChunk.li().child(
          raw(
            PhpBundle.message(
              "code.fully.qualified.classname.methodname.key.value.code.example.precise.match",
              "<code>\\Fully\\Qualified\\ClassName.MethodName(key, value)</code>",
            )
          )
        ),
      ))
    }.toString()
  }

  /**
   * Only the exact text "&&" is shortened to "&"; all other hint text keeps the interface's
   * default presentation.
   */
  override fun getInlayPresentation(inlayText: String): String {
    return when (inlayText) {
      "&&" -> "&"
      else -> super.getInlayPresentation(inlayText)
    }
  }

  companion object {
    @JvmField
    val NAMES_FOR_ALL_ARGS = Option(
      "php.show.names.for.all.args",
      PhpBundle.message("show.name.for.all.arguments"),
      false
    )

    @JvmField
    val PASS_BY_REFERENCE = Option(
      "php.pass.by.reference",
      PhpBundle.message("always.show.pass.by.reference"),
      true,
    )
  }
}
