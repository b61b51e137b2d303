/*
 * Base contract for instructions that read, write or otherwise touch a named PHP element, pairing
 * a non-null PSI anchor with an Access that describes the kind of use. Access is a set of boolean
 * flags. Each shared singleton constant turns on one or more flags over DefaultAccess, whose flags
 * are all false. ReadOrReadRefAccess instead derives its flags from the accessed element each time
 * it is asked.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions;

import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.RWAccess;

import org.jetbrains.annotations.NotNull;

public interface PhpAccessInstruction extends PhpInstruction {

  /**
   * Narrows the inherited nullable anchor to a non-null PHP element for every access instruction.
   */
  @Override
  @NotNull
  PhpPsiElement getAnchor();

  @NotNull Access getAccess();

  interface Access {
    Access WRITE_ACCESS = new DefaultAccess() {
      @Override
      public boolean isWrite() {
        return true;
      }

      @Override
      public String toString() {
        return "WRITE";
      }
    };
    Access WRITE_REF_ACCESS = new DefaultAccess() {
      @Override
      public boolean isWriteRef() {
        return true;
      }

      @Override
      public String toString() {
        return "WRITE_REF";
      }
    };
    Access READ_ACCESS = new DefaultAccess() {
      @Override
      public boolean isRead() {
        return true;
      }

      @Override
      public String toString() {
        return "READ";
      }
    };
    Access READ_REF_ACCESS = new DefaultAccess() {
      @Override
      public boolean isReadRef() {
        return true;
      }

      @Override
      public String toString() {
        return "READ_REF";
      }
    };
    /**
     * Sets isRead, isWrite and isReadWrite together, so a check for plain read or for plain write
     * also matches this access.
     */
    Access READ_WRITE_ACCESS = new DefaultAccess() {
      @Override
      public boolean isRead() {
        return true;
      }

      @Override
      public boolean isWrite() {
        return true;
      }

      @Override
      public boolean isReadWrite() {
        return true;
      }

      @Override
      public String toString() {
        return "READ_WRITE";
      }
    };
    /**
     * Has the same flags as LIGHT_READ_ACCESS, so flag checks cannot tell a compact string read
     * from a light read; only the toString label differs.
     */
    Access COMPACT_READ_ACCESS = new DefaultAccess() {
      @Override
      public boolean isLightRead() {
        return true;
      }

      @Override
      public String toString() {
        return "COMPACT_STRING_READ";
      }
    };
    Access LIGHT_READ_ACCESS = new DefaultAccess() {
      @Override
      public boolean isLightRead() {
        return true;
      }

      @Override
      public String toString() {
        return "LIGHT_READ";
      }
    };
    /**
     * Also reports isLightRead, so code that tests only isLightRead treats an unset like an isset
     * or other light read.
     */
    Access UNSET_ACCESS = new DefaultAccess() {
      @Override
      public boolean isUnset() {
        return true;
      }

      @Override
      public boolean isLightRead() {
        return true;
      }

      @Override
      public String toString() {
        return "UNSET";
      }
    };
    /**
     * Differs from LIGHT_READ_ACCESS only by its label.
     */
    Access ISSET_ACCESS = new DefaultAccess() {
      @Override
      public boolean isLightRead() {
        return true;
      }

      @Override
      public String toString() {
        return "ISSET";
      }
    };

    boolean isRead();
    boolean isWrite();

    boolean isWriteRef();

    boolean isReadRef();

    boolean isReadWrite();

    boolean isUnset();

    boolean isLightRead();

    /**
     * All flags are false. Each constant overrides just the flags it needs, so a flag added to
     * Access must get a default here.
     */
    class DefaultAccess implements Access {

      @Override
      public boolean isRead()  {
        return false;
      }

      @Override
      public boolean isWrite() {
        return false;
      }

      @Override
      public boolean isWriteRef() {
        return false;
      }

      @Override
      public boolean isReadRef() {
        return false;
      }

      @Override
      public boolean isReadWrite() {
        return false;
      }

      @Override
      public boolean isUnset() {
        return false;
      }

      @Override
      public boolean isLightRead() {
        return false;
      }
    }
  }

  /**
   * Flags are computed on each call rather than stored. If the element is a write access, the
   * result is READ_REF; otherwise it is READ. Exactly one of isRead and isReadRef is true.
   */
  class ReadOrReadRefAccess extends Access.DefaultAccess {

    private final RWAccess myVariable;

    public ReadOrReadRefAccess(@NotNull RWAccess variable) {
      myVariable = variable;
    }

    @Override
    public boolean isReadRef() {
      return myVariable.isWriteAccess();
    }

    @Override
    public boolean isRead() {
      return !isReadRef();
    }

    @Override
    public String toString() {
      return "READ_OR_READ_REF";
    }
  }
}
