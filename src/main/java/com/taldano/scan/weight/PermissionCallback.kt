/*
 * Declares two argument-free callbacks an implementer must supply; neither returns anything.
 */
package com.taldano.scan.weight

interface PermissionCallback {
    fun ok()
    fun permissionGranted()
}
