/* Stand-in for the Baidu map SDK's MapPoi: a base-map point of interest. The stand-in map draws no
   base map, so it never reports one. */
package com.baidu.mapapi.map;

public final class MapPoi {
}
