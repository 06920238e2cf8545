// Stand-in for EasyFloat (com.lzf.easyfloat; not the library's code): only the members this project calls.
package com.lzf.easyfloat.interfaces;

import android.view.View;

/** Called with the float window's inflated layout. */
public interface OnInvokeView {
    void invoke(View view);
}
