/*
 * Run-time checked cast of a value to the receiver class.
 */
package app.util.reflect

import kotlin.reflect.KClass

fun <T : Any> KClass<T>.castTo(value: Any?): T {
    // Null also throws.
    if (!isInstance(value)) {
        throw ClassCastException("Value cannot be cast to ${this.qualifiedName}")
    }
    @Suppress("UNCHECKED_CAST")
    return value as T
}
