/*
 * Subclasses the AndroidX FileProvider without adding or overriding any behaviour.
 */
package com.dralara.android.lib3;

import androidx.core.content.FileProvider;

public class PictureFileProvider extends FileProvider {
}
