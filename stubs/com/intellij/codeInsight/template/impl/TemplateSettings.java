// Stand-in for the IDE platform's TemplateSettings: the live templates the plug-ins bundle (their defaultLiveTemplates files), by abbreviation.
package com.intellij.codeInsight.template.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class TemplateSettings {
  private static TemplateSettings ourInstance;
  private final List<TemplateImpl> myTemplates = new ArrayList<>();

  private TemplateSettings() {
    for (DefaultLiveTemplateEP ep : DefaultLiveTemplateEP.EP_NAME.getExtensionList()) {
      String path = ep.file.startsWith("/") ? ep.file.substring(1) : ep.file;
      try (InputStream in = ep.getLoaderForClass().getResourceAsStream(path.endsWith(".xml") ? path : path + ".xml")) {
        if (in == null) throw new IllegalStateException("no live templates file " + ep.file);
        read(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement());
      }
      catch (Exception e) {
        throw new IllegalStateException("cannot read the live templates " + ep.file + ": " + e.getMessage(), e);
      }
    }
  }

  public static synchronized @NotNull TemplateSettings getInstance() {
    if (ourInstance == null) ourInstance = new TemplateSettings();
    return ourInstance;
  }

  /** A templateSet: each template with its text, variables (expression, default value, stop) and the context types it is on or off in. */
  private void read(@NotNull Element set) {
    NodeList templates = set.getElementsByTagName("template");
    for (int i = 0; i < templates.getLength(); i++) {
      Element element = (Element)templates.item(i);
      TemplateImpl template = new TemplateImpl(element.getAttribute("name"), element.getAttribute("value"), set.getAttribute("group"));
      template.setDescription(element.getAttribute("description"));
      template.setToReformat(Boolean.parseBoolean(element.getAttribute("toReformat")));
      template.setToShortenLongNames(Boolean.parseBoolean(element.getAttribute("toShortenFQNames")));
      NodeList variables = element.getElementsByTagName("variable");
      for (int v = 0; v < variables.getLength(); v++) {
        Element variable = (Element)variables.item(v);
        template.addVariable(variable.getAttribute("name"), variable.getAttribute("expression"), variable.getAttribute("defaultValue"),
                             Boolean.parseBoolean(variable.getAttribute("alwaysStopAt")));
      }
      NodeList options = element.getElementsByTagName("option");
      for (int o = 0; o < options.getLength(); o++) {
        Element option = (Element)options.item(o);
        template.setContextEnabled(option.getAttribute("name"), Boolean.parseBoolean(option.getAttribute("value")));
      }
      myTemplates.add(template);
    }
  }

  public @NotNull List<TemplateImpl> getTemplates() { return myTemplates; }

  /** The templates of the abbreviation, in every group. */
  public @NotNull List<TemplateImpl> getTemplates(@NotNull String key) {
    return myTemplates.stream().filter(t -> t.getKey().equals(key)).toList();
  }

  public @Nullable TemplateImpl getTemplate(@NotNull String key, @NotNull String group) {
    return myTemplates.stream().filter(t -> t.getKey().equals(key) && t.getGroupName().equals(group)).findFirst().orElse(null);
  }
}
