/*
 * Declares an empty class with no members or behaviour.
 */
package com.tortafen.smartbus.ui

class DialogBar
