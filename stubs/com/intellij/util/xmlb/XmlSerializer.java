// Stand-in for the IDE platform's XmlSerializer: stores a bean's public fields and getter/setter properties as XML (following the binding annotations) and reads them back.
package com.intellij.util.xmlb;

import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.MapAnnotation;
import com.intellij.util.xmlb.annotations.OptionTag;
import com.intellij.util.xmlb.annotations.Property;
import com.intellij.util.xmlb.annotations.Tag;
import com.intellij.util.xmlb.annotations.Text;
import com.intellij.util.xmlb.annotations.Transient;
import com.intellij.util.xmlb.annotations.XCollection;
import com.intellij.util.xmlb.annotations.XMap;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public final class XmlSerializer {
  private static final Map<Class<?>, List<Accessor>> ACCESSORS = new ConcurrentHashMap<>();

  private XmlSerializer() { }

  public static @NotNull Element serialize(@NotNull Object bean) { return serialize(bean, null); }

  public static @NotNull Element serialize(@NotNull Object bean, @Nullable SerializationFilter filter) {
    Element element = new Element(rootTagName(bean.getClass()));
    serializeInto(bean, element, filter);
    return element;
  }

  public static void serializeInto(@NotNull Object bean, @NotNull Element element) { serializeInto(bean, element, null); }

  public static void serializeObjectInto(@NotNull Object bean, @NotNull Element element) { serializeInto(bean, element, null); }

  /** Adds the bean's properties to the element: attributes, text and child elements. */
  public static void serializeInto(@NotNull Object bean, @NotNull Element element, @Nullable SerializationFilter filter) {
    for (Accessor accessor : getAccessors(bean.getClass())) {
      if (filter != null && !filter.accepts(accessor, bean)) continue;
      writeProperty(accessor, accessor.read(bean), element, filter);
    }
  }

  public static <T> @NotNull T deserialize(@NotNull Element element, @NotNull Class<T> aClass) {
    if (isSimple(aClass)) {
      @SuppressWarnings("unchecked") T value = (T)fromString(element.getText(), aClass);
      return value;
    }
    T bean = newInstance(aClass);
    if (bean == null) throw new XmlSerializationException("Cannot create " + aClass.getName() + ": it has no constructor without arguments");
    deserializeInto(bean, element);
    return bean;
  }

  /** Sets the bean's properties that the element stores; the others keep their values. */
  public static void deserializeInto(@NotNull Object bean, @NotNull Element element) {
    for (Accessor accessor : getAccessors(bean.getClass())) {
      readProperty(accessor, bean, element);
    }
  }

  // ---------------------------------------------------------------- writing

  private static void writeProperty(@NotNull Accessor accessor, @Nullable Object value, @NotNull Element parent, @Nullable SerializationFilter filter) {
    Attribute attribute = accessor.getAnnotation(Attribute.class);
    if (attribute != null) {
      if (value != null) parent.setAttribute(name(attribute.value(), accessor), attributeConverter(attribute) != null ? attributeConverter(attribute).toString(value) : toString(value));
      return;
    }
    if (accessor.getAnnotation(Text.class) != null) {
      if (value != null) parent.addContent(toString(value));
      return;
    }
    // an element-valued property that holds nothing (no attributes, no content) is written as nothing, as a null one
    if (value == null || value instanceof Element element && com.intellij.openapi.util.JDOMUtil.isEmpty(element)) return;
    Property property = accessor.getAnnotation(Property.class);
    if (property != null && !property.surroundWithTag() && !isSimple(value.getClass()) && !(value instanceof Collection) && !(value instanceof Map)) {
      serializeInto(value, parent, filter);
      return;
    }
    Tag tag = accessor.getAnnotation(Tag.class);
    XCollection xCollection = accessor.getAnnotation(XCollection.class);
    Element container;
    if (tag != null) {
      container = new Element(name(tag.value(), accessor));
      parent.addContent(container);
      if (isSimple(value.getClass())) {
        container.setText(toString(value));
        return;
      }
    }
    else if (xCollection != null && !xCollection.propertyElementName().isEmpty()) {
      container = new Element(xCollection.propertyElementName());
      parent.addContent(container);
    }
    else if (accessor.getAnnotation(XMap.class) != null && !accessor.getAnnotation(XMap.class).propertyElementName().isEmpty()) {
      container = new Element(accessor.getAnnotation(XMap.class).propertyElementName());
      parent.addContent(container);
    }
    else {
      OptionTag optionTag = accessor.getAnnotation(OptionTag.class);
      container = new Element(optionTag == null ? "option" : optionTag.tag());
      container.setAttribute(optionTag == null ? "name" : optionTag.nameAttribute(), optionTag == null ? accessor.getName() : name(optionTag.value(), accessor));
      parent.addContent(container);
      if (isSimple(value.getClass())) {
        container.setAttribute(optionTag == null ? "value" : optionTag.valueAttribute(), toString(value));
        return;
      }
    }
    if (value instanceof Element element) {
      // an element-valued property is written as the tag with the element's own attributes and content
      for (org.jdom.Attribute elementAttribute : element.getAttributes()) container.setAttribute(elementAttribute.clone());
      for (org.jdom.Content content : element.cloneContent()) container.addContent(content);
      return;
    }
    if (value instanceof Collection<?> collection) {
      Element itemsParent = container;
      if (tag == null && xCollection == null) {
        itemsParent = new Element(value instanceof Set ? "set" : "list");
        container.addContent(itemsParent);
      }
      String elementName = xCollection == null ? "option" : xCollection.elementName();
      String valueAttribute = xCollection == null ? "value" : xCollection.valueAttributeName();
      for (Object item : collection) {
        if (item == null) continue;
        if (isSimple(item.getClass())) {
          Element itemElement = new Element(elementName);
          if (valueAttribute.isEmpty()) itemElement.setText(toString(item));
          else itemElement.setAttribute(valueAttribute, toString(item));
          itemsParent.addContent(itemElement);
        }
        else {
          itemsParent.addContent(serialize(item, filter));
        }
      }
    }
    else if (value instanceof Map<?, ?> map) {
      MapAnnotation mapAnnotation = accessor.getAnnotation(MapAnnotation.class);
      XMap xMap = accessor.getAnnotation(XMap.class);
      Element entriesParent = container;
      if (xMap == null && (mapAnnotation == null || mapAnnotation.surroundWithTag())) {
        entriesParent = new Element("map");
        container.addContent(entriesParent);
      }
      String entryTag = xMap != null ? xMap.entryTagName() : mapAnnotation != null ? mapAnnotation.entryTagName() : "entry";
      String keyAttribute = xMap != null ? xMap.keyAttributeName() : mapAnnotation != null ? mapAnnotation.keyAttributeName() : "key";
      String valueAttribute = xMap != null ? xMap.valueAttributeName() : mapAnnotation != null ? mapAnnotation.valueAttributeName() : "value";
      Collection<? extends Map.Entry<?, ?>> entries = map.entrySet();
      if (mapAnnotation == null || mapAnnotation.sortBeforeSave()) {
        List<Map.Entry<?, ?>> sorted = new ArrayList<>(map.entrySet());
        sorted.sort(Comparator.comparing(e -> String.valueOf(e.getKey())));
        entries = sorted;
      }
      for (Map.Entry<?, ?> entry : entries) {
        if (entry.getKey() == null) continue;
        Element entryElement = new Element(entryTag);
        entryElement.setAttribute(keyAttribute, toString(entry.getKey()));
        Object entryValue = entry.getValue();
        if (entryValue != null) {
          if (isSimple(entryValue.getClass())) entryElement.setAttribute(valueAttribute, toString(entryValue));
          else entryElement.addContent(serialize(entryValue, filter));
        }
        entriesParent.addContent(entryElement);
      }
    }
    else if (tag != null) {
      serializeInto(value, container, filter);
    }
    else {
      container.addContent(serialize(value, filter));
    }
  }

  /** The XML a value is written as, for comparing values. */
  static @NotNull String writeValueForComparison(@NotNull Object value) {
    Element holder = new Element("holder");
    if (value instanceof Collection<?> || value instanceof Map<?, ?>) {
      writeProperty(new ValueAccessor(value.getClass()), value, holder, null);
    }
    else {
      serializeInto(value, holder, null);
    }
    return new XMLOutputter().outputString(holder);
  }

  /** The converter an Attribute names, or null for the plain conversion. */
  @SuppressWarnings("unchecked")
  private static @Nullable Converter<Object> attributeConverter(@NotNull Attribute attribute) {
    Class<? extends Converter> converterClass = attribute.converter();
    if (converterClass == Converter.class) return null;
    try {
      java.lang.reflect.Constructor<? extends Converter> constructor = converterClass.getDeclaredConstructor();
      constructor.setAccessible(true);
      return constructor.newInstance();
    }
    catch (ReflectiveOperationException e) {
      throw new XmlSerializationException("Cannot create " + converterClass.getName(), e);
    }
  }

  // ---------------------------------------------------------------- reading

  private static void readProperty(@NotNull Accessor accessor, @NotNull Object bean, @NotNull Element parent) {
    Class<?> type = accessor.getValueClass();
    Attribute attribute = accessor.getAnnotation(Attribute.class);
    if (attribute != null) {
      String text = parent.getAttributeValue(name(attribute.value(), accessor));
      if (text != null) accessor.set(bean, attributeConverter(attribute) != null ? attributeConverter(attribute).fromString(text) : fromString(text, type));
      return;
    }
    if (accessor.getAnnotation(Text.class) != null) {
      accessor.set(bean, fromString(parent.getText(), type));
      return;
    }
    Property property = accessor.getAnnotation(Property.class);
    if (property != null && !property.surroundWithTag() && !isSimple(type) && !Collection.class.isAssignableFrom(type) && !Map.class.isAssignableFrom(type)) {
      Object value = accessor.read(bean);
      if (value == null) {
        value = newInstance(type);
        if (value == null) return;
      }
      deserializeInto(value, parent);
      accessor.set(bean, value);
      return;
    }
    Tag tag = accessor.getAnnotation(Tag.class);
    XCollection xCollection = accessor.getAnnotation(XCollection.class);
    XMap xMap = accessor.getAnnotation(XMap.class);
    Element container;
    if (tag != null) {
      container = parent.getChild(name(tag.value(), accessor));
      if (container == null) return;
      if (isSimple(type)) {
        accessor.set(bean, fromString(container.getText(), type));
        return;
      }
    }
    else if (xCollection != null && !xCollection.propertyElementName().isEmpty()) {
      container = parent.getChild(xCollection.propertyElementName());
    }
    else if (xMap != null && !xMap.propertyElementName().isEmpty()) {
      container = parent.getChild(xMap.propertyElementName());
    }
    else {
      OptionTag optionTag = accessor.getAnnotation(OptionTag.class);
      String optionName = optionTag == null ? accessor.getName() : name(optionTag.value(), accessor);
      container = null;
      for (Element option : parent.getChildren(optionTag == null ? "option" : optionTag.tag())) {
        if (optionName.equals(option.getAttributeValue(optionTag == null ? "name" : optionTag.nameAttribute()))) {
          container = option;
          break;
        }
      }
      if (container != null && isSimple(type)) {
        String text = container.getAttributeValue(optionTag == null ? "value" : optionTag.valueAttribute());
        if (text != null) accessor.set(bean, fromString(text, type));
        return;
      }
    }
    if (container == null) return;
    if (type == Element.class) {
      accessor.set(bean, container.clone());
      return;
    }
    if (Collection.class.isAssignableFrom(type)) {
      Element itemsParent = container;
      if (tag == null && xCollection == null) {
        itemsParent = container.getChild("list") != null ? container.getChild("list") : container.getChild("set");
        if (itemsParent == null) return;
      }
      Class<?> itemType = typeArgument(accessor.getGenericType(), 0);
      String elementName = xCollection == null ? "option" : xCollection.elementName();
      String valueAttribute = xCollection == null ? "value" : xCollection.valueAttributeName();
      List<Class<?>> elementTypes = new ArrayList<>();
      if (xCollection != null) elementTypes.addAll(List.of(xCollection.elementTypes()));
      if (itemType != Object.class && !isSimple(itemType) && elementTypes.isEmpty()) elementTypes.add(itemType);
      Collection<Object> items = Set.class.isAssignableFrom(type) ? new LinkedHashSet<>() : new ArrayList<>();
      for (Element child : itemsParent.getChildren()) {
        if (isSimple(itemType) && child.getName().equals(elementName)) {
          String text = valueAttribute.isEmpty() ? child.getText() : child.getAttributeValue(valueAttribute);
          if (text != null) items.add(fromString(text, itemType));
        }
        else {
          for (Class<?> elementType : elementTypes) {
            if (rootTagName(elementType).equals(child.getName())) {
              items.add(deserialize(child, elementType));
              break;
            }
          }
        }
      }
      setCollection(accessor, bean, items);
    }
    else if (Map.class.isAssignableFrom(type)) {
      MapAnnotation mapAnnotation = accessor.getAnnotation(MapAnnotation.class);
      Element entriesParent = container;
      if (xMap == null && (mapAnnotation == null || mapAnnotation.surroundWithTag())) {
        entriesParent = container.getChild("map");
        if (entriesParent == null) return;
      }
      String entryTag = xMap != null ? xMap.entryTagName() : mapAnnotation != null ? mapAnnotation.entryTagName() : "entry";
      String keyAttribute = xMap != null ? xMap.keyAttributeName() : mapAnnotation != null ? mapAnnotation.keyAttributeName() : "key";
      String valueAttribute = xMap != null ? xMap.valueAttributeName() : mapAnnotation != null ? mapAnnotation.valueAttributeName() : "value";
      Class<?> keyType = typeArgument(accessor.getGenericType(), 0);
      Class<?> valueType = typeArgument(accessor.getGenericType(), 1);
      Map<Object, Object> map = new LinkedHashMap<>();
      for (Element entry : entriesParent.getChildren(entryTag)) {
        String key = entry.getAttributeValue(keyAttribute);
        if (key == null) continue;
        Object value = null;
        if (isSimple(valueType)) {
          String text = entry.getAttributeValue(valueAttribute);
          if (text != null) value = fromString(text, valueType);
        }
        else if (!entry.getChildren().isEmpty()) {
          value = deserialize(entry.getChildren().get(0), valueType);
        }
        map.put(fromString(key, keyType), value);
      }
      setMap(accessor, bean, map);
    }
    else if (tag != null) {
      Object value = accessor.read(bean);
      if (value == null) value = newInstance(type);
      if (value == null) return;
      deserializeInto(value, container);
      accessor.set(bean, value);
    }
    else if (!container.getChildren().isEmpty()) {
      accessor.set(bean, deserialize(container.getChildren().get(0), type));
    }
  }

  @SuppressWarnings("unchecked")
  private static void setCollection(@NotNull Accessor accessor, @NotNull Object bean, @NotNull Collection<Object> items) {
    Object current = accessor.read(bean);
    if (accessor instanceof ReflectionAccessor reflection && !reflection.canSet() && current instanceof Collection<?> collection) {
      ((Collection<Object>)collection).clear();
      ((Collection<Object>)collection).addAll(items);
      return;
    }
    Class<?> type = accessor.getValueClass();
    Collection<Object> value;
    if (type.isInterface() || Modifier.isAbstract(type.getModifiers())) {
      value = Set.class.isAssignableFrom(type) ? new LinkedHashSet<>(items) : new ArrayList<>(items);
    }
    else {
      value = (Collection<Object>)newInstance(type);
      if (value == null) value = new ArrayList<>();
      value.addAll(items);
    }
    accessor.set(bean, value);
  }

  @SuppressWarnings("unchecked")
  private static void setMap(@NotNull Accessor accessor, @NotNull Object bean, @NotNull Map<Object, Object> entries) {
    Object current = accessor.read(bean);
    if (accessor instanceof ReflectionAccessor reflection && !reflection.canSet() && current instanceof Map<?, ?> map) {
      ((Map<Object, Object>)map).clear();
      ((Map<Object, Object>)map).putAll(entries);
      return;
    }
    Class<?> type = accessor.getValueClass();
    Map<Object, Object> value = type.isInterface() || Modifier.isAbstract(type.getModifiers()) ? null : (Map<Object, Object>)newInstance(type);
    if (value == null) value = new LinkedHashMap<>();
    value.putAll(entries);
    accessor.set(bean, value);
  }

  // ---------------------------------------------------------------- values

  static boolean isSimple(@NotNull Class<?> type) {
    return type.isPrimitive() || type == String.class || Number.class.isAssignableFrom(type) || type == Boolean.class
           || type == Character.class || type.isEnum();
  }

  private static @NotNull String toString(@NotNull Object value) {
    return value instanceof Enum<?> e ? e.name() : String.valueOf(value);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static @Nullable Object fromString(@Nullable String text, @NotNull Class<?> type) {
    if (text == null) return null;
    try {
      if (type == String.class || type == Object.class || type == CharSequence.class) return text;
      if (type == int.class || type == Integer.class) return Integer.parseInt(text.trim());
      if (type == long.class || type == Long.class) return Long.parseLong(text.trim());
      if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(text.trim());
      if (type == double.class || type == Double.class) return Double.parseDouble(text.trim());
      if (type == float.class || type == Float.class) return Float.parseFloat(text.trim());
      if (type == short.class || type == Short.class) return Short.parseShort(text.trim());
      if (type == byte.class || type == Byte.class) return Byte.parseByte(text.trim());
      if (type == char.class || type == Character.class) return text.isEmpty() ? '\0' : text.charAt(0);
      if (type.isEnum()) {
        for (Object constant : type.getEnumConstants()) {
          if (((Enum)constant).name().equalsIgnoreCase(text)) return constant;
        }
        return null;
      }
    }
    catch (NumberFormatException e) {
      return type.isPrimitive() ? null : null;
    }
    return text;
  }

  private static @NotNull Class<?> typeArgument(@NotNull Type type, int index) {
    if (type instanceof ParameterizedType parameterized && parameterized.getActualTypeArguments().length > index) {
      Type argument = parameterized.getActualTypeArguments()[index];
      if (argument instanceof Class<?> c) return c;
      if (argument instanceof ParameterizedType p && p.getRawType() instanceof Class<?> c) return c;
      if (argument instanceof java.lang.reflect.WildcardType w && w.getUpperBounds().length > 0 && w.getUpperBounds()[0] instanceof Class<?> c) return c;
    }
    return Object.class;
  }

  private static @NotNull String name(@NotNull String annotated, @NotNull Accessor accessor) {
    return annotated.isEmpty() ? accessor.getName() : annotated;
  }

  static @NotNull String rootTagName(@NotNull Class<?> aClass) {
    Tag tag = aClass.getAnnotation(Tag.class);
    return tag != null && !tag.value().isEmpty() ? tag.value() : aClass.getSimpleName();
  }

  static <T> @Nullable T newInstance(@NotNull Class<T> aClass) {
    try {
      Constructor<T> constructor = aClass.getDeclaredConstructor();
      constructor.setAccessible(true);
      return constructor.newInstance();
    }
    catch (ReflectiveOperationException | RuntimeException e) {
      return null;
    }
  }

  // ---------------------------------------------------------------- accessors

  /** The stored properties of the class: public instance fields, then getter/setter pairs, none marked transient. */
  public static @NotNull List<Accessor> getAccessors(@NotNull Class<?> aClass) {
    return ACCESSORS.computeIfAbsent(aClass, XmlSerializer::collectAccessors);
  }

  private static @NotNull List<Accessor> collectAccessors(@NotNull Class<?> aClass) {
    Map<String, Accessor> result = new LinkedHashMap<>();
    for (Field field : aClass.getFields()) {
      int modifiers = field.getModifiers();
      if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isAnnotationPresent(Transient.class)) continue;
      if (Modifier.isFinal(modifiers) && !Collection.class.isAssignableFrom(field.getType()) && !Map.class.isAssignableFrom(field.getType())) continue;
      result.put(field.getName(), new ReflectionAccessor(field.getName(), field, null, null));
    }
    Map<String, Method> getters = new LinkedHashMap<>();
    Map<String, Method> setters = new HashMap<>();
    List<Method> methods = new ArrayList<>(List.of(aClass.getMethods()));
    methods.sort(Comparator.comparing(Method::getName));
    for (Method method : methods) {
      if (Modifier.isStatic(method.getModifiers()) || method.isBridge() || method.getDeclaringClass() == Object.class) continue;
      String name = method.getName();
      if (method.getParameterCount() == 0 && method.getReturnType() != void.class) {
        if (name.startsWith("get") && name.length() > 3) getters.putIfAbsent(decapitalize(name.substring(3)), method);
        else if (name.startsWith("is") && name.length() > 2 && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
          getters.putIfAbsent(decapitalize(name.substring(2)), method);
        }
      }
      else if (method.getParameterCount() == 1 && name.startsWith("set") && name.length() > 3) {
        setters.putIfAbsent(decapitalize(name.substring(3)), method);
      }
    }
    for (Map.Entry<String, Method> entry : getters.entrySet()) {
      String name = entry.getKey();
      Method getter = entry.getValue();
      Method setter = setters.get(name);
      if (setter != null && !setter.getParameterTypes()[0].isAssignableFrom(getter.getReturnType())) setter = null;
      boolean container = Collection.class.isAssignableFrom(getter.getReturnType()) || Map.class.isAssignableFrom(getter.getReturnType());
      if (setter == null && !container) continue;
      if (getter.isAnnotationPresent(Transient.class) || setter != null && setter.isAnnotationPresent(Transient.class)) continue;
      if (result.containsKey(name)) continue;
      Field field = findField(aClass, name);
      if (setter == null && (field == null || !hasBindingAnnotation(getter))) continue;
      result.put(name, new ReflectionAccessor(name, null, getter, setter));
    }
    return List.copyOf(result.values());
  }

  private static boolean hasBindingAnnotation(@NotNull Method getter) {
    return getter.isAnnotationPresent(Tag.class) || getter.isAnnotationPresent(XCollection.class) || getter.isAnnotationPresent(MapAnnotation.class)
           || getter.isAnnotationPresent(XMap.class) || getter.isAnnotationPresent(Property.class) || getter.isAnnotationPresent(OptionTag.class);
  }

  private static @Nullable Field findField(@NotNull Class<?> aClass, @NotNull String name) {
    for (Class<?> c = aClass; c != null && c != Object.class; c = c.getSuperclass()) {
      for (String candidate : List.of(name, "my" + Character.toUpperCase(name.charAt(0)) + name.substring(1))) {
        try {
          return c.getDeclaredField(candidate);
        }
        catch (NoSuchFieldException ignored) {
          // try the next name or class
        }
      }
    }
    return null;
  }

  private static @NotNull String decapitalize(@NotNull String name) {
    if (name.length() > 1 && Character.isUpperCase(name.charAt(1)) && Character.isUpperCase(name.charAt(0))) return name;
    return Character.toLowerCase(name.charAt(0)) + name.substring(1);
  }

  private static final class ReflectionAccessor implements Accessor {
    private final String myName;
    private final Field myField;
    private final Method myGetter;
    private final Method mySetter;

    private ReflectionAccessor(@NotNull String name, @Nullable Field field, @Nullable Method getter, @Nullable Method setter) {
      myName = name;
      myField = field;
      myGetter = getter;
      mySetter = setter;
      if (getter != null) getter.setAccessible(true);
      if (setter != null) setter.setAccessible(true);
    }

    boolean canSet() { return myField != null ? !Modifier.isFinal(myField.getModifiers()) : mySetter != null; }

    @Override
    public @NotNull String getName() { return myName; }

    @Override
    public @Nullable Object read(@NotNull Object bean) {
      try {
        return myField != null ? myField.get(bean) : myGetter.invoke(bean);
      }
      catch (ReflectiveOperationException e) {
        throw new XmlSerializationException("Cannot read " + myName + " of " + bean.getClass().getName(), e);
      }
    }

    @Override
    public void set(@NotNull Object bean, @Nullable Object value) {
      if (!canSet()) return;
      Class<?> type = getValueClass();
      if (value == null && type.isPrimitive()) return;
      try {
        if (myField != null) myField.set(bean, value);
        else mySetter.invoke(bean, value);
      }
      catch (ReflectiveOperationException e) {
        throw new XmlSerializationException("Cannot set " + myName + " of " + bean.getClass().getName(), e);
      }
    }

    @Override
    public @NotNull Class<?> getValueClass() { return myField != null ? myField.getType() : myGetter.getReturnType(); }

    @Override
    public @NotNull Type getGenericType() { return myField != null ? myField.getGenericType() : myGetter.getGenericReturnType(); }

    @Override
    public <T extends Annotation> @Nullable T getAnnotation(@NotNull Class<T> annotationClass) {
      if (myField != null) return myField.getAnnotation(annotationClass);
      T annotation = myGetter.getAnnotation(annotationClass);
      if (annotation == null && mySetter != null) annotation = mySetter.getAnnotation(annotationClass);
      return annotation;
    }
  }

  /** Stands for a bare value (used to write a collection or map on its own). */
  private record ValueAccessor(@NotNull Class<?> type) implements Accessor {
    @Override
    public @NotNull String getName() { return "value"; }

    @Override
    public @Nullable Object read(@NotNull Object bean) { return bean; }

    @Override
    public void set(@NotNull Object bean, @Nullable Object value) { }

    @Override
    public @NotNull Class<?> getValueClass() { return type; }

    @Override
    public @NotNull Type getGenericType() { return type; }

    @Override
    public <T extends Annotation> @Nullable T getAnnotation(@NotNull Class<T> annotationClass) { return null; }
  }
}
