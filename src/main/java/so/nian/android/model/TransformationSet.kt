/*
 * Builds three shared Glide bitmap transformations (circle crop, rounded corners and center crop)
 * once from a Context in init; all three stay null until init runs.
 */
package so.nian.android.model

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import jp.wasabeef.glide.transformations.CropCircleTransformation
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import so.nian.util.ScreenUtils

/**
 * The Context is kept in a static field, which this lint check would otherwise flag.
 */
@SuppressLint("StaticFieldLeak")
object TransformationSet {

    private var context: Context? = null

    var cropCircle: Transformation<Bitmap>? = null
        private set

    var roundCorner4: Transformation<Bitmap>? = null
        private set

    var centerCrop: Transformation<Bitmap>? = null
        private set

    fun init(context: Context) {
        TransformationSet.context = context
        cropCircle = CropCircleTransformation(Glide.get(context).bitmapPool)
        // Corner radius is ScreenUtils.dp2px(context, 4f) truncated to Int, with margin 0.
        roundCorner4 = RoundedCornersTransformation(Glide.get(context).bitmapPool, ScreenUtils.dp2px(context,4f).toInt(),0)
        centerCrop = CenterCrop(context)
    }

}
