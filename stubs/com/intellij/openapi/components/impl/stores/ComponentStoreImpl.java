// Stand-in for the IDE platform's component store: keeps each persistent component's state in the settings file its @State/@Storage names.
package com.intellij.openapi.components.impl.stores;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.util.xmlb.XmlSerializationException;
import com.intellij.util.xmlb.XmlSerializer;
import org.jdom.Attribute;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Text;
import org.jdom.output.XMLOutputter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * A settings file holds one element per component under its root ({@code <project version="4">} or {@code <application>}):
 * {@code <component name="NAME" ...>} with the state's fields as the XML serializer writes them (attributes, {@code <option>} elements).
 */
public final class ComponentStoreImpl {
  private static final Logger LOG = Logger.getInstance(ComponentStoreImpl.class);
  private final @NotNull Element myEmptyRoot;
  private final @NotNull Function<String, Path> myFiles;
  /** Each component with a settings file, and its state as last read or written. */
  private final Map<PersistentStateComponent<?>, String> myStored = new ConcurrentHashMap<>();

  /** files: the settings file of a storage's file name (or macro, "" when none is named), null where this container keeps none. */
  public ComponentStoreImpl(@NotNull Element emptyRoot, @NotNull Function<String, Path> files) {
    myEmptyRoot = emptyRoot;
    myFiles = files;
  }

