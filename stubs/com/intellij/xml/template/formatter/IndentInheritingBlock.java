// Stand-in for the IDE platform's IndentInheritingBlock: a template block whose indent the block it is merged into may set.
package com.intellij.xml.template.formatter;

import com.intellij.formatting.Indent;

public interface IndentInheritingBlock {
  void setIndent(Indent indent);
}
