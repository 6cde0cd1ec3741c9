/*
 * Wraps one integer resource id in a data class that compares by value.
 */
package com.ai.headshot.app.ui.screens.main_flow.result_screen.adapter

data class ImageItem(val resourceId: Int)
