// Stand-in for kotlinx.serialization's InternalSerializationApi opt-in marker.
package kotlinx.serialization

@RequiresOptIn
annotation class InternalSerializationApi
