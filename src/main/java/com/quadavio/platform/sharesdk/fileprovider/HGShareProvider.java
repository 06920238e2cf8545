/*
 * Inherits the AndroidX FileProvider unchanged, adding no behavior of its own.
 */
package com.quadavio.platform.sharesdk.fileprovider;

import androidx.core.content.FileProvider;

public class HGShareProvider extends FileProvider {
}
