/*
 * Lists the three states a request can report.
 */
package com.ai.headshot.app.ui.screens.tabbar.photoshoot.generate

enum class RequestStatus {
    FAILED, SUCCESS, STARTED
}
