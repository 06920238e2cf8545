/*
 * Empty final class with no members or behaviour of its own.
 */
package com.quadavio.cloud.endfield;

public final class CloudGameApplication_ComponentTreeDeps {
}
