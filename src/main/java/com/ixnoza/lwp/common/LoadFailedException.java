/*
 * Checked exception Banner throws when its image cannot be decoded from its source.
 */
package com.ixnoza.lwp.common;

class LoadFailedException extends Exception {

	private static final long serialVersionUID = 1L;
}
