package com.obvovik.dialer.activities

import android.os.Bundle

class MainActivity : DialerActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.getBooleanExtra("exitApp", false)) {
            finish()
        }
    }
}
