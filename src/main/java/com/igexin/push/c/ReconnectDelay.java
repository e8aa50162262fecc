package com.igexin.push.c;

/** Gives the next reconnect delay in ms. */
public interface ReconnectDelay {

    long a();
}
