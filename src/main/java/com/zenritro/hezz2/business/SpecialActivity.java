/*
 * Shows the activity_special layout as a plain screen with one behaviour: tapping the vBackSpecial
 * view finishes the activity and returns to the screen below it.
 */
package com.zenritro.hezz2.business;

import android.os.Bundle;
import android.view.View;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.BaseActivity;

public class SpecialActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special);

        findViewById(R.id.vBackSpecial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
