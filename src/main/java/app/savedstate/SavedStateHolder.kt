/*
 * Keeps named saved values, copies each update into the observable holders registered under that
 * key, and saves all values as parallel key and value lists. Both lists come from the same map, so
 * entry i of keys belongs to entry i of values.
 */
package app.savedstate

import android.os.Bundle
import androidx.savedstate.SavedStateRegistry
import app.state.MutableValue

class SavedStateHolder(initialState: Map<String, Any?>) {
    val values: MutableMap<String, Any?> = mutableMapOf<String, Any?>(*initialState.toList().toTypedArray())

    val savedKeys: MutableMap<String, Any?> = mutableMapOf()

    val flowsByKey: MutableMap<String, MutableValue<Any?>> = mutableMapOf()

    val liveDataByKey: MutableMap<String, MutableValue<Any?>> = mutableMapOf()

    /**
     * Saves the current values as a key list and a value list.
     */
    val savedStateProvider: SavedStateRegistry.SavedStateProvider = SavedStateRegistry.SavedStateProvider {
        val bundle = Bundle()
        bundle.putStringArrayList("keys", ArrayList(values.keys))
        bundle.putSerializable("values", ArrayList(values.values))
        bundle
    }

    fun setSavedValue(value: Any?, key: String) {
        values[key] = value
        flowsByKey[key]?.setValue(value)
        liveDataByKey[key]?.setValue(value)
    }
}
