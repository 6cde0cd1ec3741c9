/*
 * Lists the stages a realistic AI request can be in.
 */
package com.ai.headshot.app.ui.screens.main_flow

enum class RealisticAIState {
    NOTHING,
    MODEL_TRAINING_ONGOING,
    STYLE_TRAINING_ONGOING,
    RESULTS_READY,
}
