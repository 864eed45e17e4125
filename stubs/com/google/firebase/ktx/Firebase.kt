// Stand-in for Firebase: no service behind it.
package com.google.firebase.ktx

object Firebase
