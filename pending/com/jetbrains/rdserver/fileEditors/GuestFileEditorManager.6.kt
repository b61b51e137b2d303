package com.jetbrains.rdserver.fileEditors

import com.jetbrains.rd.platform.util.idea.LifetimedService
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandles

// Call-site linkage helpers that look up and invoke cached method handles.
// Members used here, declared with the class's other companion members:
//   private fun handle2(): MethodHandle
//   private fun type8(): MethodType
//   private fun type9(): MethodType
//   CallSiteCache
class GuestFileEditorManager : LifetimedService(), ClientFileEditorManager {

  /**
   * Each helper below owns one slot in CallSiteCache.cells, from 20 to 57, and a helper's slot is
   * always its number plus three. For example, throwableSite17 uses slot 20 and intSite54 uses
   * slot 57. A new helper needs a slot no other helper uses. If two helpers with different types
   * shared a slot, one of them would get a site of the wrong type.
   */
  companion object {

    /**
     * Links on first use and then calls the target with (Any?, Long, Long). It returns the
     * resulting Throwable instead of throwing it, so the caller decides whether to throw. Uses
     * slot 20.
     */
    private fun throwableSite17(p0: Any?, p1: Long, p2: Long): Throwable {
      // A non-null slot means linking was already tried for this helper, so nothing is linked
      // again here.
      var _cache = CallSiteCache.cells[20]
      if (_cache == null) {
        try {
          // MethodHandles.lookup() is caller-sensitive, so the lookup belongs to this class. The
          // target is resolved with this class's access, and moving the helper to another class
          // changes that. The slot number passed to keep must match the one read above.
          _cache = CallSiteCache.keep(20, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          // A linking failure is handed to keep for the same slot instead of escaping here. The
          // failure then comes out of the call below through the same error path as any other
          // failure.
          _cache = CallSiteCache.keep(20, null, _fault)
        }
      }
      return try {
        // This cast fails if the slot holds something other than a CallSite. That failure is also
        // caught below and routed through pass.
        val _site = _cache.get() as CallSite
        // invokeExact needs the call's static types to match the site's type exactly. Here that is
        // Any?, Long, Long and a Throwable result, which should match type9. Passing an Int
        // instead of a Long, or changing the cast, gives a different call type and fails with
        // WrongMethodTypeException.
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        // Every failure goes through pass before leaving the helper, including a linking failure,
        // a bad cast, or an exception from the target. What is thrown is whatever pass returns.
        throw CallSiteCache.pass(_error)
      }
    }

    /**
     * Same as throwableSite17, using slot 21.
     */
    private fun throwableSite18(p0: Any?, p1: Long, p2: Long): Throwable {
      var _cache = CallSiteCache.cells[21]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(21, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(21, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    /**
     * Same as throwableSite17, using slot 22.
     */
    private fun throwableSite19(p0: Any?, p1: Long, p2: Long): Throwable {
      var _cache = CallSiteCache.cells[22]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(22, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(22, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    /**
     * Same as throwableSite17, using slot 23.
     */
    private fun throwableSite20(p0: Any?, p1: Long, p2: Long): Throwable {
      var _cache = CallSiteCache.cells[23]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(23, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(23, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    /**
     * Links on first use and then calls the target with two Longs, returning an Int. It uses
     * type8, so its slot must never be shared with a type9 helper. Uses slot 24.
     */
    private fun intSite21(p0: Long, p1: Long): Int {
      var _cache = CallSiteCache.cells[24]
      if (_cache == null) {
        try {
          // type8 is used here and type9 in the Throwable helpers. The type must match the
          // argument list used in the call below.
          _cache = CallSiteCache.keep(24, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type8()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(24, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        // The cast to Int gives an int return in the exact call type. Changing it to Long or Int?
        // breaks the match with type8.
        _site.target.invokeExact(p0, p1) as Int
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    /**
     * Same as throwableSite17, using slot 25.
     */
    private fun throwableSite22(p0: Any?, p1: Long, p2: Long): Throwable {
      var _cache = CallSiteCache.cells[25]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(25, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(25, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    /**
     * Same as throwableSite17, using slot 26.
     */
    private fun throwableSite23(p0: Any?, p1: Long, p2: Long): Throwable {
      var _cache = CallSiteCache.cells[26]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(26, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(26, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    /**
     * Same as intSite21, using slot 27.
     */
    private fun intSite24(p0: Long, p1: Long): Int {
      var _cache = CallSiteCache.cells[27]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(27, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type8()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(27, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1) as Int
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    /**
     * Same as throwableSite17, using slot 28.
     */
    private fun throwableSite25(p0: Any?, p1: Long, p2: Long): Throwable {
      var _cache = CallSiteCache.cells[28]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(28, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(28, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    /**
     * Same as throwableSite17, using slot 29.
     */
    private fun throwableSite26(p0: Any?, p1: Long, p2: Long): Throwable {
      var _cache = CallSiteCache.cells[29]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(29, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(29, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    /**
     * Same as throwableSite17, using slot 30.
     */
    private fun throwableSite27(p0: Any?, p1: Long, p2: Long): Throwable {
      var _cache = CallSiteCache.cells[30]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(30, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(30, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    /**
     * Same as intSite21, using slot 31.
     */
    private fun intSite28(p0: Long, p1: Long): Int {
      var _cache = CallSiteCache.cells[31]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(31, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type8()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(31, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1) as Int
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    /**
     * Same as throwableSite17, using slot 32.
     */
    private fun throwableSite29(p0: Any?, p1: Long, p2: Long): Throwable {
      var _cache = CallSiteCache.cells[32]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(32, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(32, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    /**
     * Same as throwableSite17, using slot 33.
     */
    private fun throwableSite30(p0: Any?, p1: Long, p2: Long): Throwable {
      var _cache = CallSiteCache.cells[33]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(33, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(33, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    /**
     * Same as throwableSite17, using slot 34.
     */
    private fun throwableSite31(p0: Any?, p1: Long, p2: Long): Throwable {
      var _cache = CallSiteCache.cells[34]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(34, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(34, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    /**
     * Same as intSite21, using slot 35.
     */
    private fun intSite32(p0: Long, p1: Long): Int {
      var _cache = CallSiteCache.cells[35]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(35, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type8()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(35, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1) as Int
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    /**
     * Same as throwableSite17, using slot 36.
     */
    private fun throwableSite33(p0: Any?, p1: Long, p2: Long): Throwable {
      var _cache = CallSiteCache.cells[36]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(36, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(36, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    /**
     * Same as intSite21, using slot 37.
     */
    private fun intSite34(p0: Long, p1: Long): Int {
      var _cache = CallSiteCache.cells[37]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(37, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type8()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(37, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1) as Int
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    /**
     * Same as throwableSite17, using slot 38.
     */
    private fun throwableSite35(p0: Any?, p1: Long, p2: Long): Throwable {
      var _cache = CallSiteCache.cells[38]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(38, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(38, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    /**
     * Same as throwableSite17, using slot 39.
     */
    private fun throwableSite36(p0: Any?, p1: Long, p2: Long): Throwable {
      var _cache = CallSiteCache.cells[39]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(39, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(39, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    /**
     * Same as throwableSite17, using slot 40.
     */
    private fun throwableSite37(p0: Any?, p1: Long, p2: Long): Throwable {
      var _cache = CallSiteCache.cells[40]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(40, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(40, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    /**
     * Same as intSite21, using slot 41.
     */
    private fun intSite38(p0: Long, p1: Long): Int {
      var _cache = CallSiteCache.cells[41]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(41, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type8()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(41, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1) as Int
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    /**
     * Same as throwableSite17, using slot 42.
     */
    private fun throwableSite39(p0: Any?, p1: Long, p2: Long): Throwable {
      var _cache = CallSiteCache.cells[42]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(42, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(42, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    /**
     * Same as throwableSite17, using slot 43.
     */
    private fun throwableSite40(p0: Any?, p1: Long, p2: Long): Throwable {
      var _cache = CallSiteCache.cells[43]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(43, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(43, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    /**
     * Same as throwableSite17, using slot 44.
     */
    private fun throwableSite41(p0: Any?, p1: Long, p2: Long): Throwable {
      var _cache = CallSiteCache.cells[44]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(44, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(44, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    /**
     * Same as throwableSite17, using slot 45.
     */
    private fun throwableSite42(p0: Any?, p1: Long, p2: Long): Throwable {
      var _cache = CallSiteCache.cells[45]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(45, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(45, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    /**
     * Same as throwableSite17, using slot 46.
     */
    private fun throwableSite43(p0: Any?, p1: Long, p2: Long): Throwable {
      var _cache = CallSiteCache.cells[46]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(46, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(46, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    /**
     * Same as intSite21, using slot 47.
     */
    private fun intSite44(p0: Long, p1: Long): Int {
      var _cache = CallSiteCache.cells[47]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(47, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type8()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(47, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1) as Int
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    /**
     * Same as throwableSite17, using slot 48.
     */
    private fun throwableSite45(p0: Any?, p1: Long, p2: Long): Throwable {
      var _cache = CallSiteCache.cells[48]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(48, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(48, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    /**
     * Same as intSite21, using slot 49.
     */
    private fun intSite46(p0: Long, p1: Long): Int {
      var _cache = CallSiteCache.cells[49]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(49, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type8()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(49, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1) as Int
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    /**
     * Same as throwableSite17, using slot 50.
     */
    private fun throwableSite47(p0: Any?, p1: Long, p2: Long): Throwable {
      var _cache = CallSiteCache.cells[50]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(50, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(50, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    /**
     * Same as intSite21, using slot 51.
     */
    private fun intSite48(p0: Long, p1: Long): Int {
      var _cache = CallSiteCache.cells[51]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(51, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type8()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(51, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1) as Int
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    /**
     * Same as throwableSite17, using slot 52.
     */
    private fun throwableSite49(p0: Any?, p1: Long, p2: Long): Throwable {
      var _cache = CallSiteCache.cells[52]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(52, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(52, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    /**
     * Same as throwableSite17, using slot 53.
     */
    private fun throwableSite50(p0: Any?, p1: Long, p2: Long): Throwable {
      var _cache = CallSiteCache.cells[53]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(53, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(53, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    /**
     * Same as intSite21, using slot 54.
     */
    private fun intSite51(p0: Long, p1: Long): Int {
      var _cache = CallSiteCache.cells[54]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(54, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type8()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(54, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1) as Int
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    /**
     * Same as throwableSite17, using slot 55.
     */
    private fun throwableSite52(p0: Any?, p1: Long, p2: Long): Throwable {
      var _cache = CallSiteCache.cells[55]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(55, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(55, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    /**
     * Same as throwableSite17, using slot 56.
     */
    private fun throwableSite53(p0: Any?, p1: Long, p2: Long): Throwable {
      var _cache = CallSiteCache.cells[56]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(56, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(56, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    /**
     * Same as intSite21, using slot 57, the highest slot used here.
     */
    private fun intSite54(p0: Long, p1: Long): Int {
      var _cache = CallSiteCache.cells[57]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(57, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type8()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(57, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1) as Int
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }
  }
}
