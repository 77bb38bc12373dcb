package com.lib.request

/** A content list as the server sends it: its version and its nodes. */
class JsonResult<T> {
    var version: Int? = null
    var nodes: ArrayList<T>? = null
}
