package com.obvovik.dialer.activities

import androidx.appcompat.app.AppCompatActivity

/** The activity that dialer pages (BaseFragment) belong to. */
abstract class DialerActivity : AppCompatActivity()
