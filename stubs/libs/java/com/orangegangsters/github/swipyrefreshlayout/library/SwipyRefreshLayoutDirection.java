// Stand-in for SwipyRefreshLayout (pull to refresh from either end): the end a refresh was
// pulled from.
package com.orangegangsters.github.swipyrefreshlayout.library;

public enum SwipyRefreshLayoutDirection {
    TOP,
    BOTTOM,
    BOTH
}
