package cn.com.renvetra.net.model;

/**
 * 交通广播（/api/topic/system 列表项）。No screen reads its fields yet, so it holds none.
 */
public class TrafficBroadcast {
}
