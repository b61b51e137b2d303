// Stand-in for the IDE platform's FragmentedTemplateException: template blocks cannot be merged with the markup blocks of a range.
package com.intellij.xml.template.formatter;

public class FragmentedTemplateException extends Exception {
  public FragmentedTemplateException() {
  }
}
