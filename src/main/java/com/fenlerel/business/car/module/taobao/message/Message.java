/*
 * Base for outgoing messages; each subclass reports its type string.
 */
package com.fenlerel.business.car.module.taobao.message;

public abstract class Message {
    public abstract String type();
}
