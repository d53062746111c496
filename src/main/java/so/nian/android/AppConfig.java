/*
 * Groups integer constants as public static final fields that other code reads by name.
 */
package so.nian.android;

/**
 * 项目配置
 */
public class AppConfig {

    public static final int STEP = 0x30;
    public static final int PROCESS = 0x2a;
    public static final int RESPONSETOPIC = 0x32;
    public static final int NEWDREAM = 0x38;
    public static final int HOME = 0x40;
}
