/*
 * Blends two colors packed as ARGB integers for an animation fraction, interpolating each channel
 * separately and returning the packed result as an Integer.
 */
package com.dorderex.communicate.lib.animation;

public class ArgbEvaluator implements TypeEvaluator {
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        int startA = ((Integer) startValue) >> 24;
        // Each channel is taken by shifting and masking to 0-255, then moved by start +
        // (int)(fraction × (end − start)); red going from 0x00 to 0xFF at fraction 0.5 gives 0 +
        // (int)127.5 = 127.
        int startR = (((Integer) startValue) >> 16) & 0xff;
        int startG = (((Integer) startValue) >> 8) & 0xff;
        int startB = ((Integer) startValue) & 0xff;
        int endA = ((Integer) endValue) >> 24;
        int endR = (((Integer) endValue) >> 16) & 0xff;
        int endG = (((Integer) endValue) >> 8) & 0xff;
        int endB = ((Integer) endValue) & 0xff;
//         linear interpolation
        return (int)((startA + (int)(fraction * (endA - startA))) << 24) |
                (int)((startR + (int)(fraction * (endR - startR))) << 16) |
                (int)((startG + (int)(fraction * (endG - startG))) << 8) |
                (int)((startB + (int)(fraction * (endB - startB))));
    }
}
