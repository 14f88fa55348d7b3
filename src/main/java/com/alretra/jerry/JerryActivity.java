package com.alretra.jerry;

public class JerryActivity {

    static {
        // Loaded when the class initializes, before any native call.
        System.loadLibrary("soundtouch");
    }

    /**
     * 调用 soundtouch 处理音频文件
     *
     * @param inputStr  输入文件的路径
     * @param outputStr 输出文件的路径
     */
    public static final native void SoundStretchprocess(String inputStr, String outputStr, float rateDelta, float tempoDelta, float pitchDelta);


}
