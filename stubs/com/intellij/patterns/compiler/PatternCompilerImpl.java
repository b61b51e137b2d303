// Stand-in for the IDE platform's PatternCompilerImpl: compiles the text of an element pattern, a chain of calls such as
// psiElement().withParent(psiElement(...)), against the static methods of pattern classes.
package com.intellij.patterns.compiler;

import com.intellij.patterns.ElementPattern;
import org.jetbrains.annotations.NotNull;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class PatternCompilerImpl {
  private final List<Class<?>> myPatternClasses;
  private String myText;
  private int myPos;

  public PatternCompilerImpl(@NotNull List<Class<?>> patternClasses) {
    myPatternClasses = patternClasses;
  }

  /** The pattern the text stands for; an IllegalArgumentException tells what in the text cannot be compiled. */
  public synchronized @NotNull ElementPattern<?> compileElementPattern(@NotNull String text) {
    myText = text;
    myPos = 0;
    Object result = expression();
    skipSpaces();
    if (myPos < myText.length() || !(result instanceof ElementPattern)) throw new IllegalArgumentException("not a pattern: " + text);
    return (ElementPattern<?>)result;
  }

  /** call ('.' call)*, the first call on the pattern classes, each further one on the value before it. */
  private Object expression() {
    Object value = call(null);
    skipSpaces();
    while (myPos < myText.length() && myText.charAt(myPos) == '.') {
      myPos++;
      value = call(value);
      skipSpaces();
    }
    return value;
  }

  private Object call(Object target) {
    skipSpaces();
    int start = myPos;
    while (myPos < myText.length() && Character.isJavaIdentifierPart(myText.charAt(myPos))) myPos++;
    String name = myText.substring(start, myPos);
    expect('(');
    List<Object> args = new ArrayList<>();
    skipSpaces();
    if (myText.charAt(myPos) != ')') {
      do {
        args.add(argument());
        skipSpaces();
      }
      while (myText.charAt(myPos) == ',' && ++myPos > 0);
    }
    expect(')');
    List<Method> candidates = new ArrayList<>();
    if (target != null) candidates.addAll(List.of(target.getClass().getMethods()));
    else for (Class<?> patternClass : myPatternClasses) {
      for (Method method : patternClass.getMethods()) if (Modifier.isStatic(method.getModifiers())) candidates.add(method);
    }
    for (Method method : candidates) {
      if (!method.getName().equals(name)) continue;
      Object[] actual = adapt(method, args);
      if (actual == null) continue;
      try {
        method.setAccessible(true);
        return method.invoke(target, actual);
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalArgumentException("cannot call " + name + ": " + e, e);
      }
    }
    throw new IllegalArgumentException("no method " + name + " for " + args.size() + " argument(s) in " + myText);
  }

  /** The arguments as the method takes them (the last ones packed into an array for varargs), or null when they do not fit. */
  private static Object[] adapt(Method method, List<Object> args) {
    Class<?>[] types = method.getParameterTypes();
    if (method.isVarArgs() && args.size() >= types.length - 1) {
      Class<?> component = types[types.length - 1].getComponentType();
      Object rest = Array.newInstance(component, args.size() - types.length + 1);
      for (int i = types.length - 1; i < args.size(); i++) {
        if (!fits(component, args.get(i))) return null;
        Array.set(rest, i - types.length + 1, args.get(i));
      }
      Object[] actual = new Object[types.length];
      for (int i = 0; i < types.length - 1; i++) {
        if (!fits(types[i], args.get(i))) return null;
        actual[i] = args.get(i);
      }
      actual[types.length - 1] = rest;
      return actual;
    }
    if (types.length != args.size()) return null;
    for (int i = 0; i < types.length; i++) if (!fits(types[i], args.get(i))) return null;
    return args.toArray();
  }

  private static boolean fits(Class<?> type, Object value) {
    if (value == null) return !type.isPrimitive();
    if (type == int.class) return value instanceof Integer;
    if (type == boolean.class) return value instanceof Boolean;
    return type.isInstance(value);
  }

  private Object argument() {
    skipSpaces();
    char c = myText.charAt(myPos);
    if (c == '"') {
      StringBuilder value = new StringBuilder();
      for (myPos++; myText.charAt(myPos) != '"'; myPos++) {
        if (myText.charAt(myPos) == '\\') myPos++;
        value.append(myText.charAt(myPos));
      }
      myPos++;
      return value.toString();
    }
    if (Character.isDigit(c) || c == '-') {
      int start = myPos++;
      while (Character.isDigit(myText.charAt(myPos))) myPos++;
      return Integer.parseInt(myText.substring(start, myPos));
    }
    for (String literal : new String[]{"true", "false", "null"}) {
      if (myText.startsWith(literal, myPos) && !Character.isJavaIdentifierPart(myText.charAt(myPos + literal.length()))) {
        myPos += literal.length();
        return literal.equals("null") ? null : Boolean.valueOf(literal);
      }
    }
    return expression();
  }

  private void expect(char c) {
    skipSpaces();
    if (myPos >= myText.length() || myText.charAt(myPos) != c) throw new IllegalArgumentException("'" + c + "' expected at " + myPos + " in " + myText);
    myPos++;
  }

  private void skipSpaces() {
    while (myPos < myText.length() && Character.isWhitespace(myText.charAt(myPos))) myPos++;
  }
}
