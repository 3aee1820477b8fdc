/*
 * Holds one text value in LiveData for a UI to observe; the constructor seeds it and getText
 * exposes it.
 */
package net.dramenix.xiaoxiao.ui.health;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class HealthViewModel extends ViewModel {

    private MutableLiveData<String> mText;
    private MutableLiveData<Boolean> mHasWristband;

    public HealthViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is notifications fragment");
    }

    /**
     * Returns the mutable field typed as LiveData, so callers get only the read-only interface.
     */
    public LiveData<String> getText() {
        return mText;
    }
}
