/* Stand-in for the Baidu map SDK's Polyline overlay. The app draws none; it is a listener parameter type. */
package com.baidu.mapapi.map;

public final class Polyline {
}
