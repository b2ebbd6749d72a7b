/*
 * Stand-in for Firebase's Kotlin extensions (com.google.firebase:firebase-common-ktx, not served by
 * Maven Central): the object that the product extensions (Firebase.remoteConfig) hang on.
 */
package com.google.firebase.ktx

object Firebase
