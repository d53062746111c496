/*
 * Holds one product's fields as mutable properties; free, owned and animation are Ints, while cost
 * stays a String.
 */
package so.nian.android.model

data class Product(
    var animation: Int,
    var banner: String,
    var path: String,
    var background_color: String,
    var description: String,
    var code: String,
    var cost: String,
    var created_at: String,
    var free: Int,
    var id: Int,
    var image: String,
    var name: String,
    var owned: Int,
    var type: String
)
