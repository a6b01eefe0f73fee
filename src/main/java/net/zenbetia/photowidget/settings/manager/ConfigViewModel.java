/*
 * Holds the selection-mode flag in LiveData so it outlives activity re-creation; isSelectionMode
 * reads a null value as false.
 */
package net.zenbetia.photowidget.settings.manager;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ConfigViewModel extends ViewModel {
    private final MutableLiveData<Boolean> selectionMode = new MutableLiveData<>(false);

    public void setSelectionMode(boolean enabled) {
        selectionMode.setValue(enabled);
    }

    public boolean isSelectionMode() {
        if (selectionMode.getValue() != null) {
            return selectionMode.getValue();
        }

        return false;
    }
}
