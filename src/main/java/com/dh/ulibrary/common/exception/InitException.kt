/*
 * Same shape as BaseException: a numeric code plus the message passed to Exception.
 */
package com.dh.ulibrary.common.exception

data class InitException(val code: Int, val msg: String): Exception(msg)
