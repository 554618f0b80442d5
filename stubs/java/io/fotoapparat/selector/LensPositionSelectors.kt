// Stand-in for the Fotoapparat camera library (io.fotoapparat): only the members this app calls, written for this project.
package io.fotoapparat.selector

/**
 * The camera lens a Fotoapparat uses.
 */
enum class LensPosition {
    FRONT,
    BACK
}

fun front(): LensPosition = LensPosition.FRONT

fun back(): LensPosition = LensPosition.BACK
