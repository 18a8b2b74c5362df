/*
 * Abstract preference screen that fills itself from an XML resource; each subclass supplies the
 * resource id, and onCreate inflates it.
 */
package jp.evvitor.evsmart;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import jp.evvitor.evsmart.model.EVServiceBase;

public abstract class EVProtoCarSelectFragmentBase extends PreferenceFragment { // jp.evvitor.evsmart.EVProtoCarSelectFragmentBase

    public String L(String key){
        return EVServiceBase.getInstance().getMergedLang().get(key);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(getPreferenceResourceId());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * onCreate calls this, so subclasses must be able to return the id at creation time.
     */
    protected abstract int getPreferenceResourceId();

}
