// Stand-in for the Node.js plug-in's WslNodeInterpreter: a Node.js interpreter inside WSL.
package com.intellij.javascript.nodejs.interpreter.wsl;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;

public abstract class WslNodeInterpreter extends NodeJsInterpreter {
}
