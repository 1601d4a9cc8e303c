/*
 * Exposes a stream of string lists for callers to collect.
 */
package com.example.matgarmasr.data

import kotlinx.coroutines.flow.Flow

interface DataRepository {
    val data: Flow<List<String>>
}
