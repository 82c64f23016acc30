package ru.welsavia.channelone.tv1player.api.model

/**
 * A JSON-RPC 2.0 answer: {"jsonrpc": "2.0", "id": ..., "result": ...}.
 */
data class JsonRpcResult<T>(
    val jsonrpc: String? = null,
    val id: String? = null,
    val result: T? = null
)

/**
 * The remote config's result: {"config": {...}}.
 */
data class Config<T>(val config: T? = null)
