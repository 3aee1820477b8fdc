/*
 * Holds the birthday being edited as LiveData so the edit screen's observer redraws it; setValue
 * requires callers on the main thread.
 */
package net.dramenix.xiaoxiao.ui.my;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.Calendar;

public class MyInfoModel extends ViewModel {
    private final MutableLiveData<Calendar> mBirthday = new MutableLiveData<>();

    public void setBirthday(Calendar birthday) {
        mBirthday.setValue(birthday);
    }

    public LiveData<Calendar> getBirthday() {
        return mBirthday;
    }
}
