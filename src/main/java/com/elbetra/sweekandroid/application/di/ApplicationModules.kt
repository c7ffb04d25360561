/*
 * Groups the Rx, Retrofit network and local data repository modules into one list; appModules is
 * that same list.
 */
package com.elbetra.sweekandroid.application.di

import com.elbetra.sweekandroid.datasource.network.di.localDataRepository
import com.elbetra.sweekandroid.datasource.network.di.retrofitNetworkModule
import com.elbetra.sweekandroid.datasource.network.di.rxModule

val baseModules = listOf(rxModule, retrofitNetworkModule, localDataRepository)

val appModules = baseModules
