// Stand-in for the rd library's RdBindableBase: a protocol entity with an id and named children that are identified and bound with it.
package com.jetbrains.rd.framework.base

import com.jetbrains.rd.framework.IIdentities
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.IRdBindable
import com.jetbrains.rd.framework.IRdDynamic
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter

abstract class RdBindableBase : IRdBindable, IPrintable {
    override var rdid: RdId = RdId.Null

    /** Children by name; their ids are this id mixed with ".name". */
    val bindableChildren: MutableList<Pair<String, Any?>> = ArrayList()

    @Volatile
    var parent: IRdDynamic? = null
        private set
    @Volatile
    protected var bindLifetime: Lifetime = Lifetime.Terminated
        private set

    override var location: String = "<unbound>"
        protected set

    val isBound: Boolean get() = parent != null && bindLifetime.isAlive

    override val protocol: IProtocol? get() = parent?.protocol

    override val serializationContext: SerializationCtx
        get() = parent?.serializationContext ?: throw IllegalStateException("Not bound: $location")

    override fun identify(identities: IIdentities, id: RdId) {
        require(!id.isNull) { "Cannot identify $this with a null id" }
        if (rdid.isNull) rdid = id
        for ((name, child) in bindableChildren.toList()) child.identifyPolymorphic(identities, rdid.mix(".$name"))
    }

    override fun bind(lf: Lifetime, parent: IRdDynamic, name: String) {
        if (!lf.isAlive) return
        check(this.parent == null) { "$location is already bound" }
        require(!rdid.isNull) { "$name has no id; identify it before binding" }
        val def = lf.createNested()
        this.parent = parent
        location = "${parent.location}.$name"
        bindLifetime = def
        def.onTermination { this.parent = null }
        init(def)
    }

    /** Binds the children; entities that talk over the wire also subscribe here. */
    protected open fun init(lifetime: Lifetime) {
        for ((name, child) in bindableChildren.toList()) {
            if (child is IRdBindable && child.rdid.isNull) protocol?.let { child.identify(it.identity, rdid.mix(".$name")) }
            child.bindPolymorphic(lifetime, this, name)
        }
        for ((name, ext) in synchronized(extensions) { extensions.entries.map { it.key to it.value } }) {
            if (ext !is IRdBindable) continue
            if (ext.rdid.isNull) ext.rdid = rdid.mix(".$name")
            ext.bind(lifetime, this, name)
        }
    }

    private val extensions = LinkedHashMap<String, Any>()

    /** The extension under [name], created on first use; an entity extension is identified and bound under this one. */
    fun <T : Any> getOrCreateExtension(name: String, clazz: kotlin.reflect.KClass<T>, create: () -> T): T {
        val ext: Any
        synchronized(extensions) {
            extensions[name]?.let { return clazz.javaObjectType.cast(it) }
            ext = create()
            extensions[name] = ext
        }
        if (ext is IRdBindable) {
            if (!rdid.isNull && ext.rdid.isNull) ext.rdid = rdid.mix(".$name")
            if (isBound) ext.bind(bindLifetime, this, name)
        }
        @Suppress("UNCHECKED_CAST")
        return ext as T
    }

    inline fun <reified T : Any> getOrCreateExtension(name: String, noinline create: () -> T): T = getOrCreateExtension(name, T::class, create)

    abstract override fun deepClone(): IRdBindable

    override fun print(printer: PrettyPrinter) {
        printer.print("${javaClass.simpleName} ($rdid)")
    }

    override fun toString(): String = PrettyPrinter().singleLine().also { print(it) }.toString()
}
