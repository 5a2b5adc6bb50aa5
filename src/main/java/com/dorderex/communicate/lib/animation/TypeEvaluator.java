/*
 * Computes a value of type T between a start and end value at a fraction.
 */
package com.dorderex.communicate.lib.animation;

public interface TypeEvaluator<T> {
    public T evaluate(float fraction, T startValue, T endValue);
}
