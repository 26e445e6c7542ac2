/*
 * Declares no members, so it has no behaviour to call.
 */
package io.telvilin.util;

public class EasemobUtil {
}
