/*
 * Holds compile-time constants for the API version and base URL.
 */
package com.elbetra.sweekandroid.datasource.network.di

object ApiProperties {
    //versions
    const val API_VERSION = "v2"
    //api properties
    const val BASE_API_URL = "https://api.elbetra.com"
}
