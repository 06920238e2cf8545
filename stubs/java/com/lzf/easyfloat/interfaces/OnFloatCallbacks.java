// Stand-in for EasyFloat (com.lzf.easyfloat; not the library's code): only the members this project calls.
package com.lzf.easyfloat.interfaces;

import android.view.MotionEvent;
import android.view.View;

public interface OnFloatCallbacks {
    void createdResult(boolean isCreated, String msg, View view);

    void show(View view);

    void hide(View view);

    void dismiss();

    void drag(View view, MotionEvent event);

    void dragEnd(View view);

    void touchEvent(View view, MotionEvent event);
}
