/*
 * Converts interpreter lists to and from XML: a root, an interpreters child, and interpreter
 * elements with id, name and home attributes. PhpSdkType adds each interpreter's additional data
 * to the same element. serialize writes the attributes first and then lets the SDK type append its
 * data. deserialize reads the attributes back, marks project level by whether a project was given,
 * and loads the additional data. For remote data, it replaces the stored home with the SDK id.
 */
package com.jetbrains.php.config.interpreters;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpInterpretersSerializer {

  private static final String ROOT = "root";
  private static final String INTERPRETERS = "interpreters";
  private static final String INTERPRETER = "interpreter";
  private static final String ID_ATTR = "id";
  private static final String NAME_ATTR = "name";
  private static final String HOME_ATTR = "home";

  @NotNull
  public static Element serialize(@NotNull List<PhpInterpreter> interpreters) {
    Element root = new Element(ROOT);
    // An empty list gives a bare root, which deserialize turns back into an empty list because
    // there is no interpreters child.
    if (interpreters.isEmpty()) {
      return root;
    }
    final PhpSdkType sdkType = PhpSdkType.getInstance();

    Element interpretersElement = new Element(INTERPRETERS);
    for (PhpInterpreter interpreter : interpreters) {
      Element element = saveInterpreter(interpreter);
      sdkType.saveAdditionalData(interpreter.getPhpSdkAdditionalData(), element);
      interpretersElement.addContent(element);
    }

    root.addContent(interpretersElement);
    return root;
  }

  @NotNull
  private static Element saveInterpreter(@NotNull PhpInterpreter interpreter) {
    Element element = new Element(INTERPRETER);
    element.setAttribute(ID_ATTR, interpreter.getId());
    element.setAttribute(NAME_ATTR, interpreter.getName());
    element.setAttribute(HOME_ATTR, getSerializedHomePath(interpreter));
    return element;
  }

  @NotNull
  private static String getSerializedHomePath(@NotNull PhpInterpreter interpreter) {
    String path = interpreter.getHomePath();
    if (interpreter.isRemote() && StringUtil.isNotEmpty(path)) {
      int separator = StringUtil.indexOf(path, "://");
      if (separator > 0) {
        return path.substring(0, separator + 3) + "DATA"; // keep only the scheme of a remote path
      }
    }
    // A null home is written as an empty string.
    return StringUtil.notNullize(path);
  }

  @NotNull
  public static List<PhpInterpreter> deserialize(@Nullable Project project, @NotNull Element element) {
    Element root = element.getChild(INTERPRETERS);
    if (root == null) {
      return ContainerUtil.emptyList();
    }
    List<Element> interpretersElements = root.getChildren(INTERPRETER);
    if (interpretersElements.isEmpty()) {
      return ContainerUtil.emptyList();
    }
    List<PhpInterpreter> interpreters = new ArrayList<>();
    final PhpSdkType sdkType = PhpSdkType.getInstance();
    for (Element interpreterElement : interpretersElements) {
      PhpInterpreter interpreter = loadInterpreter(interpreterElement);
      // Every interpreter loaded with a non-null project is marked project-level, and all others
      // are marked application-level.
      interpreter.setIsProjectLevel(project != null);

      PhpSdkAdditionalData data = sdkType.loadPhpAdditionalData(interpreter, interpreterElement, project);
      // For remote data, the placeholder home written by serialize is replaced with the SDK id, or
      // with an empty string if the id is null.
      if (data instanceof RemoteSdkAdditionalData) {
        RemoteSdkAdditionalData<?> remoteData = (RemoteSdkAdditionalData<?>)data;
        interpreter.setHomePath(StringUtil.notNullize(remoteData.getSdkId()));
      }
      interpreter.setPhpSdkAdditionalData(data);
      interpreters.add(interpreter);
    }
    return interpreters;
  }

  @NotNull
  private static PhpInterpreter loadInterpreter(Element element) {
    PhpInterpreter interpreter = new PhpInterpreter();
    String id = element.getAttributeValue(ID_ATTR);
    // A missing or empty id leaves whatever id a new PhpInterpreter starts with.
    if (StringUtil.isNotEmpty(id)) {
      interpreter.setId(id);
    }

    // Missing name or home attributes become empty strings rather than null.
    interpreter.setName(StringUtil.notNullize(element.getAttributeValue(NAME_ATTR)));
    interpreter.setHomePath(StringUtil.notNullize(element.getAttributeValue(HOME_ATTR)));
    return interpreter;
  }
}
