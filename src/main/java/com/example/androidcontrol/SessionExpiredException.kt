package com.example.androidcontrol

/** Thrown by [ApiSession] when the server answers 401: the session cookie is gone. */
class SessionExpiredException(message: String) : Exception(message)
