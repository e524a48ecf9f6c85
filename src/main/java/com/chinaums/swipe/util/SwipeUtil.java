package com.chinaums.swipe.util;

/**
 * The name the terminal driver uses for CardSwipeUtil's padding and notify helpers.
 */
public class SwipeUtil extends CardSwipeUtil {
}
