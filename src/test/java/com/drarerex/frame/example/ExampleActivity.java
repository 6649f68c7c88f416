/*
 * Minimal BaseActivity that inflates the example layout, which supplies the example_container the
 * tests add their fragments to.
 */
package com.drarerex.frame.example;

import android.os.Bundle;

import com.drarerex.frame.R;
import com.drarerex.frame.view.activity.BaseActivity;

/**
 * An app's activity: one container for its fragments.
 */
public class ExampleActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires super.onCreate to run before the layout is set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.example_activity);
    }
}
