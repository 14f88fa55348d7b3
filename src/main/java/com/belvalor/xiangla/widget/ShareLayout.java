/*
 * Declares an empty public class named ShareLayout, which has no members.
 */
package com.belvalor.xiangla.widget;

public class ShareLayout {
}
