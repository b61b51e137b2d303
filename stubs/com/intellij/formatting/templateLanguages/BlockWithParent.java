// Stand-in for the IDE platform's BlockWithParent: a formatting block that knows the block it was put under.
package com.intellij.formatting.templateLanguages;

public interface BlockWithParent {
  BlockWithParent getParent();

  void setParent(BlockWithParent newParent);
}
