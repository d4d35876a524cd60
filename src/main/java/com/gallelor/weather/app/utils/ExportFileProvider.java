/*
 * Adds nothing to FileProvider; a separate subclass gives the app its own provider class to
 * declare.
 */
package com.gallelor.weather.app.utils;

import androidx.core.content.FileProvider;

public class ExportFileProvider extends FileProvider {
}
