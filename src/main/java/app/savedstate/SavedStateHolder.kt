package app.savedstate

import androidx.fragment.app.p_2
import app.state.MutableValue

class SavedStateHolder(initialState: Map<String, Any?>) {
    /**
     * Copies initialState into a new map, so later writes never change the caller's map.
     */
    val values: MutableMap<String, Any?> = mutableMapOf<String, Any?>(*initialState.toList().toTypedArray())

    val savedKeys: MutableMap<String, Any?> = mutableMapOf()

    val flowsByKey: MutableMap<String, MutableValue<Any?>> = mutableMapOf()

    val liveDataByKey: MutableMap<String, MutableValue<Any?>> = mutableMapOf()

    val savedStateProvider: p_2 = p_2(2, this)

    /**
     * Updates values first, so the map is current when either holder is notified; keys without
     * holders only touch values.
     */
    fun setSavedValue(value: Any?, key: String) {
        values[key] = value
        flowsByKey[key]?.setValue(value)
        liveDataByKey[key]?.setValue(value)
    }
}
