package com.belvalor.xiangla.image;

/**
 * A processor that puts a border round the picture. BordersImageProcessor is the one that does it.
 */
public interface AddBordersImageProcessor extends ImageProcessor {
}
