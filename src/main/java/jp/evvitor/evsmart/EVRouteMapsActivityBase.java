/*
 * Route map screen base that sets the fixed title "ルート地図" after the parent's onCreate.
 */
package jp.evvitor.evsmart;

import android.os.Bundle;

/**
 * ルート地図画面のBase
 */
public abstract class EVRouteMapsActivityBase extends EVProtoMapsActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("ルート地図");
    }
}
