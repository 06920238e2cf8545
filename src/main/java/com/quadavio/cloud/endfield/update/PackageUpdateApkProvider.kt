/*
 * Registers a FileProvider subclass for sharing downloaded update APKs.
 */
package com.quadavio.cloud.endfield.update

import androidx.core.content.FileProvider

class PackageUpdateApkProvider : FileProvider()
