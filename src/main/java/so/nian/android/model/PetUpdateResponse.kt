/*
 * Holds a reply that pairs a status String and an error String with one Pet.
 */
package so.nian.android.model

data class PetUpdateResponse (
    var status: String,
    var error: String,
    var data: Pet
)
