/*
 * Runs the given suspending block in a new coroutine on Dispatchers.IO.
 */
package com.zaldenex.music.kthree.entity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun CoroutineScope.launchIO(block: suspend () -> Unit) = launch(Dispatchers.IO) {
    block()
}
