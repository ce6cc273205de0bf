/*
 * Three server environments: MAIN, SANDBOX and LOCAL.
 */
package com.fennolin.podstream.util

enum class ServerType {
    MAIN,
    SANDBOX,
    LOCAL
}
