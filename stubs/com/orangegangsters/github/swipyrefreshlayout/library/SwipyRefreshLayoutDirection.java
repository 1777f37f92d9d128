/* Stand-in for swipyrefreshlayout's SwipyRefreshLayoutDirection: where a refresh was pulled from. */
package com.orangegangsters.github.swipyrefreshlayout.library;

public enum SwipyRefreshLayoutDirection {
    TOP, BOTTOM
}
