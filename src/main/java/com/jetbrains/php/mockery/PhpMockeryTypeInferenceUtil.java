package com.jetbrains.php.mockery;

import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import org.jetbrains.annotations.Nullable;

import java.util.Locale;

/**
 * Knowledge of the Mockery test library (namespace \Mockery) that type inference and the inspections use:
 * the types of a created mock and of an expectation, and whether a name lies in Mockery's namespace.
 */
public final class PhpMockeryTypeInferenceUtil {
  // shared constants: callers only read them (PhpType.lock() is private to PhpType)
  /** What Mockery's creation methods (\Mockery::mock(), spy(), ...) return. */
  public static final PhpType MOCKERY_MOCK = PhpType.from("\\Mockery\\MockInterface", "\\Mockery\\LegacyMockInterface");
  /** What the expectation builders (shouldReceive(), ...) return. */
  public static final PhpType MOCKERY_EXPECTATION_INTERFACE = PhpType.from("\\Mockery\\ExpectationInterface");

  private PhpMockeryTypeInferenceUtil() {
  }

  /**
   * True for a class, function or member FQN inside Mockery's namespace: "\Mockery\Mock", "\Mockery.mock"
   * (a member of the class \Mockery), "\Mockery" itself.
   */
  public static boolean isMockeryNamespace(@Nullable String fqn) {
    if (fqn == null) return false;
    String name = (fqn.startsWith("\\") ? fqn.substring(1) : fqn).toLowerCase(Locale.ROOT);
    return name.equals("mockery") || name.startsWith("mockery\\") || name.startsWith("mockery.");
  }
}
