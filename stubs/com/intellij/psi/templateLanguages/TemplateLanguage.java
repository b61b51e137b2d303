// Stand-in for the IDE platform's TemplateLanguage: marks a language whose files hold text of a data language around its own constructs.
package com.intellij.psi.templateLanguages;

public interface TemplateLanguage {
}
