package com.igexin.push.c;

/** Gives the next reconnect delay in ms. */
public interface b_2 {

    long a();
}
