// Stand-in for the IDE platform's LanguageCaseCollector: one case per registered contribution of a language, each handing the credentials to it.
package com.intellij.remote.ext;

import com.intellij.remote.CredentialsType;

import java.util.ArrayList;
import java.util.List;

public abstract class LanguageCaseCollector<T> {
  protected abstract void processLanguageContribution(T languageContribution, Object credentials);

  @SuppressWarnings({"unchecked", "rawtypes"})
  public CredentialsCase[] collectCases(Class<T> contributionClass) {
    List<CredentialsCase> cases = new ArrayList<>();
    for (CredentialsLanguageContribution<?> contribution : CredentialsLanguageContribution.EP_NAME.getExtensionList()) {
      if (contribution.getLanguageContributionClass() != contributionClass) continue;
      T languageContribution = (T)contribution.getLanguageContribution();
      CredentialsType type = contribution.getType();
      cases.add(new CredentialsCase() {
        @Override public CredentialsType getType() { return type; }

        @Override public void process(Object credentials) { processLanguageContribution(languageContribution, credentials); }
      });
    }
    return cases.toArray(new CredentialsCase[0]);
  }
}
