package com.jetbrains.php.lang.psi.stubs;

import com.intellij.psi.stubs.PsiFileStub;
import com.intellij.psi.tree.IStubFileElementType;
import com.jetbrains.php.lang.PhpLanguage;
import org.jetbrains.annotations.NotNull;

/**
 * The type of the root node of a PHP file, whose elements get stubs.
 */
public class PhpFileElementType extends IStubFileElementType<PsiFileStub> {
  /**
   * This is the only instance, because the constructor is private.
   */
  public static final PhpFileElementType FILE = new PhpFileElementType();

  /** Raise when a stub element type of PHP changes what it stores. */
  private static final int STUB_VERSION = 1;

  private PhpFileElementType() {
    super("PHP_FILE", PhpLanguage.INSTANCE);
  }

  @Override
  public int getStubVersion() {
    // Raising this makes the stored stubs of every PHP file be rebuilt.
    return STUB_VERSION;
  }

  @Override
  public @NotNull String getExternalId() {
    return "php.FILE";
  }
}
