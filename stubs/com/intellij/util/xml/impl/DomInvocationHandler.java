// Stand-in for the IDE platform's DOM element implementation: answers the abstract methods of a DOM class (the DomElement API and
// getters named after children) from the XML tag or attribute behind the element. Classes are subclassed at run time with Byte Buddy.
package com.intellij.util.xml.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlElement;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.Converter;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomElementVisitor;
import com.intellij.util.xml.DomFileDescription;
import com.intellij.util.xml.DomFileElement;
import com.intellij.util.xml.DomReferenceInjector;
import com.intellij.util.xml.DomUtil;
import com.intellij.util.xml.GenericAttributeValue;
import com.intellij.util.xml.GenericDomValue;
import com.intellij.util.xml.XmlName;
import net.bytebuddy.ByteBuddy;
import net.bytebuddy.description.modifier.Visibility;
import net.bytebuddy.dynamic.loading.ClassLoadingStrategy;
import net.bytebuddy.implementation.InvocationHandlerAdapter;
import net.bytebuddy.matcher.ElementMatchers;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.beans.Introspector;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DomInvocationHandler implements InvocationHandler {
  private static final String HANDLER_FIELD = "$domHandler";
  private static final Map<Class<?>, Class<?>> ourClasses = new ConcurrentHashMap<>();

  private final DomManagerImpl myManager;
  private final DomElement myParent;
  private final XmlTag myTag;
  private final DomChildDescriptionImpl myDescription;
  private final Map<Key<?>, Object> myUserData = new HashMap<>();
  private final Map<DomChildDescriptionImpl, GenericAttributeValue<?>> myAttributeValues = new HashMap<>();
  private DomElement myProxy;
  private Class<?> myDomClass;
  private DomGenericInfoImpl myInfo;

  DomInvocationHandler(@NotNull DomManagerImpl manager, @Nullable DomElement parent, @Nullable XmlTag tag,
                       @NotNull DomChildDescriptionImpl description) {
    myManager = manager;
    myParent = parent;
    myTag = tag;
    myDescription = description;
  }

  /** Makes the element of the given DOM class that this handler answers for. */
  @NotNull DomElement createProxy(@NotNull Class<?> domClass) {
    myDomClass = domClass;
    Class<?> implementation = ourClasses.computeIfAbsent(domClass, c -> new ByteBuddy()
      .subclass(c)
      .defineField(HANDLER_FIELD, InvocationHandler.class, Visibility.PUBLIC)
      .method(ElementMatchers.isAbstract())
      .intercept(InvocationHandlerAdapter.toField(HANDLER_FIELD))
      .make()
      .load(c.getClassLoader(), ClassLoadingStrategy.Default.WRAPPER)
      .getLoaded());
    try {
      java.lang.reflect.Constructor<?> constructor = implementation.getDeclaredConstructor();
      constructor.setAccessible(true);
      Object instance = constructor.newInstance();
      implementation.getField(HANDLER_FIELD).set(instance, this);
      myProxy = (DomElement)instance;
      return myProxy;
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot make a DOM element of " + domClass.getName(), e);
    }
  }

  public static @NotNull DomInvocationHandler getHandler(@NotNull DomElement element) {
    try {
      Field field = element.getClass().getField(HANDLER_FIELD);
      return (DomInvocationHandler)field.get(element);
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException("Not an element of the DOM manager: " + element, e);
    }
  }

  public @NotNull DomChildDescriptionImpl getDescription() { return myDescription; }

  private boolean isAttribute() { return myDescription.getKind() == DomChildDescriptionImpl.Kind.ATTRIBUTE; }

  @Nullable XmlTag getTag() { return isAttribute() ? myParent.getXmlTag() : myTag; }

  private @Nullable XmlAttribute getAttribute() {
    XmlTag tag = isAttribute() ? myParent.getXmlTag() : null;
    if (tag == null || !(myParent.getXmlElement() instanceof XmlTag)) return null;
    return tag.getAttribute(myDescription.getXmlElementName());
  }

  private @Nullable XmlElement getXmlElement() { return isAttribute() ? getAttribute() : myTag; }

  /** The children kinds: getters of the DOM class first, then what the registered extenders add. */
  synchronized @NotNull DomGenericInfoImpl getInfo() {
    if (myInfo == null) {
      myInfo = new DomGenericInfoImpl();
      if (!isAttribute()) {
        for (Method method : myDomClass.getMethods()) {
          if (!Modifier.isAbstract(method.getModifiers())) continue;
          String childName = childName(method);
          if (childName == null || isFrameworkMethod(method)) continue;
          Class<?> returnType = method.getReturnType();
          if (GenericAttributeValue.class.isAssignableFrom(returnType)) {
            myInfo.registerGenericAttributeValueChildExtension(new XmlName(childName), valueType(method.getGenericReturnType()));
          }
          else if (List.class.isAssignableFrom(returnType)) {
            Type element = valueType(method.getGenericReturnType());
            if (DomElement.class.isAssignableFrom(DomChildDescriptionImpl.rawClass(element))) {
              myInfo.registerCollectionChildrenExtension(new XmlName(childName), element);
            }
          }
          else if (DomElement.class.isAssignableFrom(returnType)) {
            myInfo.registerFixedNumberChildExtension(new XmlName(childName), method.getGenericReturnType());
          }
        }
        for (DomExtenderEP ep : DomExtenderEP.EP_NAME.getExtensionList()) {
          Class<?> domClass = ep.getDomClass();
          if (domClass != null && domClass.isInstance(myProxy)) {
            registerExtensions(ep.getExtender());
          }
        }
      }
    }
    return myInfo;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private void registerExtensions(com.intellij.util.xml.reflect.DomExtender extender) {
    extender.registerExtensions(myProxy, myInfo);
  }

  private static boolean isFrameworkMethod(@NotNull Method method) {
    Class<?> declaring = method.getDeclaringClass();
    return declaring == DomElement.class || declaring == GenericDomValue.class || declaring == GenericAttributeValue.class ||
           declaring == UserDataHolder.class || declaring == Object.class || declaring == DomFileElement.class;
  }

  /** getFooBar() and isFooBar() stand for the child "fooBar"; other methods stand for none. */
  private static @Nullable String childName(@NotNull Method method) {
    if (method.getParameterCount() != 0) return null;
    String name = method.getName();
    if (name.startsWith("get") && name.length() > 3) return Introspector.decapitalize(name.substring(3));
    if (name.startsWith("is") && name.length() > 2) return Introspector.decapitalize(name.substring(2));
    return null;
  }

  private static @NotNull Type valueType(@NotNull Type type) {
    if (type instanceof ParameterizedType p && p.getActualTypeArguments().length == 1) return p.getActualTypeArguments()[0];
    return String.class;
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    String name = method.getName();
    int count = method.getParameterCount();
    switch (name) {
      case "getXmlTag": if (count == 0) return getTag(); break;
      case "getXmlElement": if (count == 0) return getXmlElement(); break;
      case "ensureXmlElementExists":
        if (count == 0) {
          // Where no tag or attribute is behind the element, this stub throws, while the
          // platform's ensureXmlElementExists creates the missing tag or attribute in the XML.
          if (getXmlElement() == null) throw new UnsupportedOperationException("The DOM is read-only here: nothing to create for " + myDescription);
          return getXmlElement();
        }
        break;
      case "ensureTagExists":
        if (count == 0) {
          // A missing tag throws here, while the platform's ensureTagExists creates the tag in the
          // XML and returns it.
          if (getTag() == null) throw new UnsupportedOperationException("The DOM is read-only here: no tag to create for " + myDescription);
          return getTag();
        }
        break;
      case "getParent": if (count == 0) return myParent; break;
      case "getParentOfType": if (count == 2) return getParentOfType((Class<?>)args[0], (Boolean)args[1]); break;
      case "getGenericInfo": if (count == 0) return getInfo(); break;
      case "getChildDescription": if (count == 0) return myDescription; break;
      case "getXmlElementName": if (count == 0) return isAttribute() ? myDescription.getXmlElementName() : myTag.getLocalName(); break;
      case "getXmlElementNamespace": if (count == 0) return myTag != null ? myTag.getNamespace() : myParent.getXmlElementNamespace(); break;
      case "accept": if (count == 1) { accept((DomElementVisitor)args[0]); return null; } break;
      case "acceptChildren":
        if (count == 1) {
          for (DomElement child : DomUtil.getDefinedChildren(myProxy, true, true)) child.accept((DomElementVisitor)args[0]);
          return null;
        }
        break;
      case "getManager": if (count == 0) return myManager; break;
      case "isValid": if (count == 0) return getTag() == null || getTag().isValid(); break;
      case "exists": if (count == 0) return getXmlElement() != null; break;
      case "getProject": if (count == 0) return myManager.getProject(); break;
      case "getUserData": if (count == 1) { synchronized (myUserData) { return myUserData.get((Key<?>)args[0]); } } break;
      case "putUserData": if (count == 2) { synchronized (myUserData) { myUserData.put((Key<?>)args[0], args[1]); } return null; } break;
      case "getRawText": if (count == 0) return getRawText(); break;
      case "getStringValue": if (count == 0) return getStringValue(); break;
      case "getValue": if (count == 0) return getValue(); break;
      case "getConverter": if (count == 0) return getConverter(); break;
      // Setting a value always throws in this stub, while the platform's setStringValue writes the
      // text into the XML tag or attribute.
      case "setStringValue": if (count == 1) throw new UnsupportedOperationException("The DOM is read-only here"); break;
      case "getXmlAttribute": if (count == 0) return getAttribute(); break;
      case "getXmlAttributeValue": if (count == 0) { XmlAttribute attribute = getAttribute(); return attribute == null ? null : attribute.getValueElement(); } break;
      default: break;
    }
    String childName = childName(method);
    if (childName != null) {
      DomGenericInfoImpl info = getInfo();
      if (GenericAttributeValue.class.isAssignableFrom(method.getReturnType())) {
        DomChildDescriptionImpl description = (DomChildDescriptionImpl)info.getAttributeChildDescription(childName);
        if (description != null) return getAttributeValue(description);
      }
      else if (List.class.isAssignableFrom(method.getReturnType())) {
        DomChildDescriptionImpl description = (DomChildDescriptionImpl)info.getCollectionChildDescription(childName);
        if (description != null) return description.getValues(myProxy);
      }
      else if (DomElement.class.isAssignableFrom(method.getReturnType())) {
        DomChildDescriptionImpl description = (DomChildDescriptionImpl)info.getFixedChildDescription(childName);
        if (description != null) {
          List<? extends DomElement> values = description.getValues(myProxy);
          return values.isEmpty() ? null : values.get(0);
        }
      }
    }
    throw new AbstractMethodError(method.toString());
  }

  @SuppressWarnings("unchecked")
  private <T> @Nullable T getParentOfType(@NotNull Class<T> requiredClass, boolean strict) {
    DomElement element = strict ? myParent : myProxy;
    while (element != null) {
      if (requiredClass.isInstance(element)) return (T)element;
      element = element.getParent();
    }
    return null;
  }

  /** Calls the visitor's most specific visitXxx(Type) method that takes this element. */
  private void accept(@NotNull DomElementVisitor visitor) {
    Method best = null;
    for (Method method : visitor.getClass().getMethods()) {
      if (!method.getName().startsWith("visit") || method.getParameterCount() != 1) continue;
      Class<?> parameter = method.getParameterTypes()[0];
      if (!parameter.isInstance(myProxy)) continue;
      if (best == null || best.getParameterTypes()[0].isAssignableFrom(parameter)) best = method;
    }
    if (best == null) {
      visitor.visitDomElement(myProxy);
      return;
    }
    try {
      best.setAccessible(true);
      best.invoke(visitor, myProxy);
    }
    catch (InvocationTargetException e) {
      if (e.getCause() instanceof RuntimeException r) throw r;
      if (e.getCause() instanceof Error r) throw r;
      throw new IllegalStateException(e.getCause());
    }
    catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }

  @NotNull GenericAttributeValue<?> getAttributeValue(@NotNull DomChildDescriptionImpl description) {
    synchronized (myAttributeValues) {
      GenericAttributeValue<?> value = myAttributeValues.get(description);
      if (value == null) {
        DomInvocationHandler handler = new DomInvocationHandler(myManager, myProxy, null, description);
        value = (GenericAttributeValue<?>)handler.createProxy(GenericAttributeValue.class);
        myAttributeValues.put(description, value);
      }
      return value;
    }
  }

  private @Nullable String getRawText() {
    if (isAttribute()) {
      XmlAttribute attribute = getAttribute();
      return attribute == null ? null : attribute.getValue();
    }
    return myTag == null ? null : myTag.getValue().getTrimmedText();
  }

  /** The text with the file description's reference injectors applied in turn. */
  private @Nullable String getStringValue() {
    String text = getRawText();
    if (text == null) return null;
    DomFileElement<?> fileElement = myProxy.getParentOfType(DomFileElement.class, false);
    DomFileDescription<?> description = fileElement != null ? fileElement.getFileDescription() : null;
    if (description == null) return text;
    ConvertContext context = new DomConvertContext(myProxy);
    for (DomReferenceInjector injector : description.getReferenceInjectors()) {
      String resolved = injector.resolveString(text, context);
      if (resolved != null) text = resolved;
    }
    return text;
  }

  @SuppressWarnings("unchecked")
  private @NotNull Converter<Object> getConverter() {
    Converter<Object> converter = myDescription.getConverter();
    if (converter != null) return converter;
    Type type = isAttribute() ? myDescription.getType() : valueType(myDescription.getType());
    return new DomPlainConverter(DomChildDescriptionImpl.rawClass(type));
  }

  private @Nullable Object getValue() {
    String text = getStringValue();
    if (text == null) return null;
    return getConverter().fromString(text, new DomConvertContext(myProxy));
  }
}
