package com.belvalor.xiangla.jni;

/**
 * Title: 通过OpenAL混音 <br>
 */
public class JNISoundMixByOpenAL {
}
