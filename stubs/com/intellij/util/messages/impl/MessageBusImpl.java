// Stand-in for the IDE platform's message bus: delivers at once to descriptor listeners and subscribed handlers, then to child buses.
package com.intellij.util.messages.impl;

import com.intellij.ide.plugins.PluginDescriptorRegistry;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.impl.ComponentManagerImpl;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MessageBusImpl implements MessageBus {
  private final ComponentManagerImpl myOwner;
  private final String myListenersTag;
  private final List<Connection> myConnections = new CopyOnWriteArrayList<>();
  private final List<MessageBusImpl> myChildren = new CopyOnWriteArrayList<>();
  private final Map<String, List<Object>> myDeclaredListeners = new HashMap<>();
  private final Map<Topic<?>, Object> myPublishers = new HashMap<>();
  private boolean myDisposed;

  public MessageBusImpl(@NotNull ComponentManagerImpl owner, @NotNull String listenersTag) {
    myOwner = owner;
    myListenersTag = listenersTag;
  }

  public void addChild(@NotNull MessageBusImpl child) { myChildren.add(child); }

  public void removeChild(@NotNull MessageBusImpl child) { myChildren.remove(child); }

  @Override
  @SuppressWarnings("unchecked")
  public synchronized <L> @NotNull L syncPublisher(@NotNull Topic<L> topic) {
    return (L)myPublishers.computeIfAbsent(topic, t -> Proxy.newProxyInstance(
      topic.getListenerClass().getClassLoader(), new Class<?>[]{topic.getListenerClass()}, (proxy, method, args) -> {
        if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
        publish(topic, method, args, true);
        return null;
      }));
  }

  private void publish(@NotNull Topic<?> topic, @NotNull Method method, Object[] args, boolean first) throws Throwable {
    for (Object handler : handlers(topic)) {
      try {
        method.setAccessible(true);
        method.invoke(handler, args);
      }
      catch (InvocationTargetException e) {
        throw e.getCause();
      }
    }
    if (topic.getBroadcastDirection() == Topic.BroadcastDirection.NONE) return;
    if (!first && topic.getBroadcastDirection() == Topic.BroadcastDirection.TO_DIRECT_CHILDREN) return;
    // A TO_PARENT message reaches only this bus's handlers in this stub; the platform bus also
    // hands it on to the parent bus.
    if (topic.getBroadcastDirection() == Topic.BroadcastDirection.TO_PARENT) return;
    for (MessageBusImpl child : myChildren) child.publish(topic, method, args, false);
  }

  private @NotNull List<Object> handlers(@NotNull Topic<?> topic) {
    List<Object> result = new ArrayList<>(declaredListeners(topic.getListenerClass().getName()));
    for (Connection connection : myConnections) {
      for (Map.Entry<Topic<?>, Object> entry : connection.mySubscriptions) {
        if (entry.getKey() == topic) result.add(entry.getValue());
      }
    }
    return result;
  }

  /** The listeners that the descriptors register for the topic on this level, created on first use. */
  public synchronized @NotNull List<Object> declaredListeners(@NotNull String topicClassName) {
    return myDeclaredListeners.computeIfAbsent(topicClassName, name -> {
      List<Object> result = new ArrayList<>();
      for (PluginDescriptorRegistry.Declaration declaration : PluginDescriptorRegistry.getInstance().getListeners()) {
        if (declaration.kind().equals(myListenersTag) && declaration.name().equals(name)) {
          result.add(myOwner.instantiateClass(declaration.get("class"), declaration.plugin()));
        }
      }
      return result;
    });
  }

  @Override
  public @NotNull MessageBusConnection connect() {
    Connection connection = new Connection();
    myConnections.add(connection);
    return connection;
  }

  @Override
  public @NotNull MessageBusConnection connect(@NotNull Disposable parentDisposable) {
    MessageBusConnection connection = connect();
    Disposer.register(parentDisposable, connection);
    return connection;
  }

  @Override
  public boolean isDisposed() { return myDisposed; }

  @Override
  public void dispose() {
    myDisposed = true;
    myConnections.clear();
  }

  private final class Connection implements MessageBusConnection {
    private final List<Map.Entry<Topic<?>, Object>> mySubscriptions = new CopyOnWriteArrayList<>();

    @Override
    public <L> void subscribe(@NotNull Topic<L> topic, @NotNull L handler) { mySubscriptions.add(Map.entry(topic, handler)); }

    @Override
    public void disconnect() { myConnections.remove(this); }

    @Override
    public void deliverImmediately() { }

    @Override
    public void dispose() { disconnect(); }
  }
}
