/*
 * Interpolates two Numbers as floats; fraction 0.25 from 10 to 30 gives 15.
 */
package com.dorderex.communicate.lib.animation;

public class FloatEvaluator implements TypeEvaluator<Number> {

    public Float evaluate(float fraction, Number startValue, Number endValue) {
        float startFloat = startValue.floatValue();
        return startFloat + fraction * (endValue.floatValue() - startFloat);
    }
}
