/*
 * Exception carrying a numeric code beside its message, compared by value.
 */
package com.dh.ulibrary.common.exception

data class BaseException(val code: Int, val msg: String) : Exception(msg)
