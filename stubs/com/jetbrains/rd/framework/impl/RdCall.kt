// Stand-in for the rd library's RdCall: a remote call; the end that set a handler answers requests started on the other end.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IRdTask
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.Polymorphic
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdReactiveBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.string.PrettyPrinter
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class RdCall<TReq, TRes>(
    val requestSzr: ISerializer<TReq> = Polymorphic(),
    val responseSzr: ISerializer<TRes> = Polymorphic()
) : RdReactiveBase() {

    companion object {
        private const val REQUEST = 0
        private const val RESPONSE = 1
        private const val SUCCESS = 0
        private const val CANCELLED = 1
        private const val FAULT = 2
        /** How long sync() waits for the answer. */
        var syncTimeoutMs: Long = 10_000

        fun <TReq, TRes> read(ctx: SerializationCtx, buffer: AbstractBuffer, requestSzr: ISerializer<TReq>, responseSzr: ISerializer<TRes>): RdCall<TReq, TRes> =
            RdCall(requestSzr, responseSzr).withId(RdId.read(buffer))

        fun <TReq, TRes> read(ctx: SerializationCtx, buffer: AbstractBuffer): RdCall<TReq, TRes> = read(ctx, buffer, Polymorphic(), Polymorphic())

        fun <TReq, TRes> write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdCall<TReq, TRes>) = value.rdid.write(buffer)
    }

    @Volatile
    private var handler: ((Lifetime, TReq) -> IRdTask<TRes>)? = null
    private val taskIds = AtomicLong(0)
    private val outgoing = ConcurrentHashMap<Long, RdTask<TRes>>()

    /** Answers requests with [handler]'s result (a thrown exception becomes a fault). */
    fun set(handler: (TReq) -> TRes) {
        this.handler = { _, req ->
            try { RdTask.fromResult(handler(req)) } catch (e: Throwable) { RdTask.faulted(e) }
        }
    }

    fun set(handler: (Lifetime, TReq) -> IRdTask<TRes>) {
        this.handler = handler
    }

    /** Starts the call on the other end (or runs the own handler while unbound). */
    fun start(lifetime: Lifetime, request: TReq): IRdTask<TRes> {
        val task = RdTask<TRes>()
        if (!isBound) {
            val h = handler ?: throw IllegalStateException("Call $location is not bound and has no handler")
            h(lifetime, request).result.advise(Lifetime.Eternal) { task.set(it) }
            return task
        }
        val taskId = taskIds.incrementAndGet()
        outgoing[taskId] = task
        lifetime.onTerminationIfAlive { if (outgoing.remove(taskId) != null) task.setCancelled() }
        task.result.advise(Lifetime.Eternal) { outgoing.remove(taskId) }
        sendToWire { b ->
            b.writeInt(REQUEST)
            b.writeLong(taskId)
            requestSzr.write(serializationContext, b, request)
        }
        return task
    }

    fun start(request: TReq): IRdTask<TRes> = start(Lifetime.Eternal, request)

    /** Starts the call and waits for its value. */
    fun sync(request: TReq): TRes {
        check(!(boundProtocol?.scheduler?.isActive ?: false)) { "sync() on the protocol's own thread would wait for itself" }
        val task = start(Lifetime.Eternal, request)
        if (!task.wait(syncTimeoutMs)) throw TimeoutException("No answer to $location within $syncTimeoutMs ms")
        return task.result.valueOrThrow.unwrap()
    }

    suspend fun startSuspending(lifetime: Lifetime, request: TReq): TRes = suspendCoroutine { cont ->
        start(lifetime, request).result.advise(Lifetime.Eternal) { res ->
            try { cont.resume(res.unwrap()) } catch (e: Throwable) { cont.resumeWithException(e) }
        }
    }

    suspend fun startSuspending(request: TReq): TRes = startSuspending(Lifetime.Eternal, request)

    override fun onWireReceived(buffer: AbstractBuffer) {
        val kind = buffer.readInt()
        val taskId = buffer.readLong()
        if (kind == REQUEST) {
            val request = requestSzr.read(serializationContext, buffer)
            val h = handler
            val task: IRdTask<TRes> = if (h == null) RdTask.faulted(IllegalStateException("No handler for $location"))
            else try { h(bindLifetime, request) } catch (e: Throwable) { RdTask.faulted(e) }
            task.result.advise(bindLifetime) { res -> sendResponse(taskId, res) }
        } else {
            val task = outgoing.remove(taskId) ?: return
            val res: RdTaskResult<TRes> = when (buffer.readInt()) {
                SUCCESS -> RdTaskResult.Success(responseSzr.read(serializationContext, buffer))
                CANCELLED -> RdTaskResult.Cancelled()
                else -> RdTaskResult.Fault(buffer.readString(), buffer.readString(), buffer.readString())
            }
            task.set(res)
        }
    }

    private fun sendResponse(taskId: Long, res: RdTaskResult<TRes>) {
        sendToWire { b ->
            b.writeInt(RESPONSE)
            b.writeLong(taskId)
            when (res) {
                is RdTaskResult.Success -> { b.writeInt(SUCCESS); responseSzr.write(serializationContext, b, res.value) }
                is RdTaskResult.Cancelled -> b.writeInt(CANCELLED)
                is RdTaskResult.Fault -> { b.writeInt(FAULT); b.writeString(res.reasonTypeFqn); b.writeString(res.reasonMessage); b.writeString(res.reasonAsText) }
            }
        }
    }

    override fun deepClone(): RdCall<TReq, TRes> = RdCall(requestSzr, responseSzr)

    override fun print(printer: PrettyPrinter) = printer.print("RdCall")
}
