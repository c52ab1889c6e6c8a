// Stand-in for React Native's ReactHost (the new architecture's host, which this stand-in never
// starts).
package com.facebook.react;

/**
 * Declares none of React Native's ReactHost methods.
 */
public interface ReactHost {
}
