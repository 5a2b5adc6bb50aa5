/*
 * Callback that receives a SwipeMenu and fills it in through create.
 */
package com.dorderex.communicate.lib.swipemenu;

/**
 * @desc: 定义删除View接口
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
