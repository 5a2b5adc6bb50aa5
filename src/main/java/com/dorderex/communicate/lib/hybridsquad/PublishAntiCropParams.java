package com.dorderex.communicate.lib.hybridsquad;

/** Crop settings of the publish screen: the same as CropParams. */
public class PublishAntiCropParams extends CropParams {
}
