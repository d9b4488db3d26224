package com.dranonex.huoyuntong.bean;

/**
 * 行程轨迹（HttpxUtils.posts 的回调类型）
 */
public class JourneyLocation {
}
