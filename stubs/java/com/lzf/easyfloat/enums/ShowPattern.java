// Stand-in for EasyFloat (com.lzf.easyfloat; not the library's code): only the members this project calls.
package com.lzf.easyfloat.enums;

public enum ShowPattern { CURRENT_ACTIVITY }
