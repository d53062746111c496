package so.nian.android.model

import java.util.ArrayList

/**
 * 多选照片
 */
data class MultiPhotoDeleteEvent(var isDelete: Boolean, var selectedPhoto: ArrayList<String>?)
