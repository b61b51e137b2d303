// Stand-in for the IDE platform's HideFromRunOn: marks a target type that the "Run on" choosers leave out.
package com.intellij.execution.target

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class HideFromRunOn
