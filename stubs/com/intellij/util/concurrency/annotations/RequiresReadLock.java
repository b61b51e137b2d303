// Stand-in for com.intellij.util.concurrency.annotations.RequiresReadLock: documents that a method needs read access.
package com.intellij.util.concurrency.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface RequiresReadLock {
  boolean generateAssertion() default true;
}
