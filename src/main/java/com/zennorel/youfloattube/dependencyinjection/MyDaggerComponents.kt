/*
 * Declares an empty Kotlin object, which has exactly one instance.
 */
package com.zennorel.youfloattube.dependencyinjection

import javax.inject.Singleton

@Singleton
object MyDaggerComponents
