// Stand-in for the Unity engine's player activity, the game, which can't be had here: a plain
// activity that shows it is the game.
package com.unity3d.player

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

open class UnityPlayerActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = "Unity game" })
    }
}
