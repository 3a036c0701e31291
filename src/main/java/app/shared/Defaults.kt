/*
 * Provides one shared Implementation instance, created on first use of Defaults.
 */
package app.shared

import app.platform.Implementation

object Defaults {

    @JvmField
    val instance: Implementation<Any?> = Implementation()
}
