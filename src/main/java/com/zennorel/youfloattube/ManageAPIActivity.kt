/*
 * Shows the activity_manage_api layout and nothing more; it holds no logic of its own.
 */
package com.zennorel.youfloattube

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

class ManageAPIActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_api)
    }
}
