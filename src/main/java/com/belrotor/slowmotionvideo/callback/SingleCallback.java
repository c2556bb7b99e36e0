package com.belrotor.slowmotionvideo.callback;

/**
 * One callback with three values, such as a list row's selection, its item and its position.
 */
public interface SingleCallback<T1, T2, T3> {

    void onSingleCallback(T1 t1, T2 t2, T3 t3);
}
