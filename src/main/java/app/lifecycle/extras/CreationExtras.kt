/*
 * Keeps creation extras in a map and bases equality, hashing and text on that map alone, so
 * instances with equal entries match whatever their subclass.
 */
package app.lifecycle.extras

abstract class CreationExtras {

    val extras: MutableMap<Any?, Any?> = mutableMapOf()

    class EmptyCreationExtras private constructor() : CreationExtras() {
        companion object {
            @JvmField
            val EMPTY: EmptyCreationExtras = EmptyCreationExtras()
        }
    }

    final override fun equals(other: Any?): Boolean = (other is CreationExtras) && (extras == other.extras)

    final override fun hashCode(): Int = extras.hashCode()

    final override fun toString(): String = "CreationExtras(extras=$extras)"
}
