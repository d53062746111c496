/*
 * Wraps a Product list with Int error and status codes.
 */
package so.nian.android.model

import java.util.ArrayList

data class ProductsResponse(
    val error: Int,
    val status: Int,
    val data: ArrayList<Product>
)
