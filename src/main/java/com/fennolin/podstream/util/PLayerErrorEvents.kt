/*
 * Three player error categories: InvalidToken, ToManyRequest and Other.
 */
package com.fennolin.podstream.util

enum class PLayerErrorEvents {
    InvalidToken, ToManyRequest,
    Other
}
