// Stand-in for the IDE platform's CredentialsCase: what to do with credentials of one connection kind.
package com.intellij.remote.ext;

import com.intellij.remote.CredentialsType;
import com.intellij.util.Consumer;

public interface CredentialsCase<T> {
  CredentialsType<T> getType();

  void process(T credentials);

  static <T> CredentialsCase<T> create(CredentialsType<T> type, Consumer<? super T> consumer) {
    return new CredentialsCase<>() {
      @Override public CredentialsType<T> getType() { return type; }

      @Override public void process(T credentials) { consumer.consume(credentials); }
    };
  }
}
