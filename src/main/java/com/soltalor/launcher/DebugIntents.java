/*
 * Package-private empty interface that declares no constants and no methods.
 */
package com.soltalor.launcher;

interface DebugIntents {
}
