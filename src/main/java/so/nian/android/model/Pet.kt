package so.nian.android.model

// 数据模型类
data class Pet(
    var id: String,      // ID
    var level: String,    // 等级
    var name: String,     // 名称
    var property: String, // 属性
    var image: String,    // 图片预览地址
    val own: String,
    val owned: String,
    var get_at: String,    // 获得日期
    var description: String, // Pet 的描述
    var updated_at: String    // 更新日期
)