  /** Hands the component the state its settings file holds (if any), as the platform does when it creates the service. */
  public void initComponent(@NotNull Object service) {
    if (!(service instanceof PersistentStateComponent<?> component)) return;
    State spec = stateSpec(service.getClass());
    Path file = spec == null ? null : file(spec);
    if (file == null) return;
    try {
      Element stored = readComponents(file).get(spec.name());
      if (stored != null) loadState(component, stored);
      myStored.put(component, new XMLOutputter().outputString(write(component, spec.name())));
    }
    catch (RuntimeException e) {
      LOG.warn("Cannot load the settings of " + spec.name() + ": " + e);
    }
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static void loadState(@NotNull PersistentStateComponent<?> component, @NotNull Element stored) {
    Class<?> stateClass = stateClass(component.getClass(), new HashMap<>());
    Object state = stateClass == Element.class ? stored.clone() : null;
    try {
      if (state == null && stateClass != null) state = XmlSerializer.deserialize(stored, stateClass);
    }
    catch (XmlSerializationException e) {
      // no constructor to make a new state with: the component's own state object takes the stored fields
    }
    if (state == null && (state = component.getState()) != null) XmlSerializer.deserializeInto(state, stored);
    if (state != null) ((PersistentStateComponent)component).loadState(state);
  }

  /** Writes back each component whose state changed since it was read or last written, into its settings file. */
  public synchronized void save() {
    Map<Path, Map<PersistentStateComponent<?>, Element>> changed = new TreeMap<>();
    myStored.forEach((component, stored) -> {
      State spec = Objects.requireNonNull(stateSpec(component.getClass()));
      Path file = file(spec);
      try {
        Element element = write(component, spec.name());
        if (file != null && !new XMLOutputter().outputString(element).equals(stored)) changed.computeIfAbsent(file, f -> new LinkedHashMap<>()).put(component, element);
      }
      catch (RuntimeException e) {
        LOG.warn("Cannot save the settings of " + spec.name() + ": " + e);
      }
    });
    changed.forEach((file, elements) -> {
      Map<String, Element> components = new TreeMap<>(readComponents(file));
      for (Element element : elements.values()) components.put(element.getAttributeValue("name"), element);
      Element root = myEmptyRoot.clone();
      for (Element element : components.values()) root.addContent(new Text("\n  ")).addContent(element.clone());
      root.addContent(new Text("\n"));
      try {
        Files.createDirectories(file.getParent());
        Files.writeString(file, JDOMUtil.writeDocument(new org.jdom.Document(root), "\n"));
        elements.forEach((component, element) -> myStored.put(component, new XMLOutputter().outputString(element)));
      }
      catch (java.io.IOException e) {
        LOG.warn("Cannot write " + file + ": " + e);
      }
    });
  }

  /** The state of each component that has a settings file, as it would be written now, by component name. */
  public @NotNull Map<String, Element> states() {
    Map<String, Element> result = new TreeMap<>();
    for (PersistentStateComponent<?> component : myStored.keySet()) {
      String name = Objects.requireNonNull(stateSpec(component.getClass())).name();
      result.put(name, write(component, name));
    }
    return result;
  }

  /** The component's state as its element: {@code <component name="NAME">} with the state's fields, or the state element's content. */
  private static @NotNull Element write(@NotNull PersistentStateComponent<?> component, @NotNull String name) {
    // A null or empty state still gives an element here; the platform leaves such a component out
    // of the file.
    Element element = new Element("component").setAttribute("name", name);
    Object state = component.getState();
    if (state instanceof Element stateElement) {
      for (Attribute attribute : stateElement.getAttributes()) if (!attribute.getName().equals("name")) element.setAttribute(attribute.clone());
      for (Content content : stateElement.cloneContent()) element.addContent(content);
    }
    else if (state != null) {
      XmlSerializer.serializeInto(state, element);
    }
    return element;
  }

  /** The component elements of the settings file by name; none when it is missing or unreadable. */
  private static @NotNull Map<String, Element> readComponents(@NotNull Path file) {
    Map<String, Element> result = new HashMap<>();
    if (!Files.isRegularFile(file)) return result;
    try {
      for (Element element : JDOMUtil.load(Files.readString(file)).getChildren("component")) {
        if (element.getAttributeValue("name") != null) result.put(element.getAttributeValue("name"), element);
      }
    }
    catch (Exception e) {
      LOG.warn("Cannot read " + file + ": " + e);
    }
    return result;
  }

  /** The settings file of the component's first storage. */
  private @Nullable Path file(@NotNull State spec) { return myFiles.apply(spec.storages().length == 0 ? "" : spec.storages()[0].value()); }

  private static @Nullable State stateSpec(@NotNull Class<?> aClass) {
    for (Class<?> c = aClass; c != null; c = c.getSuperclass()) {
      if (c.getAnnotation(State.class) != null) return c.getAnnotation(State.class);
    }
    return null;
  }

  /** The T of PersistentStateComponent&lt;T&gt; as the type (a class or a parameterized supertype) binds it, or null when it stays open. */
  private static @Nullable Class<?> stateClass(@NotNull Type type, @NotNull Map<TypeVariable<?>, Type> bindings) {
    Class<?> raw;
    if (type instanceof ParameterizedType parameterized) {
      raw = (Class<?>)parameterized.getRawType();
      Map<TypeVariable<?>, Type> inner = new HashMap<>();
      for (int i = 0; i < raw.getTypeParameters().length; i++) {
        Type argument = parameterized.getActualTypeArguments()[i];
        inner.put(raw.getTypeParameters()[i], bindings.getOrDefault(argument, argument));
      }
      bindings = inner;
    }
    else if (type instanceof Class<?> c) {
      raw = c;
    }
    else {
      return null;
    }
    if (raw == PersistentStateComponent.class) {
      Type argument = bindings.get(raw.getTypeParameters()[0]);
      if (argument instanceof ParameterizedType p) return (Class<?>)p.getRawType();
      return argument instanceof Class<?> c ? c : null;
    }
    List<Type> supertypes = new ArrayList<>(List.of(raw.getGenericInterfaces()));
    if (raw.getGenericSuperclass() != null) supertypes.add(raw.getGenericSuperclass());
    for (Type supertype : supertypes) {
      Class<?> result = stateClass(supertype, bindings);
      if (result != null) return result;
    }
    return null;
  }
}
