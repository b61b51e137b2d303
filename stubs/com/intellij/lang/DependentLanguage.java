// Stand-in for the IDE platform's DependentLanguage: marks a language that only occurs inside another (such as an injected dialect).
package com.intellij.lang;

public interface DependentLanguage {
}
