package com.ai.headshot.app.helpers

/**
 * Success wraps a value; Failure wraps an Exception and fits any result type.
 */
sealed class ResultValue<out T> {
    data class Success<out T>(val value: T) : ResultValue<T>()
    data class Failure(val exception: Exception) : ResultValue<Nothing>()
}
