/*
 * A generic callback that the router runs with a message's source and payload, here the WebView
 * and the parsed URL.
 */
package com.renriria.sdk;

/**
 * An action run for a message, such as a URL sent by the ad page.
 *
 * @param <F> - where the message comes from.
 * @param <D> - the message.
 */
interface MessageAction<F, D> {
    void execute(F from, D data);
}
