// Stand-in for the IDE platform's XML and HTML commenter: markup has block comments only.
package com.intellij.lang.xml;

import com.intellij.lang.Commenter;

public class XmlCommenter implements Commenter {
  @Override public String getLineCommentPrefix() { return null; }
  @Override public String getBlockCommentPrefix() { return "<!--"; }
  @Override public String getBlockCommentSuffix() { return "-->"; }
  @Override public String getCommentedBlockCommentPrefix() { return null; }
  @Override public String getCommentedBlockCommentSuffix() { return null; }
}
