// Stand-in for the IDE platform's ElementPattern: a test on an object, optionally recording what it saw in a processing context.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.Nullable;

/**
 * The platform interface also declares getCondition(), which this stub leaves out.
 */
public interface ElementPattern<T> {
  boolean accepts(@Nullable Object o);

  boolean accepts(@Nullable Object o, ProcessingContext context);
}
