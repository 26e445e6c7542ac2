/*
 * Declares no methods, so any class can implement it as a plain marker type.
 */
package io.telvilin.model.wechat;

public interface Message {
}
