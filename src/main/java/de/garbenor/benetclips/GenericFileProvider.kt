/*
 * Declares a FileProvider subclass that adds no behaviour of its own.
 */
package de.garbenor.benetclips

import androidx.core.content.FileProvider

class GenericFileProvider : FileProvider(){
}
