// Stand-in for the IDE platform's UsageViewPresentation: titles and flags of a usage view.
package com.intellij.usages;

public class UsageViewPresentation {
  private String myTabText;
  private String myTargetsNodeText;
  private String myCodeUsagesString = "Found usages";
  private boolean myCodeUsages = true;
  private boolean myOpenInNewTab;

  public String getTabText() { return myTabText; }

  public void setTabText(String tabText) { myTabText = tabText; }

  public String getTargetsNodeText() { return myTargetsNodeText; }

  public void setTargetsNodeText(String text) { myTargetsNodeText = text; }

  public String getCodeUsagesString() { return myCodeUsagesString; }

  public void setCodeUsagesString(String text) { myCodeUsagesString = text; }

  public boolean isCodeUsages() { return myCodeUsages; }

  public void setCodeUsages(boolean codeUsages) { myCodeUsages = codeUsages; }

  public boolean isOpenInNewTab() { return myOpenInNewTab; }

  public void setOpenInNewTab(boolean openInNewTab) { myOpenInNewTab = openInNewTab; }
}
