/*
 * Checks that setSavedValue, called with the value before the key, updates the holder's own copy
 * of the initial map. It also checks that the value reaches the flow and LiveData holders
 * registered for that key. Finally, saveState must write parallel keys and values lists in
 * insertion order.
 */
package app.savedstate;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.state.MutableValue;

@RunWith(RobolectricTestRunner.class)
public class SavedStateHolderTest {
    @Test
    public void setsValuesAndHoldersAndSavesThem() {
        Map<String, Object> initial = new HashMap<>(Map.of("a", 1));
        SavedStateHolder h = new SavedStateHolder(initial);
        MutableValue<Object> flow = new MutableValue<>(), live = new MutableValue<>();
        h.getFlowsByKey().put("a", flow);
        h.getLiveDataByKey().put("a", live);
        h.setSavedValue(2, "a");
        h.setSavedValue(3, "b");
        // The map passed to the constructor is not written through.
        assertEquals(1, initial.get("a"));
        assertEquals(List.of(2, 2), List.of(flow.getValue(), live.getValue()));
        Bundle saved = h.getSavedStateProvider().saveState();
        assertEquals(List.of("a", "b"), saved.getStringArrayList("keys"));
        assertEquals(List.of(2, 3), saved.getSerializable("values"));
    }
}
