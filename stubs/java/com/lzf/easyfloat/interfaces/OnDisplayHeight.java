// Stand-in for EasyFloat (com.lzf.easyfloat; not the library's code): only the members this project calls.
package com.lzf.easyfloat.interfaces;

import android.content.Context;

/** The height the float window may use. */
public interface OnDisplayHeight {
    int getDisplayRealHeight(Context context);
}
