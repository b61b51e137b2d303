// Stand-in for the IDE platform's ConvertContext: what a converter knows about the value it converts.
package com.intellij.util.xml;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiManager;
import com.intellij.psi.xml.XmlElement;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ConvertContext {
  public abstract @NotNull DomElement getInvocationElement();

  public @Nullable XmlTag getTag() { return getInvocationElement().getXmlTag(); }

  public @Nullable XmlElement getXmlElement() { return getInvocationElement().getXmlElement(); }

  public @NotNull XmlFile getFile() { return (XmlFile)getInvocationElement().getXmlTag().getContainingFile(); }

  /**
   * Always null here; the platform's gives the file's module.
   */
  public @Nullable Module getModule() { return null; }

  public @NotNull Project getProject() { return getInvocationElement().getXmlTag().getProject(); }

  public @NotNull PsiManager getPsiManager() { return PsiManager.getInstance(getProject()); }
}
