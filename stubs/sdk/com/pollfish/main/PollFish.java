// Stand-in for the Pollfish survey SDK, which no registry serves: no survey is ever filled or shown.
package com.pollfish.main;

public final class PollFish {
    public static void show() {
    }
}
