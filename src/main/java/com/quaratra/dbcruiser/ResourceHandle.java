package com.quaratra.dbcruiser;

/**
 * Handle of a resource held by a DbSession.
 */
class ResourceHandle {
}
