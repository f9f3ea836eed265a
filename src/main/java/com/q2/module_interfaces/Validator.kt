/*
 * Contract for checking a string value against rules, with a maximum length.
 */
package com.q2.module_interfaces

interface Validator {
    val maxLength: Int
    fun isValid(value: String): Boolean
}
