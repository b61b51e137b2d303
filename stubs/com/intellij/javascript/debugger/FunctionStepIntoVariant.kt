// Stand-in for the platform's FunctionStepIntoVariant: a function the user chose to step into (smart step into).
package com.intellij.javascript.debugger

class FunctionStepIntoVariant(val functionName: String?, /** The VM's value of the function, when known. */ val runtimeMethodInfo: Any?)
