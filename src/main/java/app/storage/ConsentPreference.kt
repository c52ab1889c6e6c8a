package app.storage

/**
 * Which personal-information items the user allows in a consent application.
 */
data class ConsentPreference(
    val commonName: Boolean,
    val address: Boolean,
    val dateOfBirth: Boolean,
    val gender: Boolean,
)
