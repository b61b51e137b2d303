// Stand-in for the IDE platform's Disposable.
package com.intellij.openapi;

public interface Disposable {
  void dispose();

  interface Default extends Disposable {
    @Override
    default void dispose() { }
  }

  interface Parent extends Disposable {
    void beforeTreeDispose();
  }
}
