/*
 * Declares two callbacks that each take a query string.
 */
package com.zennorel.youfloattube

interface FragmentTaskInterface {
    fun loadAutoSuggestions(query: String)
    fun searchByQuery(query: String)
}
