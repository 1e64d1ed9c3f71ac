// Stand-in for the user profile part of the AppMetrica (Yandex Metrica) analytics SDK, which no
// registry here serves: only the members that the app calls.
package com.yandex.metrica.profile

class UserProfile private constructor(val attributes: Map<String, String>) {
    class Builder internal constructor() {
        private val attributes = linkedMapOf<String, String>()

        fun apply(update: UserProfileUpdate): Builder {
            attributes[update.key] = update.value
            return this
        }

        fun build() = UserProfile(attributes.toMap())
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class UserProfileUpdate internal constructor(val key: String, val value: String)

object Attribute {
    fun customString(key: String) = StringAttribute(key)
}

class StringAttribute internal constructor(private val key: String) {
    fun withValue(value: String) = UserProfileUpdate(key, value)
}
