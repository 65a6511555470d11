/*
 * React login screen that uses the common React host with its title bar hidden.
 */
package com.rendaro.haojia.activity;

import android.os.Bundle;

public class LoginActivity extends CommonReactActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideTitleBar();
    }
}
