package com.example.matgarmasr

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An int extra "ad_id" opens that ad first; without one MatgarApp starts on Home.
        val adId = intent.getIntExtra(EXTRA_AD_ID, 0)
        setContent {
            MaterialTheme {
                MatgarApp(initialAdId = adId)
            }
        }
    }

    companion object {
        const val EXTRA_AD_ID = "ad_id"
    }
}
