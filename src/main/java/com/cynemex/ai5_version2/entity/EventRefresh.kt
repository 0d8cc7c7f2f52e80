/*
 * Event carrying one path string; NetManager posts it with EventPaths.LOGIN after a successful
 * login.
 */
package com.cynemex.ai5_version2.entity

class EventRefresh(val path: String)
