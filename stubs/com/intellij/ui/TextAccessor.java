// Stand-in for the IDE platform's TextAccessor: a component whose text can be read and set.
package com.intellij.ui;

public interface TextAccessor {
  void setText(String text);

  String getText();
}
