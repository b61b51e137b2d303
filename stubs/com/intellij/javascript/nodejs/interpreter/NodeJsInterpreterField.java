// Stand-in for the Node.js plug-in's NodeJsInterpreterField: the form field where the user picks a Node.js interpreter.
package com.intellij.javascript.nodejs.interpreter;

import javax.swing.JPanel;

/**
 * Empty panel; the real field has an interpreter chooser.
 */
public class NodeJsInterpreterField extends JPanel {
}
