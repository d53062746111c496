/*
 * Holds the fields of an order as public strings that Gson can fill by field name. The one
 * exception is packagevalue, which is read from the key "package". toString lists all eight
 * fields.
 */
package so.nian.android.wxapi;

import com.google.gson.annotations.SerializedName;

public class WXOrder {

    public String appid;

    public String extData;

    //随机字符串
    public String noncestr;

    //预支付ID
    public String prepayid;

    //时间戳
    public String timestamp;

    //商户ID
    public String partnerid;

    //package 是 Java 关键字,字段改名后按原名解析
    @SerializedName("package")
    public String packagevalue;

    // 签名
    public String sign;

    @Override
    public String toString() {
        // The label reads "appId" although the field is appid; a null field prints as 'null'
        // between the quotes.
        return "WXOrder{" +
                "appId='" + appid + '\'' +
                ", partnerid='" + partnerid + '\'' +
                ", prepayid='" + prepayid + '\'' +
                ", noncestr='" + noncestr + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", packagevalue='" + packagevalue + '\'' +
                ", sign='" + sign + '\'' +
                ", extData='" + extData + '\'' +
                '}';
    }
}
