/*
 * Starts with a copy of another extras' entries, which are empty by default.
 */
package app.lifecycle.extras

class MutableCreationExtras(initialExtras: CreationExtras = CreationExtras.EmptyCreationExtras.EMPTY) :
    CreationExtras() {

    init {
        extras.putAll(initialExtras.extras)
    }
}
